/*
 * Callback that receives parsed directions results, or a failure reason, tagged with group name
 * and route id.
 */
package org.melsalia.beattraffic.interfaces;

import java.util.List;

import org.json.JSONObject;

public interface MapResponseParserInterface {

    public void onParseSuccess(List<JSONObject> listJSONObjects, String gName, long routeID );

    public void onResponseFailure(String reason, String gName, long routeID );

}
