/*
 * Marker for a driver's car at the given point, with the car drawable and a fixed English title.
 * The caller supplies the identifier, so different cars can be told apart.
 */
package com.talnevex.client.Helpers.MapHelper.marker;

import com.talnevex.client.R;

public class CarMarkerOptions extends BaseMarkerOptions
{
	public CarMarkerOptions(Integer uniqueMarkerIdentifier,double latitude,double longitude)
	{
		super(uniqueMarkerIdentifier,latitude,longitude, R.drawable.car,"Driver is Here");
	}
}
