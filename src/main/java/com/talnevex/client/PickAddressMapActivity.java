/*
 * Lets the user pick a place by moving a map under a marker image, then returns the map centre's
 * coordinates and address to the calling activity. onCreate wires the done button and then sets up
 * the map, which starts at coordinates passed in the intent extras or else at the first GPS fix.
 * From then on a camera-change listener keeps latitude, longitude and address in step with the
 * camera target. It geocodes each position and writes the result into the address button on the UI
 * thread. The done button reads those shared fields, and onDestroy stops any GPS listening still
 * running.
 */
package com.talnevex.client;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.GoogleServiceHelper.Utiliti;
import com.talnevex.client.Helpers.GpsHelper.GPSHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.LocationAddressHelper.LocationAddressHelper;

public class PickAddressMapActivity extends ActionBarActivity {

    GoogleMap mMap;
    /**
     * These stay null until set from the intent extras, a GPS fix or a camera move; the done
     * button treats null as nothing picked.
     */
    Double latitude;
    Double longitude;
    /**
     * Holds the geocoded text for the current position; it stays null until a lookup runs, and a
     * lookup that returns null also blocks returning a result.
     */
    String address;
    FragmentManager theFragmentManager = null;
    ImageView mMarker;

    Button btn_AddressDone;

    Button AddressLocation;

    GPSHelper mGpsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageHelper.init_Language(this, false);
        setContentView(R.layout.activity_pick_address_map);

        theFragmentManager = getSupportFragmentManager();
        mMarker = (ImageView) findViewById(R.id.mMarker);
        AddressLocation = (Button) findViewById(R.id.AddressLocation);
        btn_AddressDone = (Button) findViewById(R.id.btn_AddressDone);
        btn_AddressDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return the picked location and address
                if (address != null && latitude != null && longitude != null) {
                    // The coordinates go back under the keys pickedlatitude and pickedlongitude.
                    // The address goes back as the text currently shown on the address button, not
                    // as the address field.
                    Bundle b = new Bundle();
                    b.putDouble("pickedlatitude", latitude);
                    b.putDouble("pickedlongitude", longitude);
                    b.putString("resultAddress", AddressLocation.getText().toString());
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(b);
                    Log.v("latitude", latitude + "");
                    Log.v("logitude", longitude + "");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // Without a full pick, the caller gets RESULT_CANCELED with an empty intent
                    // after a short toast.
                    Toast.makeText(PickAddressMapActivity.this, getString(R.string.canot_fetch_address), Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();

                }
            }
        });
        setUpMapAndgetCurrentLocation();
    }

    private void setUpMapAndgetCurrentLocation() {

        // Maps availability is checked before Play services. When either is missing, only its
        // install dialog is shown and the map is never set up, so none of the code below that
        // touches mMap runs.
        if (!Utiliti.isGoogleMapsInstalled(this)) {
            Utiliti.showInstallGoogleMapsDialog(this);
        } else if (!Utiliti.isGooglePlayServiceInstalled(this)) {
            Utiliti.showInstallGooglePlayServiceDialog(this);
        } else {
            // The map is fetched from the pickMap fragment only once and then reused.
            if (mMap == null) {
                mMap = ((SupportMapFragment) theFragmentManager.findFragmentById(R.id.pickMap)).getMap();
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }
            // go to the coordinates passed in if there are any,
            // else get current location
            Bundle b = getIntent().getExtras();
            // PlaceKey picks which pair of extras to read: the s-prefixed keys for the
            // start-address request code, and the e-prefixed keys otherwise. Bundle.getDouble
            // returns 0.0 for a missing key.
            if (b.getInt("PlaceKey") == AppConfig.REQUIST_START_ADDRES_CODE) // source
            {
                longitude = b.getDouble("slongitude");
                latitude = b.getDouble("slatitude");
            } else {
                longitude = b.getDouble("elongitude");
                latitude = b.getDouble("elatitude");
            }

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    // A zero coordinate counts as nothing passed in. For example, with no
                    // elatitude extra, latitude is 0.0 and the screen falls back to GPS, while a
                    // pair such as (24.7, 46.7) moves the map there directly.
                    if (longitude != 0 && latitude != 0) {
                        goToAddress(latitude, longitude);
                    } else
                        getLocationAndAddress();
                }
            };
            // run() is called directly, so this work happens synchronously on the calling thread
            // and no new thread is started.
            run.run();
        }
    }


    private void goToAddress(Double mlatitude, Double mLogitude) {

        mMarker.setVisibility(View.VISIBLE);
        // Animates to the given point at zoom level 12. The marker image is made visible only once
        // there is a position to show.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mlatitude, mLogitude), 12));
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // get latitude and longitude
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;
                // The geocoding lookup runs inside the camera callback, and only the label update
                // is posted through runOnUiThread. Every camera move overwrites the shared fields
                // that the done button reads.
                address = LocationAddressHelper.getLocationAddress(PickAddressMapActivity.this, cameraPosition.target.latitude, cameraPosition.target.longitude);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address == null) {
                            AddressLocation.setText(getString(R.string.cannot_fetch_address));
                        } else {
                            AddressLocation.setText(address);

                        }
                    }
                });
            }

        });
    }

    /**
     * Starts GPS listening and handles only the first fix. The listener stops GPS at once,
     * attaches the same camera-tracking listener as goToAddress and animates to the fix. It also
     * fills the fields and the label right away.
     */
    public void getLocationAndAddress() {
        mGpsHelper = new GPSHelper(this);
        mGpsHelper.setOnLocationChangedListener(new GPSHelper.OnLocationChangedListner() {

            @Override
            public void OnLocationChanged(Location location) {
                mGpsHelper.stopListen();
                // If the map was never set up, the fix is dropped after listening stops and the
                // fields stay null.
                if (mMap != null) {
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            latitude = cameraPosition.target.latitude;
                            longitude = cameraPosition.target.longitude;
                            address = LocationAddressHelper.getLocationAddress(PickAddressMapActivity.this, cameraPosition.target.latitude, cameraPosition.target.longitude);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (address == null) {
                                        AddressLocation.setText(getString(R.string.cannot_fetch_address));
                                    } else {
                                        AddressLocation.setText(address);

                                    }
                                }
                            });
                        }


                    });
                    mMarker.setVisibility(View.VISIBLE);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
                    // The fields are set from the fix directly instead of waiting for a camera
                    // callback, so the done button works as soon as this runs.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    address = LocationAddressHelper.getLocationAddress(PickAddressMapActivity.this, location.getLatitude(), location.getLongitude());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (address == null) {
                                AddressLocation.setText(getString(R.string.cannot_fetch_address));
                            } else {
                                AddressLocation.setText(address);

                            }
                        }
                    });
                }
            }
        });


        mGpsHelper.startGpsListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no fix may have come yet, and the listener would outlive the screen
        if (mGpsHelper != null)
            mGpsHelper.stopListen();
    }

}
