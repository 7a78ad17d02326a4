/*
 * Holds the position, label, icon and drag flag of one map marker, together with a Google Maps
 * MarkerOptions built from them and an identifier chosen by the caller. The constructor builds the
 * options once, with dragging off. The two setters change both the field and the held options.
 * get() returns that same instance rather than a copy, so changes made through the setters show up
 * in what it returns.
 */
package com.talnevex.client.Helpers.MapHelper.marker;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class BaseMarkerOptions
{
	protected double latitude;
	protected double longitude;
	protected boolean isDraggable;
    protected String label;
    protected int iconDrawableId;
	
	protected Integer uniqueMarkerIdentifier;
	/**
	 * Built in the constructor and changed in place by the setters. fromResource turns
	 * iconDrawableId into the marker image, so the id must name a drawable resource.
	 */
	protected MarkerOptions markerOptions; 

    public BaseMarkerOptions(Integer uniqueMarkerIdentifier,double latitude,double longitude,int iconDrawableId,String label)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isDraggable = false;
        this.label = label;
        this.iconDrawableId = iconDrawableId;
        this.uniqueMarkerIdentifier = uniqueMarkerIdentifier;
        // Dragging always starts disabled. setIsDraggable is the only way to turn it on.
        markerOptions = new MarkerOptions()
                .position(new LatLng(this.latitude,this.longitude))
                .title(this.label)
                .draggable(this.isDraggable)
                .icon(BitmapDescriptorFactory.fromResource(this.iconDrawableId));
    }
	
	public void setIsDraggable(boolean draggable)
	{
		this.isDraggable = draggable;
		markerOptions.draggable(this.isDraggable);		
	}
	
	public void setLabel(String label)
	{
		this.label = label;
		markerOptions.title(this.label);
	}
	
	public MarkerOptions get()
	{
		return this.markerOptions;
	}

	/**
	 * The value is a boxed Integer, so it is null if the caller passed null.
	 */
	public Integer getUniqueMarkerIdentifier()
	{
		return this.uniqueMarkerIdentifier;
	}
}
