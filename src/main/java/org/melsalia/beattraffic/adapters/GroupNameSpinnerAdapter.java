package org.melsalia.beattraffic.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.melsalia.beattraffic.models.RouteGroupModel;

/**
 * Spinner adapter listing groups by name. getItem gives the RouteGroupModel itself. The int given
 * by the caller is a view id, not a layout, so rows are plain TextViews and nothing is inflated.
 */
public class GroupNameSpinnerAdapter extends ArrayAdapter<RouteGroupModel> {

    public GroupNameSpinnerAdapter(Context context, int resource, ArrayList<RouteGroupModel> routeGroupModels) {
        super(context, resource, routeGroupModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        label.setPadding(16, 16, 16, 16);
        label.setText(getItem(position).getName());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
