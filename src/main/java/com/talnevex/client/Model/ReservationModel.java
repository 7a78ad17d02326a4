/*
 * Holds one reservation: start and end points with their addresses, start and end times as
 * strings, payment type, country, reservation type and status. Coordinates default to 0.0 and text
 * fields to empty strings, so the empty constructor leaves none of the object fields null.
 */
package com.talnevex.client.Model;

public class ReservationModel {
    public int reservation_id;
    public Double strtPlaceLatitude = 0.0;
    public Double strtPlacelongitude = 0.0;
    public Double endPlaceLatitude = 0.0;
    public Double endPlacelongitude = 0.0;
    public String startPlaceAddress = "";
    public String endPlaceAddress = "";
    public String startDateTime = "";
    public String EndDateTime = "";
    public int paymentType_id;
    public int countryId;
    public int ReservationTypeId;

    /**
     * Status codes 0 to 4, stored in resrvation_status. Nothing here checks that a value passed in
     * falls within this range.
     */
    public final static int PENDING = 0;
    public final static int ACCEPTED = 1;
    public final static int REJECTED = 2;
    public final static int STARTED = 3;
    public final static int ENDED = 4;
    public int resrvation_status = PENDING;


    public ReservationModel() {
    }

    /**
     * The status argument comes after EndDateTime and before paymentType_id. The boxed Double
     * arguments may be null and are stored as given.
     */
    public ReservationModel(int reservation_id, Double strtPlaceLatitude, Double strtPlacelongitude, Double endPlaceLatitude, Double endPlacelongitude, String startPlaceAddress, String endPlaceAddress, String startDateTime, String EndDateTime, int resrvation_status, int paymentType_id, int countryId, int ReservationTypeId) {
        this.reservation_id = reservation_id;
        this.strtPlaceLatitude = strtPlaceLatitude;
        this.strtPlacelongitude = strtPlacelongitude;
        this.endPlaceLatitude = endPlaceLatitude;
        this.endPlacelongitude = endPlacelongitude;
        this.startPlaceAddress = startPlaceAddress;
        this.endPlaceAddress = endPlaceAddress;
        this.startDateTime = startDateTime;
        this.EndDateTime = EndDateTime;
        this.resrvation_status = resrvation_status;
        this.paymentType_id = paymentType_id;
        this.countryId = countryId;
        this.ReservationTypeId = ReservationTypeId;
    }
}
