/*
 * Turns JSON text into lists of Car, PaymentType and ReservatioinType objects with org.json. Each
 * method is static and works on its own. A missing key or wrong type on any element discards
 * everything parsed so far, and the method returns null instead of a partial list.
 */
package com.talnevex.client.Helpers.JsonHelper;

import com.talnevex.client.Model.Car;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservatioinType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Expects an object holding an items array. Returns null when items is absent or when parsing
     * throws, which includes a null argument, and an empty list when items is empty.
     */
    public static List<Car> getCarsFromString(String cars) {
        List<Car> list = null;
        try {


            JSONObject obj = new JSONObject(cars.toString());

            if (obj != null && obj.has("items")) {
                list = new ArrayList<>();
                JSONArray carsdata = obj.getJSONArray("items");

                for (int i = 0; i < carsdata.length(); i++) {
                    Car carObj = new Car();

                    // Lat and Lng are each read twice, once into the coordinates object and once
                    // into the lattitude and longitude fields, so both pairs hold the same values.
                    carObj.coordinates.setLatitude(carsdata.getJSONObject(i).getDouble("Lat"));
                    carObj.coordinates.setLongitude(carsdata.getJSONObject(i).getDouble("Lng"));
                    carObj.id = carsdata.getJSONObject(i).getInt("Id");
                    carObj.name = carsdata.getJSONObject(i).getString("Name");
                    carObj.phoneNumber = carsdata.getJSONObject(i).getString("PhoneNumber");
                    carObj.hasImage = carsdata.getJSONObject(i).getBoolean("HasImage");

                    carObj.lattitude = carsdata.getJSONObject(i).getDouble("Lat");
                    carObj.longitude = carsdata.getJSONObject(i).getDouble("Lng");

                    carObj.carModel = carsdata.getJSONObject(i).getString("CarModel");
                    carObj.carPlateNumber = carsdata.getJSONObject(i).getString("CarPlateNumber");
                    list.add(carObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Expects a top-level array of objects with Id, EnglishName and ArabicName. The exception is
     * dropped without logging, so a null result is the only sign of bad input.
     */
    public static List<PaymentType> getPaymentTypesFromJSON(String StrJsonArr) {
        List<PaymentType> mpaymentList = new ArrayList<>();
        try {
            JSONArray payJsonArrStr = new JSONArray(StrJsonArr);
            for (int i = 0; i < payJsonArrStr.length(); i++) {
                JSONObject paymentJsonObj = payJsonArrStr.getJSONObject(i);
                PaymentType mpaymentObj = new PaymentType();
                mpaymentObj.Payment_typId = paymentJsonObj.getInt("Id");
                mpaymentObj.Payment_typeName_En = paymentJsonObj.getString("EnglishName");
                mpaymentObj.Payment_typeName_Ar = paymentJsonObj.getString("ArabicName");
                mpaymentList.add(mpaymentObj);
            }

        } catch (Exception e) {
            mpaymentList = null;
        }
        return mpaymentList;
    }

    /**
     * Follows the same input shape and failure rule as getPaymentTypesFromJSON, mapped onto the
     * ReservatioinType fields.
     */
    public static List<ReservatioinType> getReserVationTypesFromJSON(String StrJsonArr) {
        List<ReservatioinType> mReservatioinTypeList = new ArrayList<>();
        try {
            JSONArray ResJsonArrStr = new JSONArray(StrJsonArr);
            for (int i = 0; i < ResJsonArrStr.length(); i++) {
                JSONObject reservatioinJsonObj = ResJsonArrStr.getJSONObject(i);
                ReservatioinType mReservatioinTypeObj = new ReservatioinType();
                mReservatioinTypeObj.ReservatioinTypeId = reservatioinJsonObj.getInt("Id");
                mReservatioinTypeObj.ReservatioinTypeName_En = reservatioinJsonObj.getString("EnglishName");
                mReservatioinTypeObj.ReservatioinTypeName_Ar = reservatioinJsonObj.getString("ArabicName");
                mReservatioinTypeList.add(mReservatioinTypeObj);
            }

        } catch (Exception e) {
            mReservatioinTypeList = null;
        }
        return mReservatioinTypeList;
    }

}
