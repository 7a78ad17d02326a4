/*
 * Fetches directions on a background thread: builds the query from the two points, reads the whole
 * response and keeps the first route's first leg for the distance and duration texts. It then
 * decodes that route's overview polyline into a blue line. Any failure, whether network, JSON or a
 * malformed polyline, is caught and becomes null, which onPostExecute skips.
 */
package com.talnevex.client.Helpers.GoogleServiceHelper;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the directions service for the route between two points. The listener gets the distance
 * and duration texts and the route on the main thread; on failure it is not called.
 */
public class DownloadEstimatedDistanceAndTime extends AsyncTask<String, Void, PolylineOptions> {
    private LatLng from, to;
    private DistanceAndTimeInterface listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible on the main thread.
     */
    private String distance, duration;

    public DownloadEstimatedDistanceAndTime(LatLng from, LatLng to, DistanceAndTimeInterface listener) {
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    @Override
    protected PolylineOptions doInBackground(String... params) {
        try {
            // The coordinates go into the query as plain decimal doubles.
            URL url = new URL(AppConfig.DIRECTIONS_URL + "?origin=" + from.latitude + "," + from.longitude
                    + "&destination=" + to.latitude + "," + to.longitude);
            BufferedReader read = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = read.readLine()) != null) {
                sb.append(line);
            }
            read.close();

            // Only the first route and leg are used; an empty routes array throws and lands in the
            // catch.
            JSONObject route = new JSONObject(sb.toString()).getJSONArray("routes").getJSONObject(0);
            JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
            distance = leg.getJSONObject("distance").getString("text");
            duration = leg.getJSONObject("duration").getString("text");
            return decodePolyline(route.getJSONObject("overview_polyline").getString("points"));
        } catch (Exception e) {
            Log.e("Directions", "no route", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions lineOptions) {
        if (lineOptions != null)
            listener.OnDistanceAndTimeDownloaded(distance, duration, lineOptions);
    }

    /**
     * Decodes an encoded polyline: per point, the latitude and longitude differences in 1e-5
     * degrees, zigzag signed, in 5-bit chunks offset by 63.
     */
    private PolylineOptions decodePolyline(String encoded) {
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.width(8);
        lineOptions.color(Color.BLUE);
        // Running totals: each decoded pair is a difference added to the previous point.
        int[] point = new int[2];
        int index = 0;
        // Bounds are checked only once per point, so a string cut short makes charAt throw, and
        // doInBackground's catch turns that into null.
        while (index < encoded.length()) {
            for (int i = 0; i < 2; i++) {
                int b, shift = 0, result = 0;
                do {
                    // Subtracting 63 gives a 6-bit chunk: bit 0x20 means another chunk follows,
                    // and the low 5 bits are data, least significant first.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zigzag sign: an odd result is negative. Chunks 0x21 then 0x01 give 1 | 1<<5 =
                // 33, which is odd, so ~(33>>1) = -17, or -0.00017 degrees; a result of 2 gives
                // +1.
                point[i] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lineOptions.add(new LatLng(point[0] / 1E5, point[1] / 1E5));
        }
        return lineOptions;
    }
}
