/*
 * Parses a directions response off the UI thread. It passes the first argument to
 * DirectionJsonParser.parse, then hands the resulting list to the listener's onParseSuccess on the
 * UI thread, tagged with the group name and route id given at construction.
 */
package org.melsalia.beattraffic.tasks;

import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;
import org.melsalia.beattraffic.helpers.DirectionJsonParser;
import org.melsalia.beattraffic.interfaces.MapResponseParserInterface;

public class MapResponsePaserTask extends AsyncTask<JSONObject, Integer, List<JSONObject>> {

    MapResponseParserInterface mListener;
    String gName = null;
    DirectionJsonParser directionJsonParser;
    long routeID;

    public MapResponsePaserTask(MapResponseParserInterface mapResponseParserInterface, String _gName, long _routeID) {
        super();
        this.mListener = mapResponseParserInterface;
        this.gName = _gName;
        this.routeID = _routeID;
        directionJsonParser = new DirectionJsonParser();
    }

    @Override
    protected List<JSONObject> doInBackground(JSONObject... jsonObjects) {
        // Only the first argument is parsed, and any extra JSON objects are ignored.
        return directionJsonParser.parse(jsonObjects[0]);
    }

    @Override
    protected void onPostExecute(List<JSONObject> routes) {
        super.onPostExecute(routes);
        // Whatever parse returned, including an empty list, goes to onParseSuccess. This task
        // never calls onResponseFailure.
        mListener.onParseSuccess(routes, gName, routeID);
    }
}
