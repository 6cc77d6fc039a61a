/*
 * Mutable holder for one route. It keeps the origin and destination as JSON objects, a waypoint
 * array, and text for distance, duration, traffic duration and summary, plus integer duration
 * values. One constructor fills it from a path-detail JSON object. The other takes each field
 * directly.
 */
package org.melsalia.beattraffic.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteModel {

    /**
     * Stays -1 unless set by the JSON constructor or setId.
     */
    long id = -1;
    String name, distance, duration, duration_in_traffic, summary;
    JSONArray waypoints;
    JSONObject origin, destination;
    /**
     * The two integer durations start at different defaults, 0 and 1. Neither constructor sets
     * them, so only the setters change them.
     */
    int duration_val = 0, duration_in_traffic_val = 1;

    public int getDuration_val() {
        return duration_val;
    }
    public void setDuration_val(int duration_val) {
        this.duration_val = duration_val;
    }

    public int getDuration_in_traffic_val() {
        return duration_in_traffic_val;
    }
    public void setDuration_in_traffic_val(int duration_in_traffic_val) {
        this.duration_in_traffic_val = duration_in_traffic_val;
    }

    public String getDuration_in_traffic() {
        return duration_in_traffic;
    }
    public void setDuration_in_traffic(String duration_in_traffic) {
        this.duration_in_traffic = duration_in_traffic;
    }


    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public JSONObject getOrigin() {
        return origin;
    }
    public void setOrigin(JSONObject origin) {
        this.origin = origin;
    }

    public JSONObject getDestination() {
        return destination;
    }
    public void setDestination(JSONObject destination) {
        this.destination = destination;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public JSONArray getWaypoints() {
        return waypoints;
    }
    public void setWaypoints(JSONArray waypoints) {
        this.waypoints = waypoints;
    }

    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The int id is widened to long. Keys are read in order: origin, destination, duration,
     * distance, waypoints. If one is missing or has the wrong type, the JSONException is printed
     * and that field and all later ones stay null. For example, with no "distance" key, both
     * distance and waypoints stay null. The name, summary and traffic duration are never set here.
     */
    public RouteModel(int _id, JSONObject pathDetail) {
        super();
        this.id = _id;
        try {
            this.origin =  pathDetail.getJSONObject("origin");
            this.destination =  pathDetail.getJSONObject("destination");
            this.duration = pathDetail.getString("duration");
            this.distance = pathDetail.getString("distance");
            this.waypoints = pathDetail.getJSONArray("waypoints");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is not taken here, so it stays -1 until setId. The JSON objects and array are stored
     * as the same references that were passed in.
     */
    public RouteModel(String _name, JSONObject _origin, JSONObject _destination, String _duration, String _duration_in_traffic, String _distance, JSONArray _waypoints, String _summary) {
        super();
        try {
            this.name = _name;
            this.origin = _origin;
            this.destination = _destination;
            this.duration = _duration;
            this.duration_in_traffic = _duration_in_traffic;
            this.distance = _distance;
            this.waypoints = _waypoints;
            this.summary = _summary;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
