/*
 * Callback that receives a directions response tagged with its group name and route id.
 */
package org.melsalia.beattraffic.interfaces;

import org.json.JSONObject;

public interface DirectionApiResponseInterface {

    public void onResponseSuccess(JSONObject response, String gName, long routeID);
    public void onResponseFailure(JSONObject response, String gName, long routeID);

}
