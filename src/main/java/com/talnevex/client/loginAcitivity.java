/*
 * Lets a user log in with a country, mobile number and password, or ask the server to send a
 * password for a number. PerformAction routes button clicks to doLogin or doForgetPassword, which
 * check the inputs in a fixed order and then start the DoLogin or ForgetPassword task. Each task
 * shows a progress dialog, posts on a background thread and handles the response code on the UI
 * thread. A successful login saves the token, its expiry and the password in shared preferences
 * and the number and password in the local Info record, then opens MainActivity as a new task.
 * Turning the switch off opens RegisterActivity instead.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.Country;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;
import com.talnevex.client.Views.MySwitch;
import com.talnevex.client.adapter.CountryAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class loginAcitivity extends Activity implements MySwitch.OnChangeAttemptListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    EditText txtNumber = null, txtPassword = null;
    Button forgetPassword = null, btnLogin = null;
    /**
     * Built with the activity instance at construction; onCreate replaces it with one on the
     * application context, and DoLogin uses whichever is current.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Loaded in onCreate; DoLogin reads a fresh record rather than using this one.
     */
    Info info = null;
    Spinner spCountries;
    MySwitch swipToRgister;
    /**
     * Set from the spinner only after validation passes, just before a task starts; each task also
     * keeps its own reference.
     */
    Country selectedCountry;
    TextView tvCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(getApplicationContext());
        info = db.getInfo();
        LanguageHelper.init_Language(this, false);
        setContentView(R.layout.activity_login_acitivity);
        setupControlers();
    }

    private void setupControlers() {
        swipToRgister = (MySwitch) findViewById(R.id.swipToRegister);
        // Checked before the listener is attached, so this initial state does not reach
        // onCheckedChanged or open the register screen.
        swipToRgister.setChecked(true);
        swipToRgister.disableClick();
        swipToRgister.setOnCheckedChangeListener(this);
        txtNumber = (EditText) findViewById(R.id.txtMobileNumber);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        spCountries = (Spinner) findViewById(R.id.spCountries);
        CountryAdapter mCountryAdapter = new CountryAdapter(this, CountryHelper.getCountries(this));
        spCountries.setAdapter(mCountryAdapter);
        spCountries.setSelection(mCountryAdapter.getCount());
        spCountries.setOnItemSelectedListener(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        forgetPassword = (Button) findViewById(R.id.forgetPassword);
    }

    @Override
    public void onChangeAttempted(boolean checked) {
        Log.d("login_switch", "onChangeAttemped(checked = " + checked + ")");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("login_switch", "onChechedChanged(checked = " + isChecked + ")");
        // Only a change to unchecked acts; the flags start RegisterActivity in a fresh task,
        // clearing this activity and any beneath it.
        if (!isChecked) {
            Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current item rather than the position argument and shows its code.
        tvCountryCode.setText(((Country) spCountries.getSelectedItem()).code);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Performs the login POST. The number, password and country are captured at construction, so
     * later edits to the fields don't affect a running request, and the argument passed to execute
     * is ignored.
     */
    public class DoLogin extends AsyncTask<String, Integer, HttpRespones> {
        String MobileNumber, Password;
        ProgressDialog dialog;
        Country selectedCountry;

        public DoLogin(String MobileNumber, String Password, Country selectedCountry) {
            this.MobileNumber = MobileNumber;
            this.Password = Password;
            this.selectedCountry = selectedCountry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(loginAcitivity.this, getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params) {
            // the password goes into a form-encoded body, so it has to be escaped
            String encodedPassword;
            try {
                encodedPassword = URLEncoder.encode(Password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 were unavailable, the raw password would be sent unescaped.
                encodedPassword = Password;
            }
            // username is AppConfig.CLIENT_APP_ID with the adjusted number appended directly, with
            // no separator, followed by the password-grant fields.
            String body = "username=" + AppConfig.CLIENT_APP_ID + CountryHelper.getAdjustedNumber(selectedCountry, MobileNumber) + "&password=" + encodedPassword + "&grant_type=password";
            PostRequest postReq = new PostRequest();
            postReq.setUrl(AppConfig.LOGIN_URL);
            postReq.setStringObject(body);
            return new DoPost().DoPost(postReq, false, "first_noToken");
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {
            // Closed before any branch runs, so the dialog goes away whether the response is
            // handled or an exception is caught.
            dialog.cancel();

            try {
                Log.v("login_response", String.valueOf(httpRespones.responseCode));
                SimpleAlertDialog alertDialog = null;
                // 200 logs in, 400 is reported as a wrong number or password, and any other code
                // as a connection failure.
                switch (httpRespones.responseCode) {
                    case 200:
                        JSONObject mJSONObject = new JSONObject(httpRespones.result);
                        String access_token = mJSONObject.getString("access_token");
                        long expires_in = mJSONObject.getLong("expires_in");
                        // expires_in is in seconds and is a long, so the product is computed in
                        // long arithmetic; for 3600 the expiry is now plus 3,600,000 ms. It is
                        // saved as a decimal string.
                        long ExpirationTime = System.currentTimeMillis() + (1000 * expires_in);
                        SharedPrefHelper.setSharedString(loginAcitivity.this, "accessToken", access_token);
                        SharedPrefHelper.setSharedString(loginAcitivity.this, "expireTokenTime", ExpirationTime + "");
                        SharedPrefHelper.setSharedString(loginAcitivity.this, "password", Password);
                        // Both the password preference and Info's number and code are filled here;
                        // SplashActivity checks exactly these to route straight to MainActivity
                        // next time.
                        Info info = db.getInfo();
                        info.setNumber(CountryHelper.getAdjustedNumber(selectedCountry, MobileNumber));
                        info.set_code(Password);
                        db.updateInfo(info);

                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        // Clearing the task means back from MainActivity doesn't return to login.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        break;
                    case 400:
                        alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.wrong_mob_password), "");
                        alertDialog.show();
                        break;
                    default:
                        alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.couldnt_connect), "");
                        alertDialog.show();
                        break;
                }


            } catch (Exception e) {
                // Reached on a missing field, malformed JSON or a null response (the responseCode
                // read is inside the try), and shows the connection-failure alert.
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }

    /**
     * Checks run in order and only the first failure is toasted: empty number, country with id 0,
     * fewer than 9 characters after trimming, then a leading '0' in the untrimmed text. For
     * example, 0912345678 passes the length check but is rejected by the last one.
     */
    private void doForgetPassword() {
        if (txtNumber.getText().toString().trim().length() == 0)
            Toast.makeText(loginAcitivity.this, getString(R.string.enter_mobi), Toast.LENGTH_LONG).show();
        else if (((Country) spCountries.getSelectedItem()).id == 0)
            Toast.makeText(loginAcitivity.this, getString(R.string.choose_country), Toast.LENGTH_LONG).show();
        else if (txtNumber.getText().toString().trim().length() < 9)
            Toast.makeText(loginAcitivity.this, getString(R.string.m_cannot_less_than), Toast.LENGTH_LONG).show();
        else if (txtNumber.getText().toString().charAt(0) == '0')
            Toast.makeText(loginAcitivity.this, getString(R.string.cant_start), Toast.LENGTH_LONG).show();
        else {
            selectedCountry = (Country) spCountries.getSelectedItem();
            new ForgetPassword(txtNumber.getText().toString(), selectedCountry).execute("");
        }
    }

    /**
     * Asks the server to send a password for a number, posting it as JSON to REQUEST_CODE_URL
     * without a token.
     */
    public class ForgetPassword extends AsyncTask<String, Integer, HttpRespones> {
        String Number;
        ProgressDialog dialog;
        Country mSelectedCountry;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(loginAcitivity.this, getString(R.string.please_wait), false, false);
            dialog.show();
        }

        public ForgetPassword(String MobileNumber, Country selectedCountry) {
            this.Number = MobileNumber;
            this.mSelectedCountry = selectedCountry;
        }

        @Override
        protected HttpRespones doInBackground(String... params) {
            HttpRespones httpRespones;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Number", CountryHelper.getAdjustedNumber(mSelectedCountry, Number));
                PostRequest postReq = new PostRequest();
                postReq.setUrl(AppConfig.REQUEST_CODE_URL);
                postReq.setObject(jsonObject);
                httpRespones = new DoPost().DoPost(postReq, false, "NoToken");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending the request becomes a synthetic 500, which
                // the default branch of onPostExecute reports as a connection failure.
                httpRespones = new HttpRespones("Error", 500);
            }
            return httpRespones;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {
            dialog.cancel();
            try {
                SimpleAlertDialog alertDialog;
                Log.v("reguest_response", httpRespones.result);
                switch (httpRespones.responseCode) {
                    case 200:
                        JSONObject mJSONObject = new JSONObject(httpRespones.result);
                        // A 200 counts only when Success is true; otherwise it gets the same
                        // wrong-number alert as a 400. Whatever Message holds, the same
                        // password-sent toast is shown.
                        if (mJSONObject.getBoolean("Success")) {
                            String Message = mJSONObject.getString("Message");
                            if (Message.equals("Code"))
                                Toast.makeText(loginAcitivity.this, getString(R.string.request_password_sent), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(loginAcitivity.this, getString(R.string.request_password_sent), Toast.LENGTH_LONG).show();

                        } else {
                            alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.wrong_number), "");
                            alertDialog.show();
                        }
                        break;
                    case 400:
                        alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.wrong_number), "");
                        alertDialog.show();
                        break;
                    default:
                        alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.couldnt_connect), "");
                        alertDialog.show();
                        break;
                }


            } catch (JSONException e) {
                // Only JSON errors are caught here, from parsing the result or reading Success or
                // Message.
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(loginAcitivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }

    /**
     * Same number checks as doForgetPassword, but the country is checked first. After those, the
     * password must be non-blank and at least 6 characters after trimming, while DoLogin is given
     * the untrimmed field text.
     */
    private void doLogin() {
        if (((Country) spCountries.getSelectedItem()).id == 0)
            Toast.makeText(loginAcitivity.this, getString(R.string.choose_country), Toast.LENGTH_LONG).show();
        else if (txtNumber.getText().toString().trim().length() == 0)
            Toast.makeText(loginAcitivity.this, getString(R.string.enter_mobi), Toast.LENGTH_LONG).show();
        else if (txtNumber.getText().toString().trim().length() < 9)
            Toast.makeText(loginAcitivity.this, getString(R.string.m_cannot_less_than), Toast.LENGTH_LONG).show();
        else if (txtNumber.getText().toString().charAt(0) == '0')
            Toast.makeText(loginAcitivity.this, getString(R.string.cant_start), Toast.LENGTH_LONG).show();
        else if (txtPassword.getText().toString().trim().length() == 0)
            Toast.makeText(loginAcitivity.this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
        else if (txtPassword.getText().toString().trim().length() < 6)
            Toast.makeText(loginAcitivity.this, getString(R.string.password_cant), Toast.LENGTH_LONG).show();
        else {
            selectedCountry = (Country) spCountries.getSelectedItem();
            new DoLogin(txtNumber.getText().toString(), txtPassword.getText().toString(), selectedCountry).execute("");
        }
    }

    /**
     * Dispatches on the clicked view's id; any id other than the two buttons does nothing.
     */
    public void PerformAction(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.forgetPassword:
                doForgetPassword();
                break;
        }
    }
}
