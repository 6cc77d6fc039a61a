/*
 * Supplies a grid or list with one tile per route group, drawn from the list handed in through
 * setData. Each tile is inflated from an active or an inactive layout depending on the group's
 * active flag, headed with the group's name, and filled with one row per route id the group holds,
 * each route looked up through the shared ApplicationInteractor. The interactor also picks each
 * row's time colour from the route's normal and in-traffic durations. Until setData is called the
 * adapter reports no items and draws empty views.
 */
package org.melsalia.beattraffic.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;

public class TileAdaptar extends BaseAdapter {
    private Context mContext;
    /**
     * setData stores the caller's list itself rather than a copy, so the adapter reads whatever
     * that list holds when it is next asked for a count or a view.
     */
    private ArrayList<RouteGroupModel> data = null;
    private ApplicationInteractor applicationInteractor =  ApplicationInteractor.getInstance();

    public TileAdaptar(Context c) {
        mContext = c;
    }

    public int getCount() {
        return data!=null?data.size():0;
    }

    public Object getItem(int position) {
        if(data!=null && position < data.size())
            return data.get(position);
        else return null;
    }

    public long getItemId(int position) {
        // Returns id 0 when no list is set or the position is at or past the end, so 0 also stands
        // for "no item".
        if(data!=null && position < data.size())
        {
            RouteGroupModel routeGroupModel = data.get(position);
            return routeGroupModel.getId();
        }
        else return 0;
    }

    private void addRoutes(RouteGroupModel routeGroupModel,LinearLayout layout_container,LayoutInflater inflater){
        ArrayList<Long> routes = routeGroupModel.getRoutesID();

        // A null id list counts as empty, and ids with no matching route model are skipped, so a
        // tile can show fewer rows than the group has ids.
        for(int i=0;routes!=null && i<routes.size();i++){
            long ID = routes.get(i);
            RouteModel routeModel = applicationInteractor.getRouteModel(ID);
            if(routeModel!=null)
            {
                View route_view = inflater.inflate(R.layout.routes_layout,null);
                TextView route_name = (TextView)route_view.findViewById(R.id.route_name_id);
                route_name.setText(routeModel.getName());
                TextView route_time = (TextView)route_view.findViewById(R.id.route_time_id);
                route_time.setText(routeModel.getDuration_in_traffic());
                // Context.getColor exists only from API 23 (M); on older releases ContextCompat
                // resolves the same colour resource id returned by findTrafficColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    route_time.setTextColor(mContext.getColor(applicationInteractor.findTrafficColor(routeModel.getDuration_val(), routeModel.getDuration_in_traffic_val())));
                }else{
                    route_time.setTextColor(ContextCompat.getColor(mContext,  applicationInteractor.findTrafficColor(routeModel.getDuration_val(), routeModel.getDuration_in_traffic_val())));
                }
                layout_container.addView(route_view);
            }
        }
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data a bare empty View is returned; otherwise a new tile is inflated on every
        // call and convertView is not reused.
        View grid = new View(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(data!=null) {
            RouteGroupModel routeGroupModel = data.get(position);

            if (routeGroupModel.getActive()) {
                grid = inflater.inflate(R.layout.tile_active_layout, null);
                TextView active_header = (TextView)grid.findViewById(R.id.tile_active_header_text);
                ProgressBar progressBar = (ProgressBar)grid.findViewById(R.id.tile_active_progress_bar);
                active_header.setText(routeGroupModel.getName());

                LinearLayout active_layout_container = (LinearLayout)grid.findViewById(R.id.tile_active_routes);

                // The progress bar shows for any loading value other than zero, for example 1 or
                // -1, and hides only at exactly zero.
                if(routeGroupModel.getLoadingData() == 0 ){
                    progressBar.setVisibility(ProgressBar.GONE);
                }else{
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                addRoutes(routeGroupModel,active_layout_container,inflater);

            }else {
                grid = inflater.inflate(R.layout.tile_inactive_layout, null);
                TextView inactive_header = (TextView)grid.findViewById(R.id.tile_inactive_header_text);
                inactive_header.setText(routeGroupModel.getName());

                LinearLayout inactive_layout_container = (LinearLayout)grid.findViewById(R.id.tile_inactive_routes);
                addRoutes(routeGroupModel,inactive_layout_container,inflater);

            }
        }

        return grid;
    }

    public ArrayList<RouteGroupModel> getData() {
        return data;
    }

    public void setData(ArrayList<RouteGroupModel> data) {
        this.data = data;
    }

}
