/*
 * Fetches a directions response on a background thread. It builds a GET URL from the base URI
 * string resource, adds every key and value of the first JSON argument as query parameters, and
 * ends with the maps key resource. It reads the body through ApplicationInteractor, parses it as
 * JSON, and passes it to the listener on the UI thread together with the group name and route id
 * given at construction.
 */
package org.melsalia.beattraffic.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.interfaces.DirectionApiResponseInterface;

public class MapDirectionApi extends AsyncTask<JSONObject, Void, JSONObject> {

    private int responseCode;
    String gName = null;
    ApplicationInteractor applicationInteractor = ApplicationInteractor.getInstance();
    DirectionApiResponseInterface mListener;
    long routeID;
    public MapDirectionApi(DirectionApiResponseInterface listener, String _gName, long _routeID) {
        this.mListener = listener;
        this.gName = _gName;
        this.routeID = _routeID;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // The listener always receives the result through onResponseSuccess, even when the result
        // is null.
        this.mListener.onResponseSuccess(response,gName, this.routeID);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        // The listener must also be a Context, because the string resources are read from it. Any
        // other listener fails this cast.
        Context mainAct = (Context) mListener;
        JSONObject result = null;
        if (mainAct != null) {
            try {
                // For example, the parameters {origin: A, destination: B} give
                // "<base>?origin=A&destination=B&key=<key>". Each pair ends with "&" so the key
                // parameter can be appended last.
                String url = mainAct.getString(R.string.map_uri);

                url += "?";
                JSONObject param = jsonObjects[0];
                Iterator<String> iter = param.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    url += key + "=" + param.getString(key) + "&";
                }
                url += "key=" + mainAct.getString(R.string.google_maps_key);

                // When the helper returns no connection, the result stays null and no request is
                // made.
                HttpURLConnection conn = applicationInteractor.getHttpURLConnection(url, 300000, "GET");
                if (conn != null) {
                    conn.connect();

                    responseCode = conn.getResponseCode();
                    InputStream is = conn.getInputStream();

                    String contentAsString = applicationInteractor.readIt(is);
                    // A body that is not valid JSON raises JSONException, which is printed and
                    // leaves the result null.
                    result = new JSONObject(contentAsString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
