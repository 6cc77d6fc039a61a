/*
 * Mutable holder for a route group: its id, name, active flag, loading counter and the ids of the
 * routes it contains. The route id list is built only through setRouteID, one id per call.
 */
package org.melsalia.beattraffic.models;

import java.util.ArrayList;

public class RouteGroupModel {

    /**
     * Stays -1 when the model is built with the name-only constructor, until setId is called.
     */
    long id = -1;
    String name;
    Boolean active;
    /**
     * Stays null until the first setRouteID call, so getRoutesID returns null for a group with no
     * routes added.
     */
    ArrayList<Long> routesID = null;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public Boolean getActive() {
        return active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public RouteGroupModel(long _id, String _name, boolean _active) {
        this.id = _id;
        this.name = _name;
        this.active = _active;
    }
    public RouteGroupModel(String _name, boolean _active) {

        this.name = _name;
        this.active = _active;
    }

    int loadingData = 0;

    public int getLoadingData() {
        return loadingData;
    }
    public void setLoadingData(int loadingData) {
        this.loadingData = loadingData;
    }

    public ArrayList<Long> getRoutesID() {
        return routesID;
    }
    /**
     * Despite the name, this appends one id rather than replacing the list. Duplicates are kept.
     */
    public void setRouteID(Long routesID) {
        if(this.routesID==null) {
            this.routesID = new ArrayList<Long>();
        }
        this.routesID.add(routesID);
    }
}
