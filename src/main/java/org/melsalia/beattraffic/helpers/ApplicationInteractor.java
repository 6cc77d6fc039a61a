/*
 * Holds the app's in-memory state as one eagerly created singleton: the refresh interval, routes
 * keyed by database id, and route groups keyed by name, plus small network helpers. addRoute and
 * addGroup write to SQLite only when given a DBHandler, which lets DBHandler's loaders pass null
 * to refill memory. The delete and rename methods always call the handler they receive. Groups
 * refer to routes through their route id lists, and deleting a group cascades to the routes it
 * lists. Lookups return null for unknown keys rather than throwing.
 */
package org.melsalia.beattraffic.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;

public class ApplicationInteractor {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ApplicationInteractor ourInstance = new ApplicationInteractor();

    /**
     * Kept in milliseconds; the default 1000*60*5 is 300000, five minutes.
     */
    private int refreshInterval=1000*60*5;
    private HashMap<Long,RouteModel> routeData =new HashMap<>();
    private HashMap<String,RouteGroupModel> groupData =new HashMap<>();

    private ApplicationInteractor() {

    }

    public static ApplicationInteractor getInstance() {
        return ourInstance;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        // Takes minutes and stores milliseconds, so 5 becomes 300000; inputs above 35791 exceed
        // the int range and wrap.
        this.refreshInterval = refreshInterval*60*1000;
    }


