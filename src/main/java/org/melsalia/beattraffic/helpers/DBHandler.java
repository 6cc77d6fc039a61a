/*
 * Persists routes, route groups and their membership in three SQLite tables, and reloads them into
 * the ApplicationInteractor singleton. Groups live in tag and routes in routes. route_tags links a
 * route id to a group by the group's name rather than its row id, so a group rename or delete must
 * also touch route_tags. getAllGroups must run before getAllRoutesTags, because links attach only
 * to groups already in memory. Route row ids from AddRouteToDB become the keys of the in-memory
 * route map.
 */
package org.melsalia.beattraffic.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Target of the loaders: each row read is pushed into this shared instance instead of being
     * returned.
     */
    private ApplicationInteractor applicationInteractor = ApplicationInteractor.getInstance();
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "BeatTrafficDB";

    // Table Names
    private static final String TABLE_ROUTES = "routes";
    private static final String TABLE_TAG = "tag";
    /**
     * Its tag_id column holds a group name as TEXT, not a tag row id, while route_id holds a
     * routes row id.
     */
    private static final String TABLE_ROUTE_TAG = "route_tags";

    // Common column names
    private static final String KEY_ID = "id";
    /**
     * Shared by two tables: the group name in tag and the route name in routes.
     */
    private static final String KEY_NAME = "name";

    // route Table - column names
    private static final String KEY_ORIGIN = "origin";
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_WAYPOINTS = "waypoints";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_SUMMARY = "summary";

    // tag Table - column names
    private static final String KEY_ACTIVE = "active";

    // route_tag Table - column names
    private static final String KEY_TAG_ID = "tag_id";
    private static final String KEY_ROUTE_ID = "route_id";


    // Table Create Statements
    // routes table create statement
    private static final String CREATE_ROUTES_TABLE = "CREATE TABLE "
            + TABLE_ROUTES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NAME + " TEXT not null,"+KEY_ORIGIN + " TEXT not null,"+KEY_DESTINATION + " TEXT not null,"+KEY_WAYPOINTS
            + " TEXT not null,"+KEY_DISTANCE + " TEXT not null,"+KEY_SUMMARY + " TEXT not null,"+KEY_DURATION + " TEXT not null)";

    // tag table create statement
    private static final String CREATE_TAGS_TABLE = "CREATE TABLE "
            + TABLE_TAG + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NAME + " TEXT not null,"+KEY_ACTIVE + " INTEGER DEFAULT 0)";

    // route_tags table create statement
    private static final String CREATE_TAG_ROUTE_TABLE = "CREATE TABLE "
            + TABLE_ROUTE_TAG + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ROUTE_ID + " INTEGER not null,"+KEY_TAG_ID + " TEXT not null)";


    /**
     * The database opens lazily on the first getWritableDatabase or getReadableDatabase call,
     * which runs onCreate if the file is new.
     */
    public DBHandler(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_ROUTES_TABLE);
        sqLiteDatabase.execSQL(CREATE_TAGS_TABLE);
        sqLiteDatabase.execSQL(CREATE_TAG_ROUTE_TABLE);
    }

    /**
     * Any version change drops all three tables and recreates them empty, so stored routes and
     * groups are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // on upgrade drop older tables
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_TAG);

        // create new tables
        onCreate(sqLiteDatabase);
    }

    /**
     * Stores every field as text; addRoute passes the JSON text of origin, destination and
     * waypoints, which getAllRoutes parses back. Returns the new row id, or -1 if the insert
     * fails.
     */
    public long AddRouteToDB(String Name, String Origin,String Destination,String Waypoints,String Duration,String Distance,String Summary) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_NAME,Name);
        values.put(KEY_ORIGIN,Origin);
        values.put(KEY_DESTINATION,Destination);
        values.put(KEY_WAYPOINTS,Waypoints);
        values.put(KEY_DURATION,Duration);
        values.put(KEY_DISTANCE,Distance);
        values.put(KEY_SUMMARY,Summary);
        return db.insert(TABLE_ROUTES,null,values);
    }

    /**
     * Writes the boolean active flag as 1 or 0, records the new row id on the model and returns
     * the same object. No constraint prevents two rows with the same name.
     */
    public RouteGroupModel AddGroupToDB(RouteGroupModel routeGroupModel) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_NAME, routeGroupModel.getName());
        if(routeGroupModel.getActive())
            values.put(KEY_ACTIVE, 1);
        else
            values.put(KEY_ACTIVE, 0);
        long ID= db.insert(TABLE_TAG,null,values);
        routeGroupModel.setId(ID);
        return routeGroupModel;
    }

    /**
     * The link holds the group name, which is what getAllRoutesTags matches against.
     */
    public long addTAGToRoute(String groupName,long routeID) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_ROUTE_ID,routeID);
        values.put(KEY_TAG_ID,groupName);
        return db.insert(TABLE_ROUTE_TAG,null,values);
    }

    /**
     * Returns nothing and fills memory instead: each tag row becomes a RouteGroupModel added with
     * a null handler, so nothing is written back. Only an active value of 1 counts as active.
     */
    public void getAllGroups(){
        String selectQuery = "SELECT  * FROM " + TABLE_TAG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty table, which skips the loop.
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(KEY_ID));
                String name = c.getString(c.getColumnIndex(KEY_NAME));
                int active=c.getInt(c.getColumnIndex(KEY_ACTIVE));
                RouteGroupModel routeGroupModel=new RouteGroupModel(id,name,active==1?true:false);
                applicationInteractor.addGroup(routeGroupModel,null);
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Attaches each link's route id to the group named in tag_id. A link whose group is not
     * already in memory is skipped, so groups must be loaded first.
     */
    public void getAllRoutesTags() {
        String selectQuery="SELECT  * FROM " + TABLE_ROUTE_TAG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(KEY_ID));
                long route_id = c.getLong(c.getColumnIndex(KEY_ROUTE_ID));
                String tag_id = c.getString(c.getColumnIndex(KEY_TAG_ID));
                RouteGroupModel routeGroupModel= applicationInteractor.getRouteGroupModel(tag_id);
                if(routeGroupModel!=null){
                    routeGroupModel.setRouteID(route_id);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns true when at least one row changed.
     */
    public boolean updateGroupActiveState(String groupName, int status) {
        // status is stored as given, but getAllGroups later treats only 1 as active.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_ACTIVE, status);
        return db.update(TABLE_TAG, args, KEY_NAME + " = ?", new String[] { String.valueOf(groupName) }) > 0;
    }

    /**
     * Renames every tag row with the old name; updateGroupTag must follow so that the links keep
     * matching.
     */
    public boolean updateGroupName(String groupName,String newName) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_NAME, newName);
        return db.update(TABLE_TAG, args, KEY_NAME + " = ?", new String[] { String.valueOf(groupName) }) > 0;
    }

    /**
     * Rewrites the group name held in each link, keeping route_tags matched to the renamed group.
     */
    public boolean updateGroupTag(String groupName,String newName) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_TAG_ID, newName);
        return db.update(TABLE_ROUTE_TAG, args, KEY_TAG_ID + " = ?", new String[] { String.valueOf(groupName) }) > 0;
    }

    /**
     * Matches the route by row id and returns true when a row changed.
     */
    public boolean updateRouteName(long ID,String name) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        return db.update(TABLE_ROUTES, args, KEY_ID + " = '" + ID+"'", null) > 0;
    }

    /**
     * Returns the number of tag rows deleted, 0 when no group had that name.
     */
    public int deleteGroup(String groupName) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.delete(TABLE_TAG, KEY_NAME + " = ?",
                new String[] { groupName });
    }

    public int deleteRoutes(long ID) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.delete(TABLE_ROUTES, KEY_ID + " = ?",
                new String[] { String.valueOf(ID) });
    }

    /**
     * Removes only the link between this route and this group.
     */
    public int deleteTags(String groupName,long routeID) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.delete(TABLE_ROUTE_TAG, KEY_ROUTE_ID + " = '" + routeID+"' AND "+KEY_TAG_ID+" = ?", new String[] { String.valueOf(groupName) });
    }

    /**
     * Removes every link to the group and leaves the routes rows in place.
     */
    public int deleteTags(String groupName) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.delete(TABLE_ROUTE_TAG, KEY_TAG_ID + " = ?", new String[] { String.valueOf(groupName) });
    }

    /**
     * Rebuilds each stored route in memory with its saved id, through addRoute with a null
     * handler.
     */
    public void getAllRoutes(){
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(KEY_ID));
                String name = c.getString(c.getColumnIndex(KEY_NAME));
                String destination = c.getString(c.getColumnIndex(KEY_DESTINATION));
                String waypoints = c.getString(c.getColumnIndex(KEY_WAYPOINTS));
                String origin = c.getString(c.getColumnIndex(KEY_ORIGIN));
                // The stored duration column is not read; both duration arguments start as "-" and
                // can be replaced in memory by updateRouteTime.
                String duration = "-";
                String distance = c.getString(c.getColumnIndex(KEY_DISTANCE));
                String summary = c.getString(c.getColumnIndex(KEY_SUMMARY));

                try {
                    // origin and destination must parse as JSON objects and waypoints as a JSON
                    // array; a row that fails is skipped after its stack trace is printed, and
                    // loading continues.
                    RouteModel routeModel = new RouteModel(name, new JSONObject(origin), new JSONObject(destination), duration, duration, distance, new JSONArray(waypoints), summary);
                    routeModel.setId(id);
                    applicationInteractor.addRoute(routeModel,null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
    }


}
