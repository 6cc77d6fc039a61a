/*
 * Shows saved route groups in two grids, active and inactive, and repeatedly requests travel times
 * for every route in the active groups. Tapping a tile moves its group to the other grid by
 * updating the shared ApplicationInteractor and the database. A long press or a menu entry opens
 * OthersActivity, whose returned status extra decides whether the grids are redrawn or polling
 * restarts. Polling is a chain of one-shot timers: startTimer schedules a task that sends one
 * MapDirectionApi request per route on the main thread. Each parsed response ends in
 * onParseSuccess, which stores the times and schedules the next round once routesOnCall drops back
 * to zero, but only between onResume and onPause.
 */
package org.melsalia.beattraffic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.activities.MapActivity;
import org.melsalia.beattraffic.activities.OthersActivity;
import org.melsalia.beattraffic.adapters.TileAdaptar;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.interfaces.DirectionApiResponseInterface;
import org.melsalia.beattraffic.interfaces.MapResponseParserInterface;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;
import org.melsalia.beattraffic.tasks.MapDirectionApi;
import org.melsalia.beattraffic.tasks.MapResponsePaserTask;

public class HomeActivity extends AppCompatActivity implements DirectionApiResponseInterface, MapResponseParserInterface {

    /**
     * Shared store of routes and groups; the grids, the timer task and the parse callback all read
     * and write it, and the database is updated alongside it on each toggle.
     */
    ApplicationInteractor applicationInteractor = ApplicationInteractor.getInstance();
    GridView active_grid, inactive_grid;
    TileAdaptar active_grid_adapter, inactive_grid_adapter;
    DBHandler dbHandler;
    /**
     * Both are replaced on every startTimer call; timer is null whenever polling is stopped, which
     * onParseSuccess checks before rearming.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI thread
     * even though Timer fires on its own background thread.
     */
    final Handler handler = new Handler();
    /**
     * Number of direction requests sent but not yet parsed, summed over all active groups;
     * reaching zero in onParseSuccess triggers the next round.
     */
    int routesOnCall = 0;
    /**
     * Set when a timer was just started outside onResume, so the next onResume skips starting a
     * second one; onResume clears it.
     */
    boolean timerCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                startActivityForResult(intent, 1);

            }
        });
        dbHandler = new DBHandler(this);
        // loadDB runs before either grid asks applicationInteractor for its groups.
        loadDB();
        active_grid_adapter = new TileAdaptar(this);
        active_grid = (GridView) findViewById(R.id.group_grid_active);
        // Argument 1 selects the groups shown as active and 2 the inactive ones, matching the
        // toggles in the click listeners below.
        active_grid_adapter.setData(applicationInteractor.getAllRouteGroups(1));
        active_grid.setAdapter(active_grid_adapter);
        active_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RouteGroupModel routeGroupModel = (RouteGroupModel) active_grid_adapter.getItem(position);
                if (routeGroupModel != null) {
                    // Tapping an active tile deactivates the group in memory, in the interactor
                    // and in the database (stored as 0), then rebuilds both grids so the tile
                    // moves across.
                    routeGroupModel.setActive(false);
                    applicationInteractor.toggleRouteGroup(routeGroupModel.getName(), false);
                    dbHandler.updateGroupActiveState(routeGroupModel.getName(), 0);
                    redrawGrid(false);
                }
            }
        });
        active_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                RouteGroupModel routeGroupModel = (RouteGroupModel) active_grid_adapter.getItem(position);
                if (routeGroupModel != null) {
                    Intent intent = new Intent(getApplicationContext(), OthersActivity.class);
                    intent.putExtra("type", "groupedit");
                    intent.putExtra("group_name", routeGroupModel.getName());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong please contact support.", Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the ordinary click that toggles the
                // group does not also fire.
                return true;
            }
        });

        inactive_grid_adapter = new TileAdaptar(this);
        inactive_grid = (GridView) findViewById(R.id.group_grid_inactive);
        inactive_grid_adapter.setData(applicationInteractor.getAllRouteGroups(2));
        inactive_grid.setAdapter(inactive_grid_adapter);
        inactive_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RouteGroupModel routeGroupModel = (RouteGroupModel) inactive_grid_adapter.getItem(position);
                if (routeGroupModel != null) {
                    routeGroupModel.setActive(true);
                    applicationInteractor.toggleRouteGroup(routeGroupModel.getName(), true);
                    // Mirror of the active grid: 1 is stored as the active flag, and the group's
                    // routes are picked up by the timer task in its next round, since it reads the
                    // active groups on each run.
                    dbHandler.updateGroupActiveState(routeGroupModel.getName(), 1);
                    redrawGrid(false);
                }
            }
        });

        inactive_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                RouteGroupModel routeGroupModel = (RouteGroupModel) inactive_grid_adapter.getItem(position);
                if (routeGroupModel != null) {
                    Intent intent = new Intent(getApplicationContext(), OthersActivity.class);
                    intent.putExtra("type", "groupedit");
                    intent.putExtra("group_name", routeGroupModel.getName());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong please contact support.", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first round runs half a second after creation instead of waiting a full refresh
        // interval.
        startTimer(500);
        // onPostCreate runs before the first onResume, so this flag keeps onResume from replacing
        // the timer just started.
        timerCreated = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timerCreated) {
            timerCreated = false;
        } else {
            // Returning to the screen restarts polling after the configured interval, since
            // onPause cancelled the previous timer.
            startTimer(applicationInteractor.getRefreshInterval());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here leaves timer null, which also keeps late responses in onParseSuccess from
        // rearming polling while the screen is hidden.
        stoptimertask();
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the one-shot task for a round; mContext is this activity, used as the callback for
     * MapDirectionApi results and, cast, as the Context for the connectivity check and the toast.
     */
    public void initializeTimerTask(final DirectionApiResponseInterface mContext) {

        timerTask = new TimerTask() {
            public void run() {
                //use a handler to request the route times on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        if (applicationInteractor.isConnectionAvailable((Context) mContext)) {
                            ArrayList<RouteGroupModel> routeGroupModels = applicationInteractor.getAllRouteGroups(1);
                            if (routeGroupModels != null) {
                                for (int i = 0; i < routeGroupModels.size(); i++) {
                                    RouteGroupModel routeGroupModel = routeGroupModels.get(i);
                                    // Each round resets the group's count of outstanding requests
                                    // before counting the ones sent below.
                                    routeGroupModel.setLoadingData(0);
                                    ArrayList<Long> routes = routeGroupModel.getRoutesID();
                                    if (routes != null) {
                                        for (int j = 0; j < routes.size(); j++) {
                                            RouteModel routeModel = applicationInteractor.getRouteModel(routes.get(j));
                                            MapDirectionApi mapDirectionApi = new MapDirectionApi(mContext, routeGroupModel.getName(), routeModel.getId());
                                            JSONObject data = new JSONObject();
                                            try {
                                                // Coordinates are sent as "lat,lng" strings; if a
                                                // JSONException occurs part-way, the fields put so
                                                // far remain and the request is still sent.
                                                data.put("origin", routeModel.getOrigin().getString("lat") + "," + routeModel.getOrigin().getString("lng"));
                                                data.put("destination", routeModel.getDestination().getString("lat") + "," + routeModel.getDestination().getString("lng"));
                                                data.put("departure_time", "now");
                                                JSONArray waypoints = routeModel.getWaypoints();
                                                if (waypoints.length() > 0) {
                                                    String waypointsStr = "";
                                                    // sample the waypoints so that at most 22 are sent
                                                    double inter = waypoints.length() / 22.0;
                                                    // With 50 waypoints, 50 / 22.0 = 2.27 rounds up to a
                                                    // step of 3, so indices 0, 3, ..., 48 are sent, 17
                                                    // points; with 22 or fewer the step is 1.
                                                    int interval = (int) Math.ceil(inter);
                                                    // The loop stops before the last index, so the final
                                                    // waypoint is not included, and a list of one
                                                    // waypoint yields an empty string.
                                                    for (int c = 0; c < waypoints.length() - 1; c += interval) {
                                                        JSONObject point = waypoints.getJSONObject(c);
                                                        waypointsStr += "via:" + point.getString("lat") + "," + point.getString("lng");
                                                        // A separator is added only if another point
                                                        // follows: with step 3 and 50 points, index 45 gets
                                                        // one since 48 < 49, but 48 does not since 51 is not
                                                        // below 49.
                                                        if (c + interval < waypoints.length() - 1) {
                                                            waypointsStr += "|";
                                                        }
                                                    }
                                                    data.put("waypoints", waypointsStr);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // routesOnCall is the total across groups and
                                            // loadingData the per-group share; onParseSuccess
                                            // lowers both for each parsed response.
                                            routesOnCall += 1;
                                            routeGroupModel.setLoadingData(routeGroupModel.getLoadingData() + 1);
                                            mapDirectionApi.execute(data);
                                        }
                                    }
                                }

                                // Only the active grid is refreshed, as only active groups had
                                // their loading counts changed.
                                redrawGrid(true);
                            }
                        } else {
                            // Without a connection no request is sent, so onParseSuccess never
                            // runs to rearm the timer; polling resumes only on the next startTimer
                            // call, from onResume or a refreshTimer result.
                            Toast.makeText((Context) mContext, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
    }

    /**
     * With loading true only the active grid is reloaded, as used for request progress; false
     * reloads both grids after a group changes sides.
     */
    private void redrawGrid(boolean loading) {
        if (loading) {
            active_grid_adapter.setData(applicationInteractor.getAllRouteGroups(1));
            active_grid_adapter.notifyDataSetChanged();
        } else {
            active_grid_adapter.setData(applicationInteractor.getAllRouteGroups(1));
            active_grid_adapter.notifyDataSetChanged();
            inactive_grid_adapter.setData(applicationInteractor.getAllRouteGroups(2));
            inactive_grid_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry an Intent are handled; its status extra picks the action.
        if (data != null) {
            String state = data.getStringExtra("status");
            if (state.equalsIgnoreCase("refresh")) {
                redrawGrid(false);
            } else if (state.equalsIgnoreCase("refreshTimer")) {
                stoptimertask();
                // Restarts polling soon after returning, and sets the flag because onResume
                // follows this callback and would otherwise start another timer.
                startTimer(500);
                timerCreated = true;

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Both menu entries open OthersActivity with request code 1; what it returns is handled in
        // onActivityResult.
        if (id == R.id.action_info) {
            Intent intent = new Intent(getApplicationContext(), OthersActivity.class);
            intent.putExtra("type", "info");
            startActivityForResult(intent, 1);
            return true;

        } else if (id == R.id.action_setting) {
            Intent intent = new Intent(getApplicationContext(), OthersActivity.class);
            intent.putExtra("type", "setting");
            startActivityForResult(intent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The return values are not used here; the calls are made before the grids are filled.
     */
    private void loadDB() {
        dbHandler.getAllRoutes();
        dbHandler.getAllGroups();
        dbHandler.getAllRoutesTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending round so no timer outlives the activity.
        stoptimertask();
    }

    @Override
    public void onResponseSuccess(JSONObject response, String _gName, long _routeID) {
        // Group name and route id are passed on so the parsed result can be matched to its route
        // and group in onParseSuccess.
        MapResponsePaserTask mapResponsePaserTask = new MapResponsePaserTask(this, _gName, _routeID);
        mapResponsePaserTask.execute(response);
    }

    @Override
    public void onResponseFailure(JSONObject failure, String _gName, long _routeID) {

    }

    @Override
    public void onResponseFailure(String reason, String _gName, long _routeID) {

    }

    @Override
    public void onParseSuccess(List<JSONObject> result, String _gName, long _routeID) {
        // A null or empty result (no route, or a failed request) stores no time, but the request
        // still counts as answered, so the round can end and the timer be rearmed.
        if (result != null && result.size() > 0) {
            // Only the first parsed entry is used; its routeModel supplies both the text and
            // numeric durations, normal and in traffic, stored against the route id.
            JSONObject object = result.get(0);
            try {
                RouteModel routeModel = (RouteModel) object.get("routeModel");
                applicationInteractor.updateRouteTime(_routeID, routeModel.getDuration(), routeModel.getDuration_in_traffic());
                applicationInteractor.updateRouteTimeVal(_routeID, routeModel.getDuration_val(), routeModel.getDuration_in_traffic_val());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RouteGroupModel routeGroupModel = applicationInteractor.getRouteGroupModel(_gName);
        // The group may have been renamed or deleted since the request was sent.
        if (routeGroupModel != null) {
            int localLoadingData = routeGroupModel.getLoadingData();
            localLoadingData -= 1;
            // Clamped at zero so a response arriving after the group's count was reset at the
            // start of a new round cannot make it negative.
            if (localLoadingData < 0) {
                localLoadingData = 0;
            }
            routeGroupModel.setLoadingData(localLoadingData);
        }
        routesOnCall -= 1;

        redrawGrid(true);
        // Rearm only once all requests of the round have been answered, and only while the screen
        // is shown: onPause clears the timer and onResume starts it again.
        if (routesOnCall == 0 && timer != null) {
            startTimer(applicationInteractor.getRefreshInterval());
        }
    }

    /**
     * Timer.schedule with a delay runs the task once after interval milliseconds, and
     * onParseSuccess schedules the next round, so any earlier timer and task are cancelled first
     * to keep a single chain.
     */
    private void startTimer(int interval){
        if(timer!=null){
            timer.cancel();
        }
        if(timerTask != null) {
            timerTask.cancel();
        }
        timer = new Timer();
        initializeTimerTask(this);
        timer.schedule(timerTask, interval);

    }
}
