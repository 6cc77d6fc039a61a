package org.melsalia.beattraffic;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import directions.DirectionsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: a fresh app state, stored routes, the directions stand-in. */
final class TestSupport {
    private TestSupport() {
    }

    private static final List<HomeActivity> homes = new ArrayList<>();

    /** Starts the home screen as the launcher does. */
    static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        homes.add(home);
        return home;
    }

    /**
     * As a new process starts: stops the timers of the home screens started so far, so that none
     * fires into a later test, empties the caches and restores the default interval.
     */
    static void resetCaches() throws Exception {
        for (HomeActivity home : homes) {
            home.stoptimertask();
        }
        homes.clear();
        ApplicationInteractor app = ApplicationInteractor.getInstance();
        for (String name : new String[]{"routeData", "groupData"}) {
            Field field = ApplicationInteractor.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(app)).clear();
        }
        app.setRefreshInterval(5);
    }

    /** A route along the given lat,lng pairs, as the map screen makes one. */
    static RouteModel route(String name, double... latLngs) throws JSONException {
        JSONArray path = new JSONArray();
        for (int i = 0; i < latLngs.length; i += 2) {
            path.put(new JSONObject().put("lat", String.valueOf(latLngs[i])).put("lng", String.valueOf(latLngs[i + 1])));
        }
        return new RouteModel(name, path.getJSONObject(0), path.getJSONObject(path.length() - 1), "-", "-", "1 km", path, "Direct");
    }

    /** Stores the routes in the group, creating it if needed, the way the add-route dialog does. */
    static void save(DBHandler db, String group, boolean active, RouteModel... routes) {
        ApplicationInteractor app = ApplicationInteractor.getInstance();
        RouteGroupModel groupModel = app.getRouteGroupModel(group);
        if (groupModel == null) {
            groupModel = app.addGroup(new RouteGroupModel(group, active), db);
        }
        for (RouteModel route : routes) {
            app.addRoute(route, db);
            groupModel.setRouteID(route.getId());
            db.addTAGToRoute(group, route.getId());
        }
    }

    /** Loads the database into empty caches, as HomeActivity does at start. */
    static ApplicationInteractor reload() throws Exception {
        resetCaches();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.getAllRoutes();
        db.getAllGroups();
        db.getAllRoutesTags();
        return ApplicationInteractor.getInstance();
    }

    /** Starts the directions stand-in in-process on the port that map_uri names. */
    static DirectionsServer startDirections() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.map_uri)).getPort();
        DirectionsServer server = new DirectionsServer(port);
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** Runs the main thread's work until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
