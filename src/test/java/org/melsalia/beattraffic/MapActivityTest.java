/*
 * Robolectric tests for the map screen, run against a DirectionsServer that is started before
 * every test and closed after it. open builds MapActivity, catches the GoogleMap through
 * getMapAsync and idles the main looper so that callback has run. pick taps the map and confirms
 * the marker. awaitRoutes waits for a given number of polylines with the latest dialog closed.
 * menu opens the popup from the menu button and runs one item. Tests check markers, polyline
 * colours, the route panel, toasts and the result sent back; the last test also checks the groups
 * stored through HomeActivity.
 */
package org.melsalia.beattraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import directions.DirectionsServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melsalia.beattraffic.activities.MapActivity;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;
import org.melsalia.beattraffic.tasks.MapDirectionApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private DirectionsServer server;
    private MapActivity map;
    private GoogleMap googleMap;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCaches();
        server = TestSupport.startDirections();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void open(Intent intent) {
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(ready -> googleMap = ready);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private void pick(double lat, double lng) {
        map.onMapClick(new LatLng(lat, lng));
        click(R.id.closemarkerconfirmtick);
    }

    /**
     * Reaching the count is not enough on its own. The latest dialog, which is the progress dialog
     * while routes are drawn, must also have closed.
     */
    private List<Polyline> awaitRoutes(int count) throws Exception {
        TestSupport.waitFor(() -> googleMap.getPolylines().size() == count && !ShadowDialog.getLatestDialog().isShowing());
        return googleMap.getPolylines();
    }

    private void menu(int itemId) {
        click(R.id.mapmeubutton);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoPointsOnTheMapDrawTheRoutesBetweenThem() throws Exception {
        // Without a location permission, the map does not show the user's location.
        open(null);
        assertFalse(googleMap.isMyLocationEnabled());

        // The first tap places the start marker and shows the confirm box. Dragging that marker
        // afterwards must not reopen the box, and the second tap asks for the end point.
        map.onMapClick(new LatLng(48.20, 16.37));
        assertEquals(View.VISIBLE, map.findViewById(R.id.markerconfirmbox).getVisibility());
        assertEquals("Confirm start point", text(R.id.confirmmarkertext));
        click(R.id.closemarkerconfirmtick);
        assertEquals(View.GONE, map.findViewById(R.id.markerconfirmbox).getVisibility());
        map.onMarkerDragEnd(googleMap.getMarkers().get(0));
        assertEquals(View.GONE, map.findViewById(R.id.markerconfirmbox).getVisibility());
        map.onMapClick(new LatLng(48.30, 16.50));
        assertEquals("Confirm end point", text(R.id.confirmmarkertext));
        click(R.id.closemarkerconfirmtick);
        // Confirming the end point leaves two markers and opens the "Drawing routes" progress
        // dialog.
        assertEquals(2, googleMap.getMarkers().size());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Drawing routes", shadowOf((ProgressDialog) progress).getMessage().toString());

        // Three lines come back. The first is blue as the selected route, and the panel shows its
        // name and a distance such as "12.3 km"; the other two are light grey.
        List<Polyline> lines = awaitRoutes(3);
        assertEquals(Color.BLUE, lines.get(0).getColor());
        assertEquals(Color.LTGRAY, lines.get(1).getColor());
        assertEquals(Color.LTGRAY, lines.get(2).getColor());
        assertEquals(View.VISIBLE, map.findViewById(R.id.maprouteinfo).getVisibility());
        assertEquals("Direct", text(R.id.mapRouteName));
        assertTrue(text(R.id.mapRouteTime), text(R.id.mapRouteTime).matches("\\d+\\.\\d km"));

        // Tapping a grey line turns it blue, greys the rest and puts its name in the panel. The
        // close button then hides the panel.
        map.onPolylineClick(lines.get(1));
        assertEquals(Color.BLUE, lines.get(1).getColor());
        assertEquals(Color.LTGRAY, lines.get(0).getColor());
        assertEquals("Left detour", text(R.id.mapRouteName));
        click(R.id.closeRouteInfoButton);
        assertEquals(View.GONE, map.findViewById(R.id.maprouteinfo).getVisibility());

        // Once both markers are set, dragging the end marker asks "Confirm location". Confirming
        // draws three new lines, shown by the first line's changed id.
        map.onMarkerDragEnd(googleMap.getMarkers().get(1));
        assertEquals("Confirm location", text(R.id.confirmmarkertext));
        click(R.id.closemarkerconfirmtick);
        List<Polyline> redrawn = awaitRoutes(3);
        assertNotEquals(lines.get(0).getId(), redrawn.get(0).getId());
    }

    @Test
    public void searchLocationAndBackButton() {
        // Granting fine location and a last known GPS fix makes the map show the user's location
        // and centre on latitude 47.07.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.07);
        here.setLongitude(15.44);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open(null);
        assertTrue(googleMap.isMyLocationEnabled());
        assertEquals(47.07, googleMap.getCameraTarget().latitude, 1e-9);

        EditText search = map.findViewById(R.id.place_autocomplete_fragment);
        // Typing "lat, lng" and pressing search moves the camera there and places the start marker
        // at 48.2 with its confirm box. closemarkerconfirmbox, unlike the tick, only dismisses the
        // box.
        search.setText("48.2, 16.37");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(16.37, googleMap.getCameraTarget().longitude, 1e-9);
        assertEquals("Confirm start point", text(R.id.confirmmarkertext));
        assertEquals(48.2, googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        click(R.id.closemarkerconfirmbox);
        assertEquals(View.GONE, map.findViewById(R.id.markerconfirmbox).getVisibility());

        // The back button finishes the screen with RESULT_OK and status "refresh".
        click(R.id.backbutton);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("refresh", shadowOf(map).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void afterRemoveAllNewPointsCanBePicked() throws Exception {
        open(null);
        pick(48.20, 16.37);
        pick(48.30, 16.50);
        awaitRoutes(3);

        // Remove all clears every marker and line along with the selection, so adding a route is
        // refused with a toast.
        menu(R.id.item_remove_all);
        assertEquals(0, googleMap.getMarkers().size());
        assertEquals(0, googleMap.getPolylines().size());
        click(R.id.add_route_image);
        assertEquals("Please select a route first", ShadowToast.getTextOfLatestToast());

        // Every new line must start at the new latitude 47.00 and end at the new longitude 15.60,
        // within 1e-4. This shows the routes were drawn from the new points and not the old ones.
        pick(47.00, 15.40);
        pick(47.10, 15.60);
        assertEquals(2, googleMap.getMarkers().size());
        for (Polyline line : awaitRoutes(3)) {
            List<LatLng> points = line.getPoints();
            assertEquals(47.00, points.get(0).latitude, 1e-4);
            assertEquals(15.60, points.get(points.size() - 1).longitude, 1e-4);
        }
    }

    @Test
    public void aFailedDirectionsAnswerDrawsNoRoute() throws Exception {
        open(null);
        // Runs a directions task directly with null and -1L, on a request that has a destination
        // and departure time but no origin. The panel is expected to appear while no polyline is
        // drawn.
        new MapDirectionApi(map, null, -1L).execute(new JSONObject().put("destination", "48.3,16.5").put("departure_time", "now"));
        TestSupport.waitFor(() -> map.findViewById(R.id.maprouteinfo).getVisibility() == View.VISIBLE);
        assertEquals(0, googleMap.getPolylines().size());
    }

    @Test
    public void theSelectedRouteIsSavedIntoANewThenAnExistingGroup() throws Exception {
        // The map is opened with the intent home started from its floating button, so the map's
        // result can later be handed back to home with receiveResult.
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        open(started);

        // With no route chosen yet, adding only shows a toast.
        click(R.id.add_route_image);
        assertEquals("Please select a route first", ShadowToast.getTextOfLatestToast());
        pick(48.20, 16.37);
        pick(48.30, 16.50);
        // Selects the third line; its summary must later be stored on the route as "Right detour".
        map.onPolylineClick(awaitRoutes(3).get(2));

        click(R.id.add_route_image);
        // In the add dialog, creating a new group is checked by default. The route "Office" goes
        // into a new group named "Work".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.add_route_create_new_group_id)).isChecked());
        ((EditText) dialog.findViewById(R.id.add_route_name_id)).setText("Office");
        ((EditText) dialog.findViewById(R.id.addroute_groupname_id)).setText("Work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The second add is reached through the popup menu. The spinner now lists the one existing
        // group, Work, and "Office west" is saved into it.
        menu(R.id.item_add_route);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner groups = dialog.findViewById(R.id.add_route_group_spinner);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Work", ((TextView) groups.getAdapter().getView(0, null, groups)).getText().toString());
        ((EditText) dialog.findViewById(R.id.add_route_name_id)).setText("Office west");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click(R.id.backbutton);
        // Handing the map's result to home must refresh the grid: Work is active and shows both
        // routes in the order they were added.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        GridView active = home.findViewById(R.id.group_grid_active);
        View tile = active.getAdapter().getView(0, null, active);
        LinearLayout rows = tile.findViewById(R.id.tile_active_routes);
        assertEquals("Work", ((TextView) tile.findViewById(R.id.tile_active_header_text)).getText().toString());
        assertEquals(2, rows.getChildCount());
        assertEquals("Office", ((TextView) rows.getChildAt(0).findViewById(R.id.route_name_id)).getText().toString());
        assertEquals("Office west", ((TextView) rows.getChildAt(1).findViewById(R.id.route_name_id)).getText().toString());

        // After a reload, Work keeps both route ids. The first is Office, with the chosen route's
        // summary and more than two waypoints.
        ApplicationInteractor stored = TestSupport.reload();
        RouteGroupModel work = stored.getRouteGroupModel("Work");
        assertEquals(2, work.getRoutesID().size());
        RouteModel office = stored.getRouteModel(work.getRoutesID().get(0));
        assertEquals("Office", office.getName());
        assertEquals("Right detour", office.getSummary());
        assertTrue(office.getWaypoints().length() > 2);
    }
}
