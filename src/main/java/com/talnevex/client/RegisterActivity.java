/*
 * Collects registration details, validates them, registers the account with the server and then
 * moves on to ConfirmActivity. setupControllers binds the views and fills the country spinner.
 * Each country selection then refills the city spinner and the dialling-code label. Pressing
 * register builds a RegisterViewModel from the trimmed inputs and validates it. dooRegister then
 * queues a Volley POST whose reply comes back to this activity's onResponse or onErrorResponse. On
 * success, or on server code "6", the adjusted number is written to the local Info record before
 * ConfirmActivity starts as a fresh task. DoRegister holds the same reply handling for a JSON post
 * through DoPost.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.ConfirmAlertDialog;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.Keyboard.KeyboardHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.City;
import com.talnevex.client.Model.Country;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;
import com.talnevex.client.ViewModels.RegisterViewModel;
import com.talnevex.client.ViewModels.ValidationResult;
import com.talnevex.client.Views.MySwitch;
import com.talnevex.client.adapter.CityAdapter;
import com.talnevex.client.adapter.CountryAdapter;
import com.talnevex.client.volley.AppController;
import com.talnevex.client.volley.ConnectionVolley;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own Volley listener, switch listener, spinner listener and click
 * listener. All clicks go through the single onClick, which dispatches by view id.
 */
