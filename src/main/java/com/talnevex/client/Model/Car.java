/*
 * Data holder for a driver's car, with getCarsFromJson turning a server reply into a list of cars.
 * The position is stored twice, in coordinates and in lattitude/longitude, and both constructors
 * and the parser fill both copies. driverPhoto, lineOptions and the estimate strings are not set
 * here and stay null until other code assigns them.
 */
package com.talnevex.client.Model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car
{
	public int id;
    public Bitmap driverPhoto;
	public String name;
	public String carModel;
	public String estimatedTime_Ar;
	public String estimatedTime_En;
	public String estimatedDistance_Ar;
	public String estimatedDistance_En;
	public PolylineOptions lineOptions;
	public Coordinates coordinates;
	public boolean hasImage;
	public String phoneNumber;
	public double lattitude;
	public double longitude;
	public String carPlateNumber;
	/**
	 * coordinates is created empty so the parser can call its setters directly.
	 */
	public Car()
	{
		coordinates = new Coordinates();	
	}

	public Car(int id, String name, String phoneNumber, boolean hasImage, String carModel, String carPlateNumber, double lattitude, double longitude)
	{
		this.id = id;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.hasImage = hasImage;
		this.carModel = carModel;
		this.carPlateNumber = carPlateNumber;
		this.lattitude = lattitude;
		this.longitude = longitude;
		coordinates = new Coordinates(lattitude,longitude);	
	}

	/**
	 * Returns null, not an empty list, when obj is null, when it lacks "items", or when any item
	 * is missing a key or has the wrong type. A single bad item therefore discards the whole list.
	 * Each item needs Lat, Lng, Id, Name, PhoneNumber, HasImage, CarModel and CarPlateNumber.
	 */
	public static List<Car> getCarsFromJson(JSONObject obj)
	{
		List<Car> list = null;
		try
		{
			if(obj == null || !obj.has("items"))
			{
				list = null;
			}
			else
			{
				list = new ArrayList<Car>();
				JSONArray carsData = obj.getJSONArray("items");
				for(int i = 0;i < carsData.length();i++)
				{
					Car carObj = new Car();
					carObj.coordinates.setLatitude(carsData.getJSONObject(i).getDouble("Lat"));
					carObj.coordinates.setLongitude(carsData.getJSONObject(i).getDouble("Lng"));
					carObj.id = carsData.getJSONObject(i).getInt("Id");
					carObj.name = carsData.getJSONObject(i).getString("Name");
					carObj.phoneNumber = carsData.getJSONObject(i).getString("PhoneNumber");
					carObj.hasImage  = carsData.getJSONObject(i).getBoolean("HasImage");
					carObj.lattitude = carsData.getJSONObject(i).getDouble("Lat");
					carObj.longitude = carsData.getJSONObject(i).getDouble("Lng");
					carObj.carModel = carsData.getJSONObject(i).getString("CarModel");
					carObj.carPlateNumber = carsData.getJSONObject(i).getString("CarPlateNumber");
					list.add(carObj);
				}
			}			
		}catch(JSONException ex)
		{
			ex.printStackTrace();
			list = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			list = null;
		}
		return list;
	}
}
