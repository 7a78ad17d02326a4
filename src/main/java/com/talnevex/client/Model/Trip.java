/*
 * Plain data row for one past trip. HistoryAdapter reads its times, distance, cost and
 * payableCash, and shows a null endTime as blank.
 */
package com.talnevex.client.Model;

import java.util.Date;

public class Trip {
    public int id;
    public int driverId;
    public Date startTime;
    public Date endTime;
    public double distance;
    public double cost;
    public int LastPromotion;
    public int substractedCredit;
    public int CurrentPromotion;
    public double payableCash;
}
