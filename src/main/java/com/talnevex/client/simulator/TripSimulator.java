/*
 * Feeds a fixed five-point route into the app state one point per second, as if a trip were being
 * tracked, by building the list and letting a Timer task pop its head on each tick and report it
 * through AppStateContext.tripUpdate.
 */
package com.talnevex.client.simulator;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.MainActivity;
import com.talnevex.client.Model.TripCoordinates;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TripSimulator {
    /**
     * Returns at once, because the updates arrive later on the Timer's own background thread
     * rather than on the caller's thread.
     */
    public static void simulateTrip(int myTripID, MainActivity activity) {        //////////Simulated Trip///////////////////
        final ArrayList<TripCoordinates> tripCoordinates = new ArrayList<>();
        TripCoordinates point1 = new TripCoordinates();
        point1.setLatitude(37.38359);
        point1.setLongitude(-122.26959);
        TripCoordinates point2 = new TripCoordinates();
        point2.setLatitude(37.36449);
        point2.setLongitude(-122.22633);
        TripCoordinates point3 = new TripCoordinates();
        point3.setLatitude(37.37486);
        point3.setLongitude(-122.26959);
        TripCoordinates point4 = new TripCoordinates();
        point4.setLatitude(37.39231);
        point4.setLongitude(-122.07253);
        TripCoordinates point5 = new TripCoordinates();
        point5.setLatitude(37.38304);
        point5.setLongitude(-122.04987);
        tripCoordinates.add(point1);
        tripCoordinates.add(point2);
        tripCoordinates.add(point3);
        tripCoordinates.add(point4);
        tripCoordinates.add(point5);

        final Timer timer = new Timer();
        // With delay 0 and period 1000 ms, the ticks at 0, 1, 2, 3 and 4 s send the five points,
        // and the tick at 5 s finds the list empty and stops the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tripCoordinates.size() > 0) {
                    // Taking index 0 sends the points in the order they were added, and each point
                    // only once.
                    TripCoordinates nextPoint = tripCoordinates.remove(0);
                    AppStateContext.getInstance(activity).tripUpdate("simulated", myTripID, nextPoint.getLatitude(), nextPoint.getLongitude());
                } else {
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }
}
