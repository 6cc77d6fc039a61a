package org.melsalia.beattraffic.helpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melsalia.beattraffic.models.RouteModel;

/**
 * Turns a directions response into one item per route, in the service's order: "path", the
 * points along the route as {"lat": String, "lng": String}, and "routeModel", its RouteModel.
 * A null response, a status other than OK or a malformed answer gives an empty list.
 */
public class DirectionJsonParser {

    public List<JSONObject> parse(JSONObject response) {
        List<JSONObject> routes = new ArrayList<>();
        if (response == null || !"OK".equals(response.optString("status"))) {
            return routes;
        }
        try {
            JSONArray jRoutes = response.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONObject jRoute = jRoutes.getJSONObject(i);
                // The app sends via points only, never stopovers, so each route has one leg.
                JSONObject leg = jRoute.getJSONArray("legs").getJSONObject(0);
                JSONObject duration = leg.getJSONObject("duration");
                JSONObject inTraffic = leg.has("duration_in_traffic") ? leg.getJSONObject("duration_in_traffic") : duration;

                JSONArray path = new JSONArray();
                JSONArray steps = leg.getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    decodePolyline(steps.getJSONObject(j).getJSONObject("polyline").getString("points"), path);
                }

                JSONObject detail = new JSONObject();
                detail.put("origin", leg.getJSONObject("start_location"));
                detail.put("destination", leg.getJSONObject("end_location"));
                detail.put("duration", duration.getString("text"));
                detail.put("distance", leg.getJSONObject("distance").getString("text"));
                detail.put("waypoints", path);
                RouteModel routeModel = new RouteModel(i, detail);
                routeModel.setSummary(jRoute.optString("summary"));
                routeModel.setDuration_in_traffic(inTraffic.getString("text"));
                routeModel.setDuration_val(duration.getInt("value"));
                routeModel.setDuration_in_traffic_val(inTraffic.getInt("value"));

                JSONObject item = new JSONObject();
                item.put("path", path);
                item.put("routeModel", routeModel);
                routes.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            routes.clear();
        }
        return routes;
    }

    /**
     * Appends the points of an encoded polyline (the service's point format: each coordinate is a
     * delta in 1e-5 degrees, zigzag-coded in 5-bit chunks offset by 63).
     */
    private void decodePolyline(String encoded, JSONArray path) throws JSONException {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] coordinate = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                coordinate[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += coordinate[0];
            lng += coordinate[1];
            JSONObject point = new JSONObject();
            point.put("lat", String.valueOf(lat / 1E5));
            point.put("lng", String.valueOf(lng / 1E5));
            path.put(point);
        }
    }
}
