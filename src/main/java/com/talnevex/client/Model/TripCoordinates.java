/*
 * Coordinates plus a Date and the id of the trip the point belongs to.
 */
package com.talnevex.client.Model;

import java.util.Date;

public class TripCoordinates extends Coordinates
{
	public Date time;
	public int fkTripId;
}
