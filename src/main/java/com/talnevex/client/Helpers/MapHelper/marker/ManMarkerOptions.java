/*
 * Marker for the user's own position, with the man drawable and a fixed title.
 */
package com.talnevex.client.Helpers.MapHelper.marker;

import com.talnevex.client.R;

public class ManMarkerOptions extends BaseMarkerOptions
{
    /**
     * Every instance shares this identifier of -1. Car markers instead take an id from the caller.
     */
    public final static Integer uniqueMarkerIdentifier = -1;
    public ManMarkerOptions(double latitude,double longitude)
	{
		super(
                uniqueMarkerIdentifier,
                latitude,
                longitude, R.drawable.man,"Your are here");
	}
}
