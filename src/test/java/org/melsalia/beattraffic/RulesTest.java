/*
 * Checks, under Robolectric, the rules the app's jobs rest on: traffic colour bands, the group
 * filter by mode, renaming, deleting and parsing a directions answer. Tests write through the
 * shared ApplicationInteractor and a DBHandler by way of TestSupport.save. Several then call
 * TestSupport.reload, which empties the caches and refills them from the database, to show a
 * change was stored and not only cached. setUp resets the caches first because the interactor is a
 * singleton whose maps outlive each test.
 */
package org.melsalia.beattraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.melsalia.beattraffic.TestSupport.route;
import static org.melsalia.beattraffic.TestSupport.save;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.helpers.DirectionJsonParser;
import org.melsalia.beattraffic.models.RouteModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: traffic colours, group lookups, renames, deletes, parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The same singleton that TestSupport.save and reload use, so whatever is in its caches
     * carries from one test to the next unless setUp clears it.
     */
    private final ApplicationInteractor app = ApplicationInteractor.getInstance();
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        // Also stops any home-screen timers left from earlier tests and sets the refresh interval
        // back to 5.
        TestSupport.resetCaches();
        db = new DBHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trafficColourBands() {
        // With 600 as the first argument: 960 is 1.6 times 600 and is red, 959 and 751 are yellow,
        // and 750 (1.25 times) and below are green.
        assertEquals(R.color.colorRed, app.findTrafficColor(600, 960));
        assertEquals(R.color.colorYellow, app.findTrafficColor(600, 959));
        assertEquals(R.color.colorYellow, app.findTrafficColor(600, 751));
        assertEquals(R.color.colorGreen, app.findTrafficColor(600, 750));
        assertEquals(R.color.colorGreen, app.findTrafficColor(600, 500));
        // A zero first argument gives yellow rather than a band worked out from a ratio.
        assertEquals(R.color.colorYellow, app.findTrafficColor(0, 500));
    }

    @Test
    public void groupsByMode() throws Exception {
        save(db, "Work", true, route("Highway", 1, 1, 2, 2));
        save(db, "Gym", false, route("Hill", 3, 3, 4, 4));
        // Mode 0 gives every group, 1 only active groups (Work was saved active), 2 only inactive
        // ones, and 3 matches none.
        assertEquals(2, app.getAllRouteGroups(0).size());
        assertEquals("Work", app.getAllRouteGroups(1).get(0).getName());
        assertEquals(1, app.getAllRouteGroups(1).size());
        assertEquals("Gym", app.getAllRouteGroups(2).get(0).getName());
        assertEquals(1, app.getAllRouteGroups(2).size());
        assertTrue(app.getAllRouteGroups(3).isEmpty());
    }

    @Test
    public void renamingRefusesATakenNameAndMovesTheLinks() throws Exception {
        save(db, "Work", true, route("Highway", 1, 1, 2, 2));
        save(db, "Gym", false, route("Hill", 3, 3, 4, 4));
        // A taken target name gives false and leaves the old group as it was.
        assertFalse(app.updateGroupName("Work", "Gym", db));
        assertEquals("Work", app.getAllRouteGroups(1).get(0).getName());

        assertTrue(app.updateGroupName("Work", "Office", db));
        // Reloading from the database shows the rename and the moved route link were stored.
        ApplicationInteractor stored = TestSupport.reload();
        assertNull(stored.getRouteGroupModel("Work"));
        assertEquals("Highway", stored.getRouteModel(stored.getRouteGroupModel("Office").getRoutesID().get(0)).getName());
        // The other group's links are untouched by the rename.
        assertEquals(1, stored.getRouteGroupModel("Gym").getRoutesID().size());
    }

    @Test
    public void deletingRoutesAndGroupsRemovesRowsLinksAndCacheEntries() throws Exception {
        RouteModel highway = route("Highway", 1, 1, 2, 2);
        RouteModel coast = route("Coast", 1, 1, 3, 3);
        save(db, "Work", true, highway, coast);
        RouteModel hill = route("Hill", 3, 3, 4, 4);
        save(db, "Gym", false, hill);

        // Removes the route from the cache and from Work's list of links, leaving Coast.
        app.deleteroute("Work", highway.getId(), db);
        assertNull(app.getRouteModel(highway.getId()));
        assertEquals(1, app.getRouteGroupModel("Work").getRoutesID().size());
        // Deleting a group also drops its routes, so Hill is gone from the cache too.
        app.deleteGroup("Gym", db);
        assertNull(app.getRouteGroupModel("Gym"));
        assertNull(app.getRouteModel(hill.getId()));

        // After the reload, the same absences show the database rows and links were removed.
        ApplicationInteractor stored = TestSupport.reload();
        assertNull(stored.getRouteModel(highway.getId()));
        assertNull(stored.getRouteModel(hill.getId()));
        assertNull(stored.getRouteGroupModel("Gym"));
        List<Long> work = stored.getRouteGroupModel("Work").getRoutesID();
        assertEquals(1, work.size());
        assertEquals(coast.getId(), (long) work.get(0));
    }

    @Test
    public void parserReadsEveryRouteOfAnAnswer() throws Exception {
        // The format's own example: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453).
        String points = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", "700 km").put("value", 700000))
                .put("duration", new JSONObject().put("text", "8 hours 0 mins").put("value", 28800))
                .put("start_location", new JSONObject().put("lat", 38.5).put("lng", -120.2))
                .put("end_location", new JSONObject().put("lat", 43.252).put("lng", -126.453))
                .put("steps", new JSONArray().put(new JSONObject().put("polyline", new JSONObject().put("points", points))));
        // A copy of the leg that adds a traffic duration, so one route has it and the other does
        // not.
        JSONObject withTraffic = new JSONObject(leg.toString())
                .put("duration_in_traffic", new JSONObject().put("text", "10 hours 0 mins").put("value", 36000));
        JSONObject answer = new JSONObject().put("status", "OK").put("routes", new JSONArray()
                .put(new JSONObject().put("summary", "I-5").put("legs", new JSONArray().put(withTraffic)))
                .put(new JSONObject().put("summary", "US-101").put("legs", new JSONArray().put(leg))));

        // Each item carries the decoded "path" and a "routeModel".
        List<JSONObject> routes = new DirectionJsonParser().parse(answer);
        assertEquals(2, routes.size());
        JSONArray path = routes.get(0).getJSONArray("path");
        // The one step's polyline decodes to the three points named above.
        assertEquals(3, path.length());
        // Coordinates come back as strings.
        assertEquals("40.7", path.getJSONObject(1).getString("lat"));
        assertEquals("-126.453", path.getJSONObject(2).getString("lng"));
        RouteModel first = (RouteModel) routes.get(0).get("routeModel");
        assertEquals("I-5", first.getSummary());
        assertEquals("700 km", first.getDistance());
        assertEquals("8 hours 0 mins", first.getDuration());
        assertEquals("10 hours 0 mins", first.getDuration_in_traffic());
        assertEquals(28800, first.getDuration_val());
        assertEquals(36000, first.getDuration_in_traffic_val());
        assertEquals("38.5", first.getOrigin().getString("lat"));
        // The waypoints hold the same three points as the path.
        assertEquals(3, first.getWaypoints().length());
        RouteModel second = (RouteModel) routes.get(1).get("routeModel");
        // With no traffic duration in its leg, the plain duration fills both the text and the
        // value.
        assertEquals("8 hours 0 mins", second.getDuration_in_traffic());
        assertEquals(28800, second.getDuration_in_traffic_val());
    }

    @Test
    public void parserGivesNoRouteForAMissingOrFailedAnswer() throws Exception {
        DirectionJsonParser parser = new DirectionJsonParser();
        // A null answer, a failed status and an empty route list each give an empty list rather
        // than an exception.
        assertTrue(parser.parse(null).isEmpty());
        assertTrue(parser.parse(new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray())).isEmpty());
        assertTrue(parser.parse(new JSONObject().put("status", "OK").put("routes", new JSONArray())).isEmpty());
    }
}