    /**
     * readLine drops line terminators, so a body of "a\nb" comes back as "ab". The reader uses the
     * platform default charset, and closing it also closes the stream that was passed in.
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        // Read the entire stream
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuffer sb = new StringBuffer();
        String line="";
        while ((line = br.readLine()) != null)  {
        sb.append(line);
        }
        String responseData = sb.toString();
        // Close stream
        br.close();
        return responseData;
    }

    /**
     * Configures the connection but does not open it; the caller connects. timeOut, in
     * milliseconds, applies to both connecting and reading. A malformed URL or a rejected method
     * raises an IOException, so the result is null and callers must check for it.
     */
    public HttpURLConnection getHttpURLConnection(String path,int timeOut,String type){
        HttpURLConnection conn=null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeOut);
            conn.setConnectTimeout(timeOut);
            conn.setRequestMethod(type);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);
        } catch (IOException e) {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }

    public RouteModel addRoute(RouteModel routeModel, DBHandler dbHandler) {
        if(dbHandler!=null && routeModel!=null) {
            // With a handler, the database row id replaces the model's id (insert gives -1 on
            // failure); without one, the id the caller already set is kept.
            long ID = dbHandler.AddRouteToDB(routeModel.getName(), routeModel.getOrigin().toString(), routeModel.getDestination().toString(), routeModel.getWaypoints().toString(), routeModel.getDuration().toString(), routeModel.getDistance(), routeModel.getSummary());
            routeModel.setId(ID);
        }
        if(routeModel!=null)
            routeData.put(routeModel.getId(), routeModel);
        return routeModel;
    }

    /**
     * Returns a color resource id from the extra time in traffic relative to the normal duration.
     * With duration 100: 170 gives 0.7, red; 140 gives 0.4, yellow; 120 gives 0.2, green. Traffic
     * faster than normal gives a negative ratio, so green. A duration of 0 skips the division and
     * gives yellow.
     */
    public int findTrafficColor(int duration,int duration_in_traffic){
        if(duration!=0) {
            int diff=duration_in_traffic-duration;

            if ((double) diff/duration >= 0.6)
                return R.color.colorRed;

            if ((double) diff/duration <= 0.25)
                return R.color.colorGreen;
        }
        return R.color.colorYellow;
    }

    public RouteGroupModel addGroup(RouteGroupModel routeGroupModel,DBHandler dbHandler){
        if(dbHandler!=null && routeGroupModel!=null){
            // The handler records the new row id on the model and returns that model.
            routeGroupModel=dbHandler.AddGroupToDB(routeGroupModel);
        }
        if(routeGroupModel!=null)
            groupData.put(routeGroupModel.getName(),routeGroupModel);
        return routeGroupModel;
    }

    public RouteGroupModel getRouteGroupModel(String name){
        if(groupData!=null && groupData.containsKey(name)){
            return groupData.get(name);
        }
        return null;
    }

    /**
     * Mode 0 returns every group, 1 only active groups and 2 only inactive ones; any other value
     * yields an empty list. The order follows the HashMap, not insertion.
     */
    public ArrayList<RouteGroupModel> getAllRouteGroups(int mode){
        ArrayList<RouteGroupModel> temp=new ArrayList<>();
        ArrayList<RouteGroupModel> result =new ArrayList<>(groupData.values());
        if(mode!=0){
            if(result!=null){
                for(int i=0;i<result.size();i++) {
                    RouteGroupModel tempGroup=result.get(i);
                    switch (mode){
                        case 1:
                            if(tempGroup.getActive())
                            temp.add(tempGroup);
                            break;
                        case 2:
                            if(!tempGroup.getActive())
                            temp.add(tempGroup);
                            break;
                    }

                }
            }
            result=temp;
        }

        return result;
    }

    public RouteModel getRouteModel(long ID){
        RouteModel routeModel=null;
        if(routeData!=null && routeData.containsKey(ID)){
            routeModel=routeData.get(ID);
        }
        return routeModel;
    }

    public void toggleRouteGroup(String groupName,boolean status){
        if(groupData!=null && groupData.containsKey(groupName)){
            RouteGroupModel routeGroupModel=groupData.get(groupName);
            // Changes memory only; the stored active column is changed separately through
            // DBHandler.updateGroupActiveState.
            routeGroupModel.setActive(status);
        }
    }

    /**
     * Changes memory only, and unknown ids are ignored; this overload takes the duration strings,
     * while updateRouteTimeVal takes the int values.
     */
    public void updateRouteTime(long ID,String duration,String duration_in_traffic){
        if(routeData!=null && routeData.containsKey(ID)){
            RouteModel routeModel=routeData.get(ID);
            if(routeModel!=null){
                routeModel.setDuration(duration);
                routeModel.setDuration_in_traffic(duration_in_traffic);
            }
        }
    }

    public void updateRouteTimeVal(long ID,int duration,int duration_in_traffic){
        if(routeData!=null && routeData.containsKey(ID)){
            RouteModel routeModel=routeData.get(ID);
            if(routeModel!=null){
                routeModel.setDuration_val(duration);
                routeModel.setDuration_in_traffic_val(duration_in_traffic);
            }
        }
    }

    public boolean isConnectionAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr!= null) {
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                // All three flags must hold, so a network still being set up, which
                // isConnectedOrConnecting alone would accept, is rejected.
                if (activeNetwork != null &&
                        activeNetwork.isConnected() &&
                        activeNetwork.isConnectedOrConnecting() &&
                        activeNetwork.isAvailable()) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Removes each listed route that is still in memory from both the map and the routes table,
     * then the group row and every route_tags link carrying the group's name. Listed ids missing
     * from memory are not deleted from the database. The handler must be non-null whenever the
     * group exists.
     */
    public void deleteGroup(String groupName,DBHandler dbHandler){
        if(groupData!=null && groupData.containsKey(groupName)){
            RouteGroupModel routeGroupModel=groupData.get(groupName);
            ArrayList<Long> routeIDs=routeGroupModel.getRoutesID();
            if(routeIDs!=null){
                for(int i=0;i<routeIDs.size();i++){
                    long routeID=routeIDs.get(i);
                    if(routeData!=null && routeData.containsKey(routeID)){
                        routeData.remove(routeID);
                        dbHandler.deleteRoutes(routeID);
                    }
                }
            }
            groupData.remove(groupName);
            dbHandler.deleteGroup(groupName);
            dbHandler.deleteTags(groupName);
        }
    }

    public void deleteroute(String groupName,long routeID,DBHandler dbHandler){
        if(groupData!=null && groupData.containsKey(groupName)){
            RouteGroupModel routeGroupModel=groupData.get(groupName);
            ArrayList<Long> routeIDs=routeGroupModel.getRoutesID();
            // Removes the element equal to routeID, not the element at that index.
            routeIDs.remove(Long.valueOf(routeID));
            dbHandler.deleteTags(groupName,routeID);
        }
        // Runs even when the group is unknown, so the route itself is still removed.
        if(routeData!=null && routeData.containsKey(routeID)){
            routeData.remove(routeID);
            dbHandler.deleteRoutes(routeID);
        }
    }

    public boolean updateRouteName(long routeID,String name,DBHandler dbHandler){
        if(routeData!=null &&name!=null && routeData.containsKey(routeID)){
            RouteModel routeModel= routeData.get(routeID);
            routeModel.setName(name);
            dbHandler.updateRouteName(routeID,name);
        }
        // Returns true whether or not a route with that id existed.
        return true;
    }

    public boolean updateGroupName(String groupName,String newName,DBHandler dbHandler){
        if(groupData!=null &&newName!=null && groupData.containsKey(groupName)){
            // Returns false only on a name clash; a missing old group or a null new name still
            // returns true.
            if(groupData.containsKey(newName)){
                return false;
            }
            else{
                RouteGroupModel routeGroupModel= groupData.get(groupName);
                routeGroupModel.setName(newName);
                // Re-keys the map from the old name to the new one; route_tags links store the
                // name, so they are rewritten too.
                groupData.remove(groupName);
                groupData.put(newName,routeGroupModel);
                dbHandler.updateGroupName(groupName,newName);
                dbHandler.updateGroupTag(groupName,newName);
            }


        }
        return true;
    }
}
