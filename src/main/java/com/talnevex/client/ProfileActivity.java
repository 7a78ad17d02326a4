/*
 * Shows and edits the signed-in user's profile. onCreate loads the cached Info and Profile from
 * the local database. If the cached profile has no password, downloadMyProfile fetches it from the
 * server, fills the form and caches it; otherwise the form is filled from the cache. Saving
 * validates the form through ProfileViewModel and posts it with Volley, with this activity as both
 * listener and error listener, and a 401 triggers one token refresh and a resend. After a
 * successful save the profile is cached, and a changed password clears the stored info and
 * restarts at the login screen.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.Keyboard.KeyboardHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.Model.Profile;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;
import com.talnevex.client.ViewModels.ProfileViewModel;
import com.talnevex.client.ViewModels.ValidationResult;
import com.talnevex.client.volley.AppController;
import com.talnevex.client.volley.ConnectionVolley;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements Response.Listener, Response.ErrorListener {

    /**
     * This field is static, so every instance of this activity shares it; onCreate reloads it from
     * the database each time.
     */
    static Profile mProfile = null;
    Spinner spCountries = null;

    DatabaseHandler db = null;
    Info info = null;

    TextView tv_MobileNumber;
    EditText edt_FirstName;
    EditText edt_LastName;
    EditText edt_email, edt_Password;
    Button btnSave, btnCancel;
    ProfileViewModel mProfileViewModel;
    /**
     * Holds the password as last loaded from the cache or the server. After a successful save, a
     * form password that differs from it sends the user back to login.
     */
    String OldPassword = "";
    /**
     * Limits the Volley save path to one token refresh; doUpdateProfile clears it for each new
     * save.
     */
    boolean tokenRenewed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(getApplicationContext());
        info = db.getInfo();
        LanguageHelper.init_Language(this, false);
        mProfile = db.getProfile();
        setContentView(R.layout.activity_profile);
        // This runs after info and mProfile are loaded and the layout is set, because it reads
        // both and looks up views in that layout.
        setUpConrollers();
    }


    private void setUpConrollers() {
        tv_MobileNumber = (TextView) findViewById(R.id.tv_MobNumber);
        edt_FirstName = (EditText) findViewById(R.id.txtFirstName);
        edt_LastName = (EditText) findViewById(R.id.txtLastName);
        edt_Password = (EditText) findViewById(R.id.txtPassword);
        edt_email = (EditText) findViewById(R.id.txtEmailAddress);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // A null or empty cached password is taken to mean the profile was never fetched, so it is
        // downloaded. The download writes the profile back to the database, so the next opening
        // fills the form from the cache.
        if (mProfile.password == null || mProfile.password.length() == 0) {
            new downloadMyProfile().execute("");
        } else {
            edt_FirstName.setText(mProfile.firstName);
            edt_LastName.setText(mProfile.lastName);
            edt_email.setText(mProfile.email);
            edt_Password.setText(mProfile.password);
            tv_MobileNumber.setText(info.getNumber());
            OldPassword = mProfile.password;
        }
    }

    /**
     * Fetches the profile with an empty JSON body and the stored access token, showing a progress
     * dialog while the request runs off the main thread.
     */
    public class downloadMyProfile extends AsyncTask<String, Integer, HttpRespones> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(ProfileActivity.this, getString(R.string.please_wait), true, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params) {
            HttpRespones respones;
            try {

                JSONObject pf_jsonObject = new JSONObject();

                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.FETCH_PROFILE_URL);
                request.setObject(pf_jsonObject);

                respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(ProfileActivity.this, "accessToken"));
                // token expired: get a new one and retry once
                if (respones.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Gets a fresh token using the stored mobile number and password. The request
                    // is sent again only when that returns true; otherwise the 401 response is
                    // kept and lands in the default branch.
                    if (AuthorizationHelper.getAccessToken(ProfileActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(ProfileActivity.this, "password"))) {
                        respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(ProfileActivity.this, "accessToken"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a JSON error, becomes a synthetic 500 response, so
                // onPostExecute shows the couldnt_connect alert.
                respones = new HttpRespones("Error", HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            return respones;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {

            // The dialog is closed first, so it is gone in every branch, including a JSON error.
            dialog.cancel();
            try {
                Log.v("fetch_response", String.valueOf(httpRespones.responseCode));
                switch (httpRespones.responseCode) {
                    case HttpURLConnection.HTTP_OK:

                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        String Success = jsonObject.getString("Success");
                        // Message must be present: a missing key throws JSONException, which is
                        // caught below and shown as couldnt_connect.
                        jsonObject.getString("Message");

                        // Success is compared as text; any value other than "true" shows the
                        // wrong_user alert.
                        if (Success.equals("true")) {
                            JSONObject clientObj = jsonObject.getJSONObject("Client");
                            // The server's password becomes OldPassword, the baseline later used
                            // to tell whether a save changed it.
                            OldPassword = clientObj.getString("Password");
                            edt_FirstName.setText(clientObj.getString("FirstName"));
                            edt_LastName.setText(clientObj.getString("LastName"));
                            edt_Password.setText(OldPassword);
                            edt_email.setText(clientObj.getString("email"));
                            tv_MobileNumber.setText(info.getNumber());
                            // Caching the fetched profile, password included, means
                            // setUpConrollers fills the form from the database next time.
                            Profile newProfile = new Profile(clientObj.getString("FirstName"), clientObj.getString("LastName"), info.getNumber(), clientObj.getString("email"), OldPassword);
                            db.updateProfile(newProfile);
                        } else {
                            SimpleAlertDialog alertDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.wrong_user), "");
                            alertDialog.show();

                        }

                        break;
                    // A 400 response and a 200 response without success show different alerts:
                    // wrong_mob_password here and wrong_user above.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.wrong_mob_password), "");
                        wrongDataDialog.show();

                        break;
                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }

    /**
     * This is the AsyncTask form of the save. It posts FirstName, LastName, NewPassword and Email
     * as JSON with the access token, retries once after a token refresh on 401, and handles the
     * reply the way onResponse does.
     */
    public class UpdateProfile extends AsyncTask<String, Integer, HttpRespones> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(ProfileActivity.this, getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params) {
            HttpRespones respones;
            try {

                JSONObject up_jsonObject = new JSONObject();
                up_jsonObject.put("FirstName", mProfileViewModel.firstName);
                up_jsonObject.put("LastName", mProfileViewModel.lastName);
                up_jsonObject.put("NewPassword", mProfileViewModel.password);
                up_jsonObject.put("Email", mProfileViewModel.email);

                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.UPDATE_PROFILE_URL);
                request.setObject(up_jsonObject);
                respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(ProfileActivity.this, "accessToken"));
                // The logged copy drops NewPassword, so the new password is not written to the
                // log.
                JSONObject logObject = new JSONObject(up_jsonObject.toString());
                logObject.remove("NewPassword");
                Log.e("pppp ", logObject.toString());
                // token expired: get a new one and retry once
                if (respones.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (AuthorizationHelper.getAccessToken(ProfileActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(ProfileActivity.this, "password"))) {
                        respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(ProfileActivity.this, "accessToken"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                respones = new HttpRespones("Error", HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            return respones;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {

            dialog.cancel();
            try {
                Log.v("update_response", httpRespones.result);
                switch (httpRespones.responseCode) {
                    case HttpURLConnection.HTTP_OK:

                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        String Success = jsonObject.getString("Success");

                        if (Success.equals("true")) {
                            Profile newProfile = new Profile(mProfileViewModel.firstName, mProfileViewModel.lastName, info.getNumber(), mProfileViewModel.email, mProfileViewModel.password);
                            db.updateProfile(newProfile);
                            Toast.makeText(ProfileActivity.this, getString(R.string.editted_sucessfully), Toast.LENGTH_SHORT).show();
                            // A changed password clears the stored Info and opens login in a fresh
                            // task with the back stack cleared. With an unchanged password the
                            // screen just closes.
                            if (!OldPassword.equals(edt_Password.getText().toString())) {
                                db.clearInfo(info);
                                Intent intent = new Intent(ProfileActivity.this, loginAcitivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                            finish();
                        } else {
                            SimpleAlertDialog alertDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.wrong_data), "");
                            alertDialog.show();
                        }

                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.wrong_data), "");
                        wrongDataDialog.show();

                        break;
                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Handles the Volley error path for the save. Only a 401 that has a network response, and
        // only the first such 401 for this save, triggers a token refresh. Everything else,
        // including a second 401 after the resend, shows couldnt_connect.
        VolleyLog.d("responseError", "Error: " + error.getMessage());
        // token expired: get a new one and retry once
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !tokenRenewed) {
            // The flag is set before the refresh starts, so if the resent request also returns
            // 401, this branch is skipped and the alert is shown instead of another refresh.
            tokenRenewed = true;
            // The token request runs in doInBackground, off the main thread. onPostExecute runs
            // back on the main thread, where updateProfile queues the same form values again with
            // the new token from shared preferences.
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return AuthorizationHelper.getAccessToken(ProfileActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(ProfileActivity.this, "password"));
                }

                @Override
                protected void onPostExecute(Boolean renewed) {
                    if (renewed)
                        updateProfile();
                    else
                        new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "").show();
                }
            }.execute("");
        } else
            new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "").show();
    }

    /* (non-Javadoc)
     * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
     */
    @Override
    public void onResponse(Object response) {
        // Handles the Volley success path for the save: the response text must be JSON with a
        // Success key. A parse failure or a missing key is caught and shown as couldnt_connect.
        Log.e("response", response.toString());
        try {
            String Success = new JSONObject(response.toString()).getString("Success");

            // Only the text "true" counts as saved; the form values, together with the number from
            // Info, then replace the cached profile.
            if (Success.equals("true")) {
                Profile newProfile = new Profile(mProfileViewModel.firstName, mProfileViewModel.lastName, info.getNumber(), mProfileViewModel.email, mProfileViewModel.password);
                db.updateProfile(newProfile);
                Toast.makeText(ProfileActivity.this, getString(R.string.editted_sucessfully), Toast.LENGTH_SHORT).show();
                // The form's current password text is compared with OldPassword. A difference
                // clears Info and restarts at login in a new task with the old task cleared.
                if (!OldPassword.equals(edt_Password.getText().toString())) {
                    db.clearInfo(info);
                    Intent intent = new Intent(ProfileActivity.this, loginAcitivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                finish();
            } else {
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ProfileActivity.this, getString(R.string.wrong_data), "");
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new SimpleAlertDialog(ProfileActivity.this, getString(R.string.couldnt_connect), "").show();
        }
    }

    /**
     * Builds the view model from the trimmed form fields and validates it. On failure, the
     * validator's message is shown as a long toast and nothing is sent.
     */
    private void doUpdateProfile() {
        mProfileViewModel = new ProfileViewModel(ProfileActivity.this);
        mProfileViewModel.firstName = edt_FirstName.getText().toString().trim();
        mProfileViewModel.lastName = edt_LastName.getText().toString().trim();
        mProfileViewModel.email = edt_email.getText().toString().trim();
        mProfileViewModel.password = edt_Password.getText().toString().trim();

        ValidationResult result = mProfileViewModel.Validate();
        if (result.success) {
            KeyboardHelper.Hide(getApplicationContext(), this);
            // Reset so that this new save gets its own single token refresh on a 401.
            tokenRenewed = false;
            updateProfile();
        } else
            Toast.makeText(ProfileActivity.this, result.errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the form as POST parameters with a bearer Authorization header built from the stored
     * access token, and the reply comes back to onResponse or onErrorResponse. It reads
     * mProfileViewModel, so it must run only after doUpdateProfile has filled it.
     */
    private void updateProfile() {
        Map<String, String> parms = new HashMap<>();
        parms.put("FirstName", mProfileViewModel.firstName);
        parms.put("LastName", mProfileViewModel.lastName);
        parms.put("NewPassword", mProfileViewModel.password);
        parms.put("Email", mProfileViewModel.email);

        // The logged copy leaves out NewPassword.
        Map<String, String> logParms = new HashMap<>(parms);
        logParms.remove("NewPassword");
        Log.e("Parm", logParms.toString());
        Map<String, String> headers = new HashMap<>();
        // The token is read at call time, so the resend after a refresh picks up the new token.
        headers.put("Authorization", "bearer " + SharedPrefHelper.getSharedString(ProfileActivity.this, "accessToken"));

        ConnectionVolley connectionVolley = new ConnectionVolley(ProfileActivity.this, Request.Method.POST, AppConfig.UPDATE_PROFILE_URL, ProfileActivity.this, ProfileActivity.this, parms, headers, true);

        AppController.getInstance().addToRequestQueue(connectionVolley, "");
    }

    /**
     * Dispatches on the clicked view's id: save starts validation and sending, cancel closes the
     * screen, and any other id does nothing.
     */
    public void PerformAction(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                doUpdateProfile();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }

}
