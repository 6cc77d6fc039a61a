package org.melsalia.beattraffic.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.fragments.AddRouteDialog;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.interfaces.AddRouteDialogListener;
import org.melsalia.beattraffic.interfaces.DirectionApiResponseInterface;
import org.melsalia.beattraffic.interfaces.MapResponseParserInterface;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;
import org.melsalia.beattraffic.tasks.MapDirectionApi;
import org.melsalia.beattraffic.tasks.MapResponsePaserTask;

/**
 * This map screen lets the user pick a start and an end point, then draws the direction routes
 * between them. The user can highlight one route and save it into a new or existing route group.
 */
public class MapActivity extends
        FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener,
        DirectionApiResponseInterface, MapResponseParserInterface, GoogleMap.OnMarkerDragListener, GoogleMap.OnPolylineClickListener,
        PopupMenu.OnMenuItemClickListener,AddRouteDialogListener {

    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private LinearLayout markerConfirmBox;
    private ImageButton closeConfirmBoxButton, acceptAndCloseConfirmBoxButton, closeMapInfoWidgetButton, backButton, mapMenuBtn;
    private ProgressDialog mapPolyLinesProgressDialog;
    private TextView confirmBoxText, pathNameText, durationText;
    private ArrayList<Marker> mMarkers;
    private LatLng currentSelectedLatLng;
    private Marker currentSelectedMarker = null;
    private LinearLayout mapInfoWidget;
    private ImageButton addRouteIB;
    /**
     * Drawn polylines, keyed by polyline id.
     */
    private HashMap<String,Polyline> polylines = null; // all polylines
    /**
     * RouteModel for each drawn polyline, keyed by polyline id.
     */
    private JSONObject polyLinesDetails = new JSONObject(); // details of all polylines
    /**
     * Id of the highlighted polyline, which the save dialog stores.
     */
    String polyLineSelected; // selected polyline
    ApplicationInteractor applicationInteractor = ApplicationInteractor.getInstance();
    DBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //references to Layout components
        mapInfoWidget = (LinearLayout)findViewById(R.id.maprouteinfo);
        pathNameText = (TextView)findViewById(R.id.mapRouteName);
        durationText = (TextView)findViewById(R.id.mapRouteTime);

        //add Route Button
        addRouteIB = (ImageButton) findViewById(R.id.add_route_image);
        addRouteIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details exist only while a route set is drawn, so there is nothing to save
                // before that or after Remove all.
                if(polyLinesDetails.length() < 1){
                    Toast.makeText(getApplicationContext(), "Please select a route first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Create an instance of the dialog fragment and show it
                DialogFragment dialog = new AddRouteDialog();
                dialog.show(getFragmentManager(), "AddRouteDialog");
            }
        });

        closeMapInfoWidgetButton = (ImageButton)findViewById(R.id.closeRouteInfoButton);
        closeMapInfoWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapInfoWidget.setVisibility(View.GONE);
            }
        });

        //DB handler for DB operations
        dbHandler = new DBHandler(this);

        //Back button to navigate back
        backButton = (ImageButton)findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sending data to parent activity
                Intent returnIntent = new Intent();
                // The parent activity reads "status" = "refresh" as a request to reload its data.
                returnIntent.putExtra("status", "refresh");        //status to refresh the parent activity
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        //Map Menu - Add Route and Remove all routes added to the map
        mapMenuBtn = (ImageButton) findViewById(R.id.mapmeubutton);
        mapMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MapActivity.this, v);
                popupMenu.setOnMenuItemClickListener(MapActivity.this);
                popupMenu.inflate(R.menu.menu_map);
                popupMenu.show();
            }
        });

        //Google API client for location services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        //auto complete search bar
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                //move camera to the new location
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 14));
                //set the marker location of clicked location
                onMapClick(place.getLatLng());
            }

            @Override
            public void onError(Status status) {
                // Nothing to do here
            }

        });

        //Set up Confirm markers layout and its buttons
        markerConfirmBox = (LinearLayout)findViewById(R.id.markerconfirmbox);

        //cross button to close MarkerConfirmBox layout
        closeConfirmBoxButton = (ImageButton)findViewById(R.id.closemarkerconfirmbox);
        closeConfirmBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerConfirmBox.setVisibility(View.GONE);
            }
        });

        acceptAndCloseConfirmBoxButton = (ImageButton)findViewById(R.id.closemarkerconfirmtick);
        // With fewer than two markers, the tick pins the tapped location as the next marker. With
        // two markers (reached after a drag), it requests the directions again with alternatives
        // for the moved positions.
        acceptAndCloseConfirmBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerConfirmBox.setVisibility(View.GONE);
                if(mMarkers.size() < 2)
                    addMarker(currentSelectedLatLng);
                else
                    drawDirectionsBetweenMarkers(true);
            }
        });
        confirmBoxText = (TextView)findViewById(R.id.confirmmarkertext);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Registers the map listeners and enables the current location button if permitted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The listeners and the marker list are set up only once the map is ready, so handlers
        // that use mMap or mMarkers depend on this having run.
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnPolylineClickListener(this);
        mMarkers = new ArrayList<>();

        //adding Current Location button on map if Location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);    //adds the "current location" button
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The location client is connected only while the activity is started and is disconnected
        // in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();

    }


    @Override
    public void onConnected(Bundle bundle) {
        Location mLastLocation = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        // The client can connect before the map is ready. In that case mMap is still null and the
        // camera stays where it is.
        if (mLastLocation != null && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude()),12));   //zoom at current location
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Add marker in chronological order (start at 0) maximum 2 markers.
     * The end marker gets a different color than the start marker.
     * @param latLng - Location of the marker to be added on map
     */
    private void addMarker(LatLng latLng){
        // Calls are ignored once two markers exist. The temporary "Locating" marker is removed
        // first, so mMarkers only ever holds confirmed points: index 0 is the start and index 1 is
        // the green end.
        if(mMarkers.size() < 2){

            //remove the current selected marker if present
            if(currentSelectedMarker != null){
                currentSelectedMarker.remove();
                currentSelectedMarker = null;
            }

            if(mMarkers.size() == 0){
                mMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("Start")
                        .draggable(true)));
            }
            else if(mMarkers.size() == 1){
                //add destination mMarker
                mMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("End")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .draggable(true)));

                // draw on map between two markers.
                drawDirectionsBetweenMarkers(true);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // The tapped position is always kept, even with two markers, but it is only used when
        // fewer than two are placed.
        currentSelectedLatLng = latLng;
        //maximum 2 markers must be placed
        if(mMarkers.size() < 2){

            //remove the current selected marker if present
            if(currentSelectedMarker != null){
                currentSelectedMarker.remove();
                currentSelectedMarker = null;
            }

            //show a temporary marker at the selected location
            currentSelectedMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("Locating"));

            //set the title for Marker Confirm Box
            if(mMarkers.size() == 1)
                confirmBoxText.setText("Confirm end point");
            else if(mMarkers.size() == 0)
                confirmBoxText.setText("Confirm start point");

            //Move the Marker Confirm Box to visible state
            markerConfirmBox.setVisibility(View.VISIBLE);
        }
    }

    private void drawDirectionsBetweenMarkers(Boolean allowAlternative){
        // Directions are only requested when both markers exist. Each position becomes a "lat,lng"
        // string; for example, a marker at latitude 12.5 and longitude 77.25 gives "12.5,77.25".
        if(mMarkers.size() == 2){

            JSONObject data = new JSONObject();
            try {
                data.put("origin",  mMarkers.get(0).getPosition().latitude + "," + mMarkers.get(0).getPosition().longitude);
                data.put("destination", mMarkers.get(1).getPosition().latitude + "," + mMarkers.get(1).getPosition().longitude);
                data.put("departure_time", "now");
                data.put("alternatives", allowAlternative);             //toggle to allow or disallow alternatives
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Check for internet connection
            if(applicationInteractor.isConnectionAvailable(this)){

                //Show progress Dialog
                mapPolyLinesProgressDialog = ProgressDialog.show(this, "", "Drawing routes");

                //Fetch details from the direction API here
                MapDirectionApi mapDirectionApi = new MapDirectionApi(this, null, -1L);
                mapDirectionApi.execute(data);

            }
            else{
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    //callback for successful JSON data from Direction API
    @Override
    public void onResponseSuccess(JSONObject response, String _gName, long _routeID) {
        // Parsing runs as a second task. Its result comes back in onParseSuccess or in
        // onResponseFailure(String, ...).
        MapResponsePaserTask mapResponsePaserTask = new MapResponsePaserTask(this, _gName, _routeID);
        mapResponsePaserTask.execute(response);
    }

    //callback for failed JSON data from Direction API
    @Override
    public void onResponseFailure(JSONObject failure, String _gName, long _routeID) {
        //dismiss progress dialog
        if(mapPolyLinesProgressDialog!=null) {
            mapPolyLinesProgressDialog.dismiss();
            mapPolyLinesProgressDialog = null;
        }
    }

    //callback for successful parsed JSON data from MapResponsePaserTask
    //all the Polylines will be drawn on the map
    @Override
    public void onParseSuccess(List<JSONObject> response, String _gName, long _routeID) {

        // Traversing through all the routes
        try {
            // Any polylines from an earlier request are removed from the map and the lookup is
            // emptied first, so only the latest set of routes is drawn and clickable. The map is
            // created on the first draw, so it is null until a parse has succeeded.
            if(polylines == null)
                polylines = new HashMap<>();
            else {
                for(Polyline polyline : polylines.values()){
                    polyline.remove();
                }
                polylines.clear();
            }

            for (int i = 0; i < response.size(); i++) {

                ArrayList<LatLng> points = new ArrayList<>();
                PolylineOptions lineOptions = new PolylineOptions();

                // Fetching i-th route
                JSONObject pathDetail = response.get(i);

                JSONArray path = pathDetail.getJSONArray("path");
                // Each parsed item holds a "path" array of points with "lat" and "lng" strings,
                // plus the RouteModel for that route.
                RouteModel routeModel = (RouteModel) pathDetail.get("routeModel");

                // Fetching all the points in i-th route
                for (int j = 0; j < path.length(); j++) {
                    JSONObject point = path.getJSONObject(j);
                    double lat = Double.parseDouble(point.getString("lat"));
                    double lng = Double.parseDouble(point.getString("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);

                // the first route as best route highlight blue and rest as grey
                if(i != 0){
                    lineOptions.color(Color.LTGRAY);
                    lineOptions.zIndex(1);
                }
                else{
                    lineOptions.color(Color.BLUE);
                    lineOptions.zIndex(10);
                    pathNameText.setText(routeModel.getSummary());
                    durationText.setText(routeModel.getDistance());
                }

                // Without this, taps on the line never reach onPolylineClick, so alternatives
                // could not be selected.
                lineOptions.clickable(true);

                // Drawing polyline in the Google Map for the i-th route
                Polyline pol = mMap.addPolyline(lineOptions);

                // set the currently selected polyline to the best route
                if(i == 0)
                    polyLineSelected = pol.getId();

                polylines.put(pol.getId(), pol);
                // The RouteModel is stored under the same polyline id used as the key in
                // polylines, so a clicked line and its details are found with one id.
                polyLinesDetails.put(pol.getId(), routeModel);

            }

            //show the Map information widget
            mapInfoWidget.setVisibility(View.VISIBLE);

            //dismiss progress dialog
            if(mapPolyLinesProgressDialog!=null) {
                mapPolyLinesProgressDialog.dismiss();
                mapPolyLinesProgressDialog = null;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();

            //dismiss progress dialog
            if(mapPolyLinesProgressDialog!=null) {
                mapPolyLinesProgressDialog.dismiss();
                mapPolyLinesProgressDialog = null;
            }
        }

    }

    //callback for failed parsed JSON data from MapResponsePaserTask
    @Override
    public void onResponseFailure(String reason, String _gName, long _routeID) {
        //dismiss progress dialog
        if(mapPolyLinesProgressDialog != null) {
            mapPolyLinesProgressDialog.dismiss();
            mapPolyLinesProgressDialog = null;
        }
    }

    //Methods for OnMarkerDragListener
    @Override
    public void onMarkerDragStart(Marker marker) {}
    @Override
    public void onMarkerDrag(Marker marker) {}

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dragging a marker only asks for confirmation. With both markers placed the text is
        // "Confirm location", and the tick then redraws the routes between the new positions.
        if(mMarkers.size() == 1) {
            // The moved start needs no confirmation: the box comes back only for an end point
            // already tapped, which the tick then pins.
            if(currentSelectedMarker != null) {
                confirmBoxText.setText("Confirm end point");
                markerConfirmBox.setVisibility(View.VISIBLE);
            }
        }
        else if(mMarkers.size() == 0){
            confirmBoxText.setText("Confirm start point");
            markerConfirmBox.setVisibility(View.VISIBLE);
        }
        else{
            confirmBoxText.setText("Confirm location");
            markerConfirmBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        //setting previously clicked polyline color and zindex to Grey and 1 i.e above the map level
        Polyline oldLine = polylines.get(polyLineSelected);
        oldLine.setColor(Color.LTGRAY);
        oldLine.setZIndex(1);

        //setting currently clicked polyline color to Color.BLUE and zindex to 10 i.e above all other polyline
        polyline.setColor(Color.BLUE);
        polyline.setZIndex(10);

        //storing the currently selected polyline
        polyLineSelected = polyline.getId();
        RouteModel routeModel = null;
        try {
            routeModel = (RouteModel) polyLinesDetails.get(polyline.getId());
            pathNameText.setText(routeModel.getSummary());
            durationText.setText(routeModel.getDistance());
            mapInfoWidget.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Popup menu item click on Map
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the two menu items are consumed. Any other item returns false, so it is passed on.
        boolean returnValue = true;
        switch (item.getItemId()) {

            case R.id.item_add_route:

                if(polyLinesDetails.length() < 1){
                    Toast.makeText(getApplicationContext(), "Please select a route first", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Create an instance of the dialog fragment and show it
                DialogFragment dialog = new AddRouteDialog();
                dialog.show(getFragmentManager(), "AddRouteDialog");
                break;
            case R.id.item_remove_all:

                //remove all the markers and polylines if present
                if(mMap != null){
                    // This clears every marker and polyline drawn on the map, and forgets the
                    // markers and routes so that a new start and end can be picked and no removed
                    // route can be saved.
                    mMap.clear();
                    mMarkers.clear();
                    polylines = null;
                    polyLinesDetails = new JSONObject();
                }
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    //check if new route group is to be created or appended to existing ones
    @Override
    public void onDialogPositiveClick(String routename, String groupname, boolean existing) {
        //add route name to the response model
        try {
            // The route saved is a copy of the one currently highlighted, so each save stores a
            // route of its own. It is named before it is stored, so the stored record carries it.
            RouteModel drawn = (RouteModel)polyLinesDetails.get(polyLineSelected);
            RouteModel routeModel = new RouteModel(routename, drawn.getOrigin(), drawn.getDestination(), drawn.getDuration(), drawn.getDuration_in_traffic(), drawn.getDistance(), drawn.getWaypoints(), drawn.getSummary());
            routeModel.setDuration_val(drawn.getDuration_val());
            routeModel.setDuration_in_traffic_val(drawn.getDuration_in_traffic_val());

            //add to DB
            routeModel = applicationInteractor.addRoute(routeModel, dbHandler);

            RouteGroupModel routeGroupModel;
            // An existing group is looked up by name. Otherwise a new group is created and stored
            // first, so it has a record to link to.
            if(existing){
                //add to existing list
                routeGroupModel = applicationInteractor.getRouteGroupModel(groupname);
            }
            else {
                //add with new name
                routeGroupModel = new RouteGroupModel(groupname, true);
                routeGroupModel = applicationInteractor.addGroup(routeGroupModel, dbHandler);
            }

            //add Route to RouteGroup .........(routeId -> TagId)
            routeGroupModel.setRouteID(routeModel.getId());

            //add identifier to database
            dbHandler.addTAGToRoute(routeGroupModel.getName(), routeModel.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
