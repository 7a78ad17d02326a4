/*
 * Wraps a SQLite file with five tables. Info and profile each keep a single row pinned to id 1, so
 * their update methods overwrite instead of adding. A trip row is written at start and overwritten
 * at end, while coordinate rows only accumulate. Every public method opens the database, does one
 * operation and closes it, so no connection is held between calls. Readers return defaults or null
 * when their table is empty.
 */
package com.talnevex.client.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnevex.client.Model.Info;
import com.talnevex.client.Model.Profile;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.Model.Trip;
import com.talnevex.client.Model.TripCoordinates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's local data: the one Info row and the one profile row (id 1), the trips with their
 * coordinates, and the reservations. Dates are stored as milliseconds.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on an existing file; onCreate
     * runs only when the file is new.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "client.db";
    private static final String TABLE_INFO = "info";
    private static final String TABLE_PROFILE = "profile";
    private static final String TABLE_TRIPS = "trips";
    private static final String TABLE_TRIP_COORDINATES = "trip_coordinates";
    private static final String TABLE_RESERVATIONS = "reservations";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getInfo reads by index, with id at 0, name at 1 and km_cost at 6.
        db.execSQL("CREATE TABLE " + TABLE_INFO + " (id INTEGER PRIMARY KEY, name TEXT, code TEXT, number TEXT, lang TEXT, open_door_price REAL, km_cost REAL)");
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, number TEXT, email TEXT, password TEXT)");
        // Times go into INTEGER columns as epoch milliseconds; getAllTrips reads columns 0 to 9 in
        // this exact order.
        db.execSQL("CREATE TABLE " + TABLE_TRIPS + " (id INTEGER PRIMARY KEY, driver_id INTEGER, start_time INTEGER, end_time INTEGER, distance REAL, cost REAL,"
                + " last_promotion INTEGER, substracted_credit INTEGER, current_promotion INTEGER, payable_cash REAL)");
        // With no primary key, save's replace never meets a conflict, so every coordinate becomes
        // a new row; a trip's rows share its trip_id.
        db.execSQL("CREATE TABLE " + TABLE_TRIP_COORDINATES + " (trip_id INTEGER, latitude REAL, longitude REAL, time INTEGER)");
        // Here start_time and end_time are TEXT holding the model's strings, unlike the
        // millisecond columns of trips.
        db.execSQL("CREATE TABLE " + TABLE_RESERVATIONS + " (id INTEGER PRIMARY KEY, start_latitude REAL, start_longitude REAL, end_latitude REAL, end_longitude REAL,"
                + " start_address TEXT, end_address TEXT, start_time TEXT, end_time TEXT, status INTEGER, payment_type_id INTEGER, country_id INTEGER, reservation_type_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there is only version 1
    }

    /**
     * Inserts the row, replacing the one with the same id.
     */
    private void save(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // On an id conflict the old row is deleted and the new one inserted, so any column missing
        // from values becomes NULL instead of keeping its old value.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Before anything is stored: language "en" and empty strings.
     */
    public Info getInfo() {
        Info info = new Info();
        info.setLang("en");
        SQLiteDatabase db = getReadableDatabase();
        // Selects every column in table order; only the first row is used, which is the id 1 row
        // written by updateInfo.
        Cursor cursor = db.query(TABLE_INFO, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            info.setName(cursor.getString(1));
            info.set_code(cursor.getString(2));
            info.setNumber(cursor.getString(3));
            info.setLang(cursor.getString(4));
            info.set_openDoorPrice(cursor.getDouble(5));
            info.set_kiloMeterCost(cursor.getDouble(6));
        }
        cursor.close();
        db.close();
        return info;
    }

    public void updateInfo(Info info) {
        ContentValues values = new ContentValues();
        // The fixed id 1 makes every call replace the same single row.
        values.put("id", 1);
        values.put("name", info.getName());
        values.put("code", info.get_code());
        values.put("number", info.getNumber());
        values.put("lang", info.getLang());
        values.put("open_door_price", info.get_openDoorPrice());
        values.put("km_cost", info.get_kiloMeterCost());
        save(TABLE_INFO, values);
    }

    /**
     * Empties the name, number and code, here and in the stored row; the language stays.
     */
    public void clearInfo(Info info) {
        info.setName("");
        info.setNumber("");
        info.set_code("");
        // Writes every field of info, so the language and both prices are stored as the object
        // holds them now.
        updateInfo(info);
    }

    /**
     * Clears the account's data; the language stays.
     */
    public void logout() {
        // The current row is read first, so clearInfo writes its language and prices back
        // unchanged.
        clearInfo(getInfo());
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row of the table.
        db.delete(TABLE_PROFILE, null, null);
        db.delete(TABLE_TRIPS, null, null);
        db.delete(TABLE_TRIP_COORDINATES, null, null);
        db.delete(TABLE_RESERVATIONS, null, null);
        db.close();
    }

    /**
     * Empty strings when no profile is stored.
     */
    public Profile getProfile() {
        Profile profile = new Profile("", "", "", "", "");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PROFILE, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // Indices 1 to 5 skip id and follow the CREATE order: first name, last name, number,
            // email, password.
            profile = new Profile(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
        }
        cursor.close();
        db.close();
        return profile;
    }

    public void updateProfile(Profile profile) {
        ContentValues values = new ContentValues();
        // The same single-row rule as updateInfo.
        values.put("id", 1);
        values.put("first_name", profile.firstName);
        values.put("last_name", profile.lastName);
        values.put("number", profile.number);
        values.put("email", profile.email);
        values.put("password", profile.password);
        save(TABLE_PROFILE, values);
    }

    public void addTripCoordinates(TripCoordinates coordinates) {
        ContentValues values = new ContentValues();
        values.put("trip_id", coordinates.fkTripId);
        values.put("latitude", coordinates.getLatitude());
        values.put("longitude", coordinates.getLongitude());
        // The time is stored as milliseconds; fkTripId ties the row to a trips id.
        values.put("time", coordinates.time.getTime());
        save(TABLE_TRIP_COORDINATES, values);
    }

    /**
     * Shared by startTrip and endTrip, so both writes key the row by trip.id and carry the same
     * driver and start time.
     */
    private ContentValues tripStartValues(Trip trip) {
        ContentValues values = new ContentValues();
        values.put("id", trip.id);
        values.put("driver_id", trip.driverId);
        values.put("start_time", trip.startTime.getTime());
        return values;
    }

    /**
     * Stores only the start: the other fields still hold the previous trip's values.
     */
    public void startTrip(Trip trip) {
        // The replace drops the old row, so end_time, distance, cost and the promotion columns
        // stay NULL until endTrip. getAllTrips reads that NULL end time as a trip still running.
        save(TABLE_TRIPS, tripStartValues(trip));
    }

    public void endTrip(Trip trip) {
        // Starts from the same three columns, so the final replace keeps id, driver and start
        // time.
        ContentValues values = tripStartValues(trip);
        values.put("end_time", trip.endTime.getTime());
        values.put("distance", trip.distance);
        values.put("cost", trip.cost);
        values.put("last_promotion", trip.LastPromotion);
        values.put("substracted_credit", trip.substractedCredit);
        values.put("current_promotion", trip.CurrentPromotion);
        values.put("payable_cash", trip.payableCash);
        save(TABLE_TRIPS, values);
    }

    /**
     * Newest first; null when there are none. A trip not ended yet has a null endTime.
     */
    public List<Trip> getAllTrips() {
        List<Trip> trips = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the millisecond start_time puts the newest trip first.
        Cursor cursor = db.query(TABLE_TRIPS, null, null, null, null, null, "start_time DESC");
        while (cursor.moveToNext()) {
            Trip trip = new Trip();
            trip.id = cursor.getInt(0);
            trip.driverId = cursor.getInt(1);
            trip.startTime = new Date(cursor.getLong(2));
            // isNull keeps an unended trip's endTime null, instead of a Date built from an empty
            // column.
            trip.endTime = cursor.isNull(3) ? null : new Date(cursor.getLong(3));
            trip.distance = cursor.getDouble(4);
            trip.cost = cursor.getDouble(5);
            trip.LastPromotion = cursor.getInt(6);
            trip.substractedCredit = cursor.getInt(7);
            trip.CurrentPromotion = cursor.getInt(8);
            trip.payableCash = cursor.getDouble(9);
            trips.add(trip);
        }
        cursor.close();
        db.close();
        // Returns null, not an empty list, so callers must check for null, as HistoryActivity
        // does.
        return trips.isEmpty() ? null : trips;
    }

    public void addReservationData(ReservationModel reservation) {
        ContentValues values = new ContentValues();
        values.put("id", reservation.reservation_id);
        values.put("start_latitude", reservation.strtPlaceLatitude);
        values.put("start_longitude", reservation.strtPlacelongitude);
        values.put("end_latitude", reservation.endPlaceLatitude);
        values.put("end_longitude", reservation.endPlacelongitude);
        values.put("start_address", reservation.startPlaceAddress);
        values.put("end_address", reservation.endPlaceAddress);
        values.put("start_time", reservation.startDateTime);
        values.put("end_time", reservation.EndDateTime);
        values.put("status", reservation.resrvation_status);
        values.put("payment_type_id", reservation.paymentType_id);
        values.put("country_id", reservation.countryId);
        values.put("reservation_type_id", reservation.ReservationTypeId);
        save(TABLE_RESERVATIONS, values);
    }

    /**
     * Changes only the status; an id that matches no row changes nothing.
     */
    public void updateReservation(int reservationId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase db = getWritableDatabase();
        // The id is passed as a bound argument, not pasted into the where clause.
        db.update(TABLE_RESERVATIONS, values, "id = ?", new String[]{String.valueOf(reservationId)});
        db.close();
    }

    /**
     * Null when there are none.
     */
    public List<ReservationModel> getAllReservations() {
        List<ReservationModel> reservations = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_RESERVATIONS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Indices follow the CREATE order, and the model constructor takes them in that same
            // order.
            reservations.add(new ReservationModel(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12)));
        }
        cursor.close();
        db.close();
        // The same null-for-empty rule as getAllTrips; with no ORDER BY, the row order is not
        // fixed.
        return reservations.isEmpty() ? null : reservations;
    }
}
