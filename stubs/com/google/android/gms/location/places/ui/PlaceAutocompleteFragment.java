// Stand-in for Google Play services' places client (see README, stubs/). A search for a place's
// name needs the places server, which can't be reached here: this search field takes the place
// as typed coordinates "lat,lng" and hands it on when the search is sent; other text is an error.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(getActivity());
        search.setHint("Search: lat,lng");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                if (listener != null) {
                    select(view.getText().toString());
                }
                return true;
            }
        });
        return search;
    }

    private void select(String text) {
        String[] parts = text.split(",");
        try {
            final LatLng latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            listener.onPlaceSelected(new Place() {
                @Override
                public LatLng getLatLng() {
                    return latLng;
                }
            });
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            listener.onError(new Status());
        }
    }
}
