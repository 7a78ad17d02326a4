/*
 * Shows the user's promotion credit and lets them redeem a promotion code. onCreate loads the
 * stored Info record and binds the views, then starts GetPromotionPoints, which posts to the
 * credit endpoint and writes the returned value into tvPromotionCredit. The send button runs
 * SendPromotionCode, which posts the trimmed code and shows one dialog for each outcome. Both
 * tasks follow the same sequence: a progress dialog in onPreExecute, then a POST carrying the
 * stored access token on the background thread. On HTTP 401 they renew the token and retry once,
 * and they handle the reply on the UI thread.
 */
package com.talnevex.client;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.HubHelpers.HubCalls;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends AppCompatActivity {
    /**
     * Opened in onCreate and used there only to read the Info record.
     */
    DatabaseHandler db = null;
    EditText edtPromotionCode;
    Button btnSendPromotion;
    TextView tvPromotionCredit;
    /**
     * Read once in onCreate. Its number is the login both tasks pass when renewing an expired
     * token, so it must be loaded before either task runs.
     */
    Info info = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever language setting it applies is in place when
        // the layout inflates.
        LanguageHelper.init_Language(PromotionActivity.this, false);
        db = new DatabaseHandler
                (getApplicationContext());
        info = db.getInfo();

        setContentView(R.layout.activity_promotion);
        bindAndSetListners();
        // Started only after bindAndSetListners, because its onPostExecute writes into
        // tvPromotionCredit, which must already be bound.
        new GetPromotionPoints().execute();
    }

    private void bindAndSetListners() {
        tvPromotionCredit = (TextView) findViewById(R.id.tvPromotionCredit);
        edtPromotionCode = (EditText) findViewById(R.id.edtPromotionCode);
        btnSendPromotion = (Button) findViewById(R.id.btnSendPromotion);
        btnSendPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPromotion();
            }
        });
    }

    private void doSendPromotion() {
        // Input that is empty or only whitespace trims to length 0, so it gets a toast and no
        // request is sent.
        if (edtPromotionCode.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.enter_promotion_code), Toast.LENGTH_SHORT).show();
        } else {
            // The trimmed text is what gets sent; for example, " AB12 " is posted as "AB12".
            new SendPromotionCode(edtPromotionCode.getText().toString().trim()).execute();
        }
    }

    /**
     * Redeems one promotion code. A new instance is created per button press, because an AsyncTask
     * can execute only once.
     */
    public class SendPromotionCode extends AsyncTask<Void, Integer, HttpRespones> {
        ProgressDialog dialog;
        String promotionCode;

        public SendPromotionCode(String promotionCode) {
            this.promotionCode = promotionCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute always cancels this dialog first. doInBackground returns a response on
            // every path, including exceptions, so the dialog never stays open.
            dialog = ProgressDialogHelper.getProgressDialog(PromotionActivity.this, getString(R.string.please_wait), false, false);
            dialog.show();

        }

        @Override
        protected HttpRespones doInBackground(Void... params) {

            HttpRespones respones;
            try {
                JSONObject up_jsonObject = new JSONObject();
                // The request body is a single field, for example {"Code":"AB12"}.
                up_jsonObject.put("Code", promotionCode);


                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.ADD_PROMOTION_URL);
                request.setObject(up_jsonObject);

                respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(PromotionActivity.this, "accessToken"));
                // If the token is rejected, the code asks AuthorizationHelper for a new one using
                // the stored number and password. It retries only when that call reports success
                // and re-reads "accessToken" so the new value is sent. If renewal fails, the 401
                // reply is kept and ends in the couldnt_connect dialog.
                if (respones.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    // Token expired: refresh it and retry once
                    if (AuthorizationHelper.getAccessToken(PromotionActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(PromotionActivity.this, "password"))) {
                        respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(PromotionActivity.this, "accessToken"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while building or sending becomes a synthetic reply with result
                // "Error" and status 500. onPostExecute's default branch then shows
                // couldnt_connect.
                respones = new HttpRespones("Error", HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            return respones;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {
            dialog.cancel();
            try {
                Log.v("promotion_response", httpRespones.result);

                // A 400 means the server rejected the code. A 200 is examined further by its
                // "Code" field, and every other status, including 401 and the synthetic 500, is
                // treated as a connection failure.
                switch (httpRespones.responseCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.wrong_promotion_code), "");
                        wrongDataDialog.show();

                        break;
                    case HttpURLConnection.HTTP_OK:
                        JSONObject jsonObject = new JSONObject(httpRespones.result);

                        // "Code" is compared as text: "3" adds the credit, "2" means the code was
                        // already used, and any other value is shown as a wrong code.
                        String Code = jsonObject.getString("Code");
                        if (Code.equals("3")) {
                            // "Client" is read as text and parsed again to reach CurrentCredit. A
                            // missing key or a non-numeric credit throws JSONException and ends in
                            // couldnt_connect.
                            String promClient = jsonObject.getString("Client");
                            JSONObject promClientobject = new JSONObject(promClient);
                            int currentCredit = promClientobject.getInt("CurrentCredit");

                            // With a credit of 15, the message is promotions_added, a blank line,
                            // then current_promotion followed by " 15".
                            SimpleAlertDialog currCrediDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.promotions_added)+"\n\n "+getString(R.string.current_promotion)+" " + String.valueOf(currentCredit)+"\n\n" ,"");

                            // Only this success path closes the activity, and only when the dialog
                            // button is pressed. Every other outcome leaves the screen open for
                            // another attempt.
                            currCrediDialog.setOnButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    finish();

                                }
                            });
                            currCrediDialog.show();
                            // Runs right after the dialog is shown, without waiting for the
                            // button, so the credit update goes out even if the user never
                            // dismisses the dialog.
                            HubCalls.sendCreditUpdate(PromotionActivity.this,currentCredit);
                        } else if(Code.equals("2")){
                            SimpleAlertDialog UsedCodeDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.used_promotion_code), "");
                            UsedCodeDialog.show();
                        }else {
                            SimpleAlertDialog wrongCodeDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.wrong_promotion_code), "");
                            wrongCodeDialog.show();
                        }
                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();


                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                SimpleAlertDialog alertDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.couldnt_connect), "");
              
                alertDialog.show();
                return;
            }
        }
    }

    /**
     * Fetches the current promotion credit once per onCreate. It posts an empty JSON object, with
     * the same token and retry handling as SendPromotionCode.
     */
    public class GetPromotionPoints extends AsyncTask<Void, Integer, HttpRespones> {
        ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(PromotionActivity.this, getString(R.string.please_wait), false, false);
            dialog.show();

        }

        @Override
        protected HttpRespones doInBackground(Void... params) {

            HttpRespones respones;
            try {
                JSONObject up_jsonObject = new JSONObject();
                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.GET_PROMOTION_CREDIT_URL);
                request.setObject(up_jsonObject);

                respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(PromotionActivity.this, "accessToken"));
                if (respones.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    // Token expired: refresh it and retry once
                    if (AuthorizationHelper.getAccessToken(PromotionActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(PromotionActivity.this, "password"))) {
                        respones = new DoPost().DoPost(request, true, SharedPrefHelper.getSharedString(PromotionActivity.this, "accessToken"));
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
                Log.v("GetPromotionPoints", httpRespones.result);
                switch (httpRespones.responseCode) {

                    case HttpURLConnection.HTTP_OK:
                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        // Only Code 3 updates the label. Any other code in a 200 reply leaves the
                        // label unchanged and shows no message.
                        if (jsonObject.getInt("Code") == 3) {
                            String promotionPoints = jsonObject.getString("Promotion");

                            // For example, a Promotion value of "40" produces your_promotion
                            // followed by " 40".
                            tvPromotionCredit.setText(getText(R.string.your_promotion) +" "+ promotionPoints );
                        }
                        break;

                    // Covers every non-200 status, including a 401 that could not be renewed and
                    // the synthetic 500 from a thrown exception.
                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.couldnt_connect), "");

                        wrongDialog.show();

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                SimpleAlertDialog alertDialog = new SimpleAlertDialog(PromotionActivity.this, getString(R.string.couldnt_connect), "");

                alertDialog.show();
                return;
            }
        }
    }
}
