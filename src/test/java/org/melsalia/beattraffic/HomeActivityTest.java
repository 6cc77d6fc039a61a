/*
 * Robolectric tests for the home screen. Each test saves its groups through DBHandler with
 * TestSupport.save, resets the caches, starts HomeActivity and reads the two grids through fresh
 * adapter views. The refresh tests start a DirectionsServer with TestSupport.startDirections, send
 * one timer round by hand and then wait on routesOnCall, the progress bars or the timer field. The
 * failure test starts no server, and the via-point test listens on the map_uri port itself to read
 * the raw request line. Each server is closed in a finally block.
 */
package org.melsalia.beattraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.melsalia.beattraffic.TestSupport.route;
import static org.melsalia.beattraffic.TestSupport.save;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import directions.DirectionsServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.models.RouteModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private DBHandler db;

    /**
     * Resets before each test builds its handler. Each test resets again after saving and before
     * starting home, so home shows only the groups that test saved.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetCaches();
        db = new DBHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Passes null as the view to reuse, so the adapter builds a new tile bound to its current data
     * even if the grid has not laid out any children.
     */
    private static View tile(HomeActivity home, int gridId, int position) {
        GridView grid = home.findViewById(gridId);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Walks from the tile to the route container, then to the row-th child, then to the text view
     * with textId. Rows follow the group's route order, so row 1 of Work is Coast.
     */
    private static TextView routeRow(View tile, int containerId, int row, int textId) {
        return ((LinearLayout) tile.findViewById(containerId)).getChildAt(row).findViewById(textId);
    }

    @Test
    public void homeShowsActiveAndInactiveGroupsWithTheirRoutes() throws Exception {
        // route takes a name and then latitude,longitude pairs, with the first pair as origin and
        // the last as destination. The third argument of save puts the group in the active grid
        // when true and the inactive grid when false.
        save(db, "Work", true, route("Highway", 1, 1, 1.1, 1.1), route("Coast", 1, 1, 1.2, 1.0));
        save(db, "Gym", false, route("Hill", 2, 2, 2.1, 2.1));
        TestSupport.resetCaches();

        HomeActivity home = TestSupport.startHome();

        // Only Work is active, so the active grid holds exactly one tile.
        assertEquals(1, ((GridView) home.findViewById(R.id.group_grid_active)).getAdapter().getCount());
        View work = tile(home, R.id.group_grid_active, 0);
        assertEquals("Work", ((TextView) work.findViewById(R.id.tile_active_header_text)).getText().toString());
        assertEquals(2, ((LinearLayout) work.findViewById(R.id.tile_active_routes)).getChildCount());
        assertEquals("Highway", routeRow(work, R.id.tile_active_routes, 0, R.id.route_name_id).getText().toString());
        assertEquals("Coast", routeRow(work, R.id.tile_active_routes, 1, R.id.route_name_id).getText().toString());
        TextView time = routeRow(work, R.id.tile_active_routes, 0, R.id.route_time_id);
        // Before any round has answered, each route time reads "-" and is coloured yellow.
        assertEquals("-", time.getText().toString());
        assertEquals(home.getColor(R.color.colorYellow), time.getCurrentTextColor());

        View gym = tile(home, R.id.group_grid_inactive, 0);
        assertEquals("Gym", ((TextView) gym.findViewById(R.id.tile_inactive_header_text)).getText().toString());
        assertEquals("Hill", routeRow(gym, R.id.tile_inactive_routes, 0, R.id.route_name_id).getText().toString());
    }

    @Test
    public void tappingATileMovesItToTheOtherGridAndTheStateIsSaved() throws Exception {
        save(db, "Work", true, route("Highway", 1, 1, 1.1, 1.1));
        save(db, "Gym", false, route("Hill", 2, 2, 2.1, 2.1));
        TestSupport.resetCaches();
        HomeActivity home = TestSupport.startHome();
        GridView active = home.findViewById(R.id.group_grid_active);
        GridView inactive = home.findViewById(R.id.group_grid_inactive);

        // Clicking the only active tile moves Work across, leaving the active grid empty and two
        // groups in the inactive one.
        active.performItemClick(tile(home, R.id.group_grid_active, 0), 0, 0);
        assertEquals(0, active.getAdapter().getCount());
        assertEquals(2, inactive.getAdapter().getCount());
        // This test does not fix the order of the two inactive tiles, so Gym's position is read
        // from the first header: 0 if it says Gym, otherwise 1.
        int gym = "Gym".equals(((TextView) tile(home, R.id.group_grid_inactive, 0).findViewById(R.id.tile_inactive_header_text)).getText().toString()) ? 0 : 1;
        inactive.performItemClick(tile(home, R.id.group_grid_inactive, gym), gym, 0);

        // After the caches are reset, a new home must show the swapped states: Gym active and Work
        // inactive.
        TestSupport.resetCaches();
        HomeActivity restarted = TestSupport.startHome();
        assertEquals("Gym", ((TextView) tile(restarted, R.id.group_grid_active, 0).findViewById(R.id.tile_active_header_text)).getText().toString());
        assertEquals("Work", ((TextView) tile(restarted, R.id.group_grid_inactive, 0).findViewById(R.id.tile_inactive_header_text)).getText().toString());
    }

    /** The timer's round alone: its requests are sent and their answers not yet taken. */
    private static HomeActivity startHomeAndSendTheFirstRound() throws InterruptedException {
        // The sleep lets the timer's first task come due. runOneTask then runs only that one
        // main-looper task, which sends the round and leaves any answers queued behind it.
        HomeActivity home = TestSupport.startHome();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).runOneTask();
        return home;
    }

    @Test
    public void refreshShowsEachActiveRouteTimeInItsTrafficColour() throws Exception {
        // Highway has one point between its origin and destination and Coast has none. Gym is
        // inactive and must keep its "-".
        save(db, "Work", true, route("Highway", 48.20, 16.37, 48.25, 16.40, 48.30, 16.45), route("Coast", 48.20, 16.37, 48.10, 16.60));
        save(db, "Gym", false, route("Hill", 47.0, 15.4, 47.1, 15.5));
        TestSupport.resetCaches();
        DirectionsServer server = TestSupport.startDirections();
        try {
            HomeActivity home = startHomeAndSendTheFirstRound();
            // While the round's answers are outstanding, the active tile's progress bar is
            // visible.
            assertEquals(View.VISIBLE, tile(home, R.id.group_grid_active, 0).findViewById(R.id.tile_active_progress_bar).getVisibility());

            // The bar turning GONE marks the end of the round, and only then are the stored route
            // values read.
            TestSupport.waitFor(() -> tile(home, R.id.group_grid_active, 0).findViewById(R.id.tile_active_progress_bar).getVisibility() == View.GONE);
            ApplicationInteractor app = ApplicationInteractor.getInstance();
            View work = tile(home, R.id.group_grid_active, 0);
            for (int row = 0; row < 2; row++) {
                // Each row is matched to the route at the same index in Work's route ids. Its text
                // must be a duration such as "12 mins", equal to the stored duration in traffic.
                // Its colour must be the one findTrafficColor picks from the normal and in-traffic
                // values.
                RouteModel route = app.getRouteModel(app.getRouteGroupModel("Work").getRoutesID().get(row));
                TextView time = routeRow(work, R.id.tile_active_routes, row, R.id.route_time_id);
                assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+ mins?"));
                assertEquals(route.getDuration_in_traffic(), time.getText().toString());
                assertTrue(route.getDuration_val() > 0);
                assertEquals(home.getColor(app.findTrafficColor(route.getDuration_val(), route.getDuration_in_traffic_val())), time.getCurrentTextColor());
            }
            assertEquals("-", routeRow(tile(home, R.id.group_grid_inactive, 0), R.id.tile_inactive_routes, 0, R.id.route_time_id).getText().toString());
        } finally {
            server.close();
        }
    }

    @Test
    public void anAnswerForARenamedGroupStillStoresItsTimeAndEndsTheRound() throws Exception {
        save(db, "Work", true, route("Highway", 48.20, 16.37, 48.30, 16.45));
        TestSupport.resetCaches();
        DirectionsServer server = TestSupport.startDirections();
        try {
            HomeActivity home = startHomeAndSendTheFirstRound();
            // One active route means one request is on call after the round is sent.
            assertEquals(1, home.routesOnCall);
            ApplicationInteractor app = ApplicationInteractor.getInstance();
            // The group is renamed while its answer is still outstanding. The answer must still
            // reach the route now listed under "Office" and bring routesOnCall back to zero.
            app.updateGroupName("Work", "Office", db);

            TestSupport.waitFor(() -> home.routesOnCall == 0);
            RouteModel route = app.getRouteModel(app.getRouteGroupModel("Office").getRoutesID().get(0));
            assertTrue(route.getDuration_in_traffic(), route.getDuration_in_traffic().matches("\\d+ mins?"));
        } finally {
            server.close();
        }
    }

    @Test
    public void aFailedAnswerStillEndsTheRoundAndRearmsTheTimer() throws Exception {
        // No DirectionsServer is started in this test, so the round's request fails.
        save(db, "Work", true, route("Highway", 48.20, 16.37, 48.30, 16.45));
        TestSupport.resetCaches();
        HomeActivity home = startHomeAndSendTheFirstRound();
        // The timer that sent the round is kept. After the failed answer the round must end with
        // the bar hidden and a different Timer armed.
        Timer sent = home.timer;

        TestSupport.waitFor(() -> home.routesOnCall == 0);
        assertEquals(View.GONE, tile(home, R.id.group_grid_active, 0).findViewById(R.id.tile_active_progress_bar).getVisibility());
        assertNotNull(home.timer);
        assertNotSame(sent, home.timer);
    }

    @Test
    public void answersThatArriveAfterThePauseStartNoTimerUntilTheResume() throws Exception {
        save(db, "Work", true, route("Highway", 48.20, 16.37, 48.30, 16.45));
        TestSupport.resetCaches();
        // The controller is kept so the activity can be paused by hand right after the first round
        // is sent.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause();

        // Answers that arrive while paused must not start a timer. The field stays null until
        // resume creates one, and stoptimertask then stops it at the end of the test.
        TestSupport.waitFor(() -> home.routesOnCall == 0);
        assertNull(home.timer);
        controller.resume();
        assertNotNull(home.timer);
        home.stoptimertask();
    }

    @Test
    public void withoutANetworkNoRouteIsAskedFor() throws Exception {
        save(db, "Work", true, route("Highway", 1, 1, 1.1, 1.1));
        TestSupport.resetCaches();
        // With no active network info, home shows the "No internet connection" toast, keeps the
        // bar hidden and sends no request, so routesOnCall stays 0.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = TestSupport.startHome();

        TestSupport.waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tile(home, R.id.group_grid_active, 0).findViewById(R.id.tile_active_progress_bar).getVisibility());
        assertEquals(0, home.routesOnCall);
    }

    /**
     * Reads the latitude from a via point: for example, "via:48.25,16.40" gives 48.25.
     */
    private static double latitude(String via) {
        return Double.parseDouble(via.substring("via:".length(), via.indexOf(',')));
    }

    @Test
    public void aLongPathIsSentAsAtMost22ViaPointsInItsOrder() throws Exception {
        // Builds 100 points whose latitude runs from 48.000 to 48.099 and longitude from 16.000 to
        // 16.099 in steps of 0.001. Latitude therefore rises strictly along the path and shows
        // each point's order.
        double[] path = new double[2 * 100];
        for (int i = 0; i < 100; i++) {
            path[2 * i] = 48 + i / 1000.0;
            path[2 * i + 1] = 16 + i / 1000.0;
        }
        save(db, "Work", true, route("Long", path));
        TestSupport.resetCaches();
        // Listens on loopback at the port of map_uri with a backlog of one. It accepts a single
        // connection and returns the first line of its request, which holds the query string.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.map_uri)).getPort();
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket client = socket.accept()) {
                    return new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            TestSupport.startHome();
            Thread.sleep(700);
            // idle runs every queued main-looper task, not just one, so the round's request is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
            String line = request.get(10, TimeUnit.SECONDS);

            // The trailing "&" pins each full value. The origin is the first point, 48.0,16.0, and
            // the destination is the last, 48.099,16.099. No "|" may sit right before an "&".
            assertTrue(line, line.contains("origin=48.0,16.0&") && line.contains("destination=48.099,16.099&"));
            assertFalse(line, line.contains("|&"));
            // The regex keeps only the waypoints value, which is then split on "|". There must be
            // between 2 and 22 via points. The first is the origin itself, and each later latitude
            // must be strictly higher, so the points keep path order without repeats.
            String[] vias = line.replaceAll(".*waypoints=([^&]*)&.*", "$1").split("\\|");
            assertTrue(vias.length + " via points", vias.length > 1 && vias.length <= 22);
            assertEquals("via:48.0,16.0", vias[0]);
            for (int i = 1; i < vias.length; i++) {
                assertTrue(vias[i], latitude(vias[i]) > latitude(vias[i - 1]));
            }
        }
    }
}