public class RegisterActivity extends Activity implements Response.Listener, Response.ErrorListener, View.OnClickListener, MySwitch.OnChangeAttemptListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    EditText txtFirstName, txtLastName, txtEmail, txtMobile, txtPassword;
    Button btnRegister;
    DatabaseHandler db;
    /**
     * Replaced on every register press and read later by dooRegister, onResponse and the confirm
     * dialog. A reply is therefore handled with whatever the latest submitted form held.
     */
    RegisterViewModel mRgisterViewModel;
    MySwitch swipToLogin;
    TextView tvCountryCode, tvOurTerms;
    /**
     * Loaded in onCreate; the response handlers ignore it and read a fresh Info from db before
     * updating.
     */
    Info info = null;

    Spinner spCountries;
    Spinner spCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(getApplicationContext());
        info = db.getInfo();
        LanguageHelper.init_Language(RegisterActivity.this, false);

        setContentView(R.layout.activity_register);

        setupControllers();
    }

    @Override
    public void onChangeAttempted(boolean isChecked) {
        Log.d("jdoe", "onChangeAttemped(checked = " + isChecked + ")");

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("jdoe", "onChechedChanged(checked = " + isChecked + ")");

        // Only a change to unchecked navigates. The flags start loginAcitivity in a new task and
        // clear this one, so Back does not return to the form.
        if (!isChecked) {
            Intent i = new Intent(getApplicationContext(), loginAcitivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupControllers() {
        swipToLogin = (MySwitch) findViewById(R.id.swipToLogin);
        // The switch starts checked, so moving it to unchecked is what triggers the switch to the
        // login screen.
        swipToLogin.setChecked(true);
        swipToLogin.disableClick();
        swipToLogin.setOnCheckedChangeListener(this);

        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtEmail = (EditText) findViewById(R.id.txtEmailAddress);
        txtMobile = (EditText) findViewById(R.id.txtMobileNumber);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        tvOurTerms = (TextView) findViewById(R.id.tvOurTerms);
        tvOurTerms.setOnClickListener(this);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        spCountries = (Spinner) findViewById(R.id.spCountries);
        spCities = (Spinner) findViewById(R.id.spCities);
        CountryAdapter mCountryAdapter = new CountryAdapter(this, CountryHelper.getCountries(this));
        spCountries.setAdapter(mCountryAdapter);
        spCountries.setSelection(mCountryAdapter.getCount());

        // A Spinner reports its initial selection once it is laid out. The code label and city
        // list are therefore filled without any user action.
        spCountries.setOnItemSelectedListener(this);


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the selected Country from the spinner rather than the position argument; both
        // refer to the same item.
        tvCountryCode.setText(((Country) spCountries.getSelectedItem()).code);
        // A new CityAdapter is built for each country, so changing the country resets the city
        // choice to the new list.
        spCities.setAdapter(new CityAdapter(this, ((Country) spCountries.getSelectedItem()).id));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void dooRegister() {
        // Sent as form fields, so every value is a string. The ids and version numbers go through
        // Integer.toString.
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("FirstName", mRgisterViewModel.firstName);
        parms.put("LastName", mRgisterViewModel.lastName);
        parms.put("Email", mRgisterViewModel.email);
        // The raw number is combined with the selected country by CountryHelper. The same adjusted
        // value is later stored in Info, so the saved number matches what the server received.
        parms.put("Number", CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));
        parms.put("Password", mRgisterViewModel.password);
        parms.put("CountryId", Integer.toString(mRgisterViewModel.country.id));
        parms.put("MobileTypeId", Integer.toString(AppConfig.ANDROID_APP_ID));
        parms.put("CityId", Integer.toString(mRgisterViewModel.city.id));
        parms.put("OSVersion", Build.VERSION.RELEASE);
        parms.put("AppVersion", Integer.toString(AppConfig.getAppVersionCode(this)));


        // Passing this twice routes success to onResponse and failure to onErrorResponse on this
        // activity.
        ConnectionVolley connectionVolley = new ConnectionVolley(this, Request.Method.POST,
                AppConfig.REGISTER_URL, this, this, parms, true);
        AppController.getInstance().addToRequestQueue(connectionVolley, "");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure shows couldnt_connect. There is no retry, and the form stays as
        // entered.
        new SimpleAlertDialog(RegisterActivity.this, getString(R.string.couldnt_connect), "").show();
    }

    @Override
    public void onResponse(Object response) {
        Log.e("result", response.toString());

        try {
            // The reply is parsed from its string form. Malformed JSON or a missing "Success"
            // field is caught below and shown as couldnt_connect.
            JSONObject result = new JSONObject(response.toString());


            boolean success = result.getBoolean("Success");
            if (success) {
                // A fresh Info is read so that only the name and number change. The code is
                // cleared before ConfirmActivity opens.
                Info info = db.getInfo();
                info.setName(mRgisterViewModel.firstName + " " + mRgisterViewModel.lastName);
                info.setNumber(CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));

                // Saved under "password" because PromotionActivity reads this key together with
                // the Info number to renew an expired access token.
                SharedPrefHelper.setSharedString(this, "password", mRgisterViewModel.password);
                info.set_code("");
                db.updateInfo(info);
                Intent intent = new Intent(getApplicationContext(),
                        ConfirmActivity.class);
                // Starting ConfirmActivity in a cleared task, then calling finish, removes the
                // registration form from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else {
                // Code "6" is compared as text and asks the user to confirm instead. Accepting
                // stores only the adjusted number and clears the code. The name and password are
                // left untouched before ConfirmActivity opens.
                if (result.getString("Code").equalsIgnoreCase("6")) {
                    ConfirmAlertDialog c = new ConfirmAlertDialog(RegisterActivity.this, getString(R.string.want_to_confirm), "");

                    c.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Info info = db.getInfo();
                            info.setNumber(CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));
                            info.set_code("");
                            db.updateInfo(info);
                            Intent i = new Intent(RegisterActivity.this, ConfirmActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    });
                    c.show();
                } else {
                    // Code "7" gets a fixed email_exist message. Any other failure code shows the
                    // server's own "Message" text, and a missing "Message" falls into the catch.
                    if (result.getString("Code").equalsIgnoreCase("7")) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.email_exist), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            new SimpleAlertDialog(RegisterActivity.this, getString(R.string.couldnt_connect), "").show();
        }
    }

    private void doRegister() {
        // A new model is built for each submit, so no value from an earlier attempt carries over.
        mRgisterViewModel = new RegisterViewModel(this);
        mRgisterViewModel.firstName = txtFirstName.getText().toString().trim();
        mRgisterViewModel.lastName = txtLastName.getText().toString().trim();
        mRgisterViewModel.email = txtEmail.getText().toString().trim();
        mRgisterViewModel.password = txtPassword.getText().toString().trim();
        mRgisterViewModel.number = txtMobile.getText().toString().trim();
        mRgisterViewModel.country = (Country) spCountries.getSelectedItem();
        // Both spinner selections are cast directly. Validate decides whether the collected values
        // are acceptable before anything is sent.
        mRgisterViewModel.city = (City) spCities.getSelectedItem();
        ValidationResult result = mRgisterViewModel.Validate();

        if (result.success) {
            // The keyboard is hidden only when validation passes. A failed validation shows the
            // model's error message in a toast and sends nothing.
            KeyboardHelper.Hide(getApplicationContext(), this);
            dooRegister();

        } else {
            Toast.makeText(this, result.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void startOurTermsActivity() {
        // Opened on top of this activity without clearing flags, so returning from the terms keeps
        // the filled-in form.
        Intent i = new Intent(this, AcceptTermsActivity.class);
        startActivity(i);
        Log.v("ourterms", "ourterms ok");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnRegister:

                doRegister();
                break;
            case R.id.tvOurTerms:
                startOurTermsActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the same registration fields as JSON through DoPost with no access token. Its
     * onPostExecute handles a 200 reply exactly as onResponse does.
     */
    public class DoRegister extends AsyncTask<String, Integer, HttpRespones> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(RegisterActivity.this, getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params) {

            JSONObject object = new JSONObject();
            HttpRespones respones;
            try {

                // Only FirstName is URI-encoded; for example, "Ana Li" is sent as "Ana%20Li". The
                // other strings go as typed, and the ids stay numeric in the JSON.
                object.put("FirstName", Uri.encode(mRgisterViewModel.firstName));
                object.put("LastName", mRgisterViewModel.lastName);
                object.put("Email", mRgisterViewModel.email);
                object.put("Number", CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));
                object.put("Password", mRgisterViewModel.password);
                object.put("CountryId", mRgisterViewModel.country.id);
                object.put("MobileTypeId", AppConfig.ANDROID_APP_ID);
                object.put("CityId", mRgisterViewModel.city.id);
                object.put("OSVersion", Build.VERSION.RELEASE);
                object.put("AppVersion", AppConfig.getAppVersionCode(RegisterActivity.this));


                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.REGISTER_URL);
                request.setObject(object);

                // Sent without authorization, with "NoToken" in place of a stored token.
                respones = new DoPost().DoPost(request, false, "NoToken");

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception becomes a synthetic reply with status 500, which the default
                // branch shows as couldnt_connect.
                respones = new HttpRespones("Error", HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            return respones;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {
            dialog.cancel();
            try {

                Log.v("register_response", httpRespones.result);


                // Only status 200 reaches the Success and Code handling. Every other status shows
                // couldnt_connect.
                switch (httpRespones.responseCode) {
                    case HttpURLConnection.HTTP_OK:

                        JSONObject result = new JSONObject(httpRespones.result);

                        boolean success = result.getBoolean("Success");
                        if (success) {
                            Info info = db.getInfo();
                            info.setName(mRgisterViewModel.firstName + " " + mRgisterViewModel.lastName);
                            info.setNumber(CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));

                            SharedPrefHelper.setSharedString(RegisterActivity.this, "password", mRgisterViewModel.password);
                            info.set_code("");
                            db.updateInfo(info);
                            Intent intent = new Intent(getApplicationContext(),
                                    ConfirmActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else {
                            if (result.getString("Code").equalsIgnoreCase("6")) {
                                ConfirmAlertDialog c = new ConfirmAlertDialog(RegisterActivity.this, getString(R.string.want_to_confirm), "");

                                c.setOnButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Info info = db.getInfo();
                                        info.setNumber(CountryHelper.getAdjustedNumber(mRgisterViewModel.country, mRgisterViewModel.number));
                                        info.set_code("");
                                        db.updateInfo(info);
                                        Intent i = new Intent(RegisterActivity.this, ConfirmActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                c.show();
                            } else {
                                if (result.getString("Code").equalsIgnoreCase("7")) {
                                    Toast.makeText(RegisterActivity.this, getString(R.string.email_exist), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(RegisterActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }


                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(RegisterActivity.this, getString(R.string.couldnt_connect), "");

                        wrongDialog.show();


                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                SimpleAlertDialog alertDialog = new SimpleAlertDialog(RegisterActivity.this, getString(R.string.couldnt_connect), "");

                alertDialog.show();
                return;
            }
        }
    }
}
