/*
 * Lets the user finish phone verification: it shows the stored number, checks the typed code and
 * talks to the server through two background tasks. Both tasks read the Info row loaded once in
 * onCreate, post a JSON body without a token and show a progress dialog while they run. Any
 * exception becomes a response with code 500, so onPostExecute shows the connection-error dialog.
 * DoConfirm saves the accepted code in the local database before opening MainActivity;
 * DoRequestCode asks for a new code and may send the user back to the login screen. Every exit
 * path starts the next activity and then finishes this one.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends Activity
{
    Button btnConfirm, btnBack, btnRequestCode;
    EditText txtConfirmCode;
    TextView phonNumber;
    DatabaseHandler db;
    /**
     * Loaded once in onCreate and read later by both background tasks, so a number changed
     * elsewhere while this screen is open is not picked up here.
     */
    Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The database and Info are loaded before setContentView because setUpControllers, which
        // runs right after, needs info to fill in the phone number.
        db=new DatabaseHandler(getApplicationContext());
        info=db.getInfo();

        LanguageHelper.init_Language(ConfirmActivity.this, false);
        setContentView(R.layout.activity_confirm);
        setUpControllers();
    }

    private void setUpControllers()
    {
        btnBack=(Button)findViewById(R.id.btnBack);

        phonNumber=(TextView) findViewById(R.id.phone_number);
        // Concatenating with an empty string turns whatever getNumber returns into text for the
        // TextView.
        phonNumber.setText(info.getNumber()+"");

        txtConfirmCode=(EditText)findViewById(R.id.txtConfirmCode);
        btnConfirm=(Button)findViewById(R.id.btnConfirm);
        btnRequestCode=(Button)findViewById(R.id.btnRequestCode);
    }

    /**
     * Goes back to the login screen and finishes this activity, so pressing back from the login
     * screen does not return here.
     */
    private void doBack()
    {
        Intent i = new Intent(ConfirmActivity.this, loginAcitivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Checks the trimmed code before any network call. For example, "  12345 " trims to five
     * characters and only shows the too-short toast; six or more characters start DoConfirm.
     */
    private void Confirm()
    {
        if (txtConfirmCode.getText().toString().trim().length() == 0)
        {
            Toast.makeText(ConfirmActivity.this, getString(R.string.enter_conf_code), Toast.LENGTH_LONG).show();
        }
        else if (txtConfirmCode.getText().toString().trim().length() < 6)
        {
            Toast.makeText(ConfirmActivity.this, getString(R.string.code_canot_less), Toast.LENGTH_LONG).show();
        }
        else
        {
            // The trimmed code is passed to the task's constructor, so the value checked above is
            // the value sent, even if the field is edited while the request runs.
            new DoConfirm(txtConfirmCode.getText().toString().trim()).execute("");
        }
    }

    /**
     * Sends each click to its action by view id. No listener is set on these buttons in this
     * class, so this public method with a single View parameter is where clicks arrive.
     */
    public void PerformAction(View view)
    {
        switch (view.getId())
        {
            case R.id.btnRequestCode:
                new DoRequestCode().execute("");
                break;

            case R.id.btnConfirm:
                Confirm();
                break;

            case R.id.btnBack:
                doBack();
                break;
        }
    }

    /**
     * Asks the server to send a verification code again for the stored number; the server's reply
     * decides whether the user stays here or goes back to login.
     */
    public class DoRequestCode extends AsyncTask<String, String, HttpRespones>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shown before the request starts and cancelled first in onPostExecute, so it is
            // closed on every outcome, including errors.
            dialog = ProgressDialogHelper.getProgressDialog(ConfirmActivity.this, ConfirmActivity.this.getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params)
        {
            HttpRespones response;
            try
            {
                JSONObject up_jsonObject = new JSONObject();
                // The body carries only the number, and DoPost is called with false and "NoToken",
                // so this request does not use the stored access token.
                up_jsonObject.put("Number",info.getNumber());

                PostRequest postRequest = new PostRequest();
                postRequest.setUrl(AppConfig.REQUEST_CODE_URL);
                postRequest.setObject(up_jsonObject);

                response = new DoPost().DoPost(postRequest, false, "NoToken");

            } catch (Exception ex) {
                ex.printStackTrace();
                // Turning the exception into code 500 sends it through the default branch below,
                // which shows the connection-error dialog.
                response = new HttpRespones("Error", 500);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones)
        {

            dialog.cancel();
            try
            {
                Log.v("reguest_response", httpRespones.result);

                // Only 200 is parsed as JSON; 400 means the server rejected the number, and every
                // other code, including the 500 made up for exceptions, counts as a connection
                // failure.
                switch (httpRespones.responseCode)
                {
                    case 200:
                        JSONObject jsonObject=new JSONObject(httpRespones.result);
                        boolean Success=jsonObject.getBoolean("Success");
                        if(Success)
                        {
                            String Message=jsonObject.getString("Message");
                            // The server's Message decides the next step: "Code" means a new code
                            // was texted, so the user stays to type it. Any other message is
                            // treated as a password having been sent, and the user is sent back to
                            // login.
                            if(Message.equals("Code"))
                                Toast.makeText(ConfirmActivity.this,ConfirmActivity.this.getString(R.string.request_code_sent_mobil),Toast.LENGTH_LONG).show();
                            else
                            {
                                Toast.makeText(ConfirmActivity.this,ConfirmActivity.this.getString(R.string.request_password_sent),Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), loginAcitivity.class);
                                startActivity(intent);
                                ConfirmActivity.this.finish();
                            }

                        }
                        else
                        {
                            // A 200 reply with Success false gets the same wrong-number message as
                            // a 400 reply.
                            SimpleAlertDialog sad = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.wrong_number), "");
                            sad.show();
                        }
                        break;

                    case 400:
                        SimpleAlertDialog sad=new SimpleAlertDialog(ConfirmActivity.this,getString(R.string.wrong_number),"");
                        sad.show();
                        break;

                    default:
                        SimpleAlertDialog wrongDialog=new SimpleAlertDialog(ConfirmActivity.this,getString(R.string.couldnt_connect),"");
                        wrongDialog.show();
                        break;
                }


            }
            catch (JSONException e)
            {
                // Reached when a 200 body is not JSON or lacks Success or Message; the user sees
                // the connection-error dialog rather than a parsing error.
                e.printStackTrace();

                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }

    public class DoConfirm extends AsyncTask<String, Integer, HttpRespones>
    {
        ProgressDialog dialog;
        /**
         * Set once in the constructor from the trimmed field text; it is both sent to the server
         * and stored locally on success.
         */
        String code;

        public DoConfirm(String Code)
        {
            code=Code;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(ConfirmActivity.this, ConfirmActivity.this.getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params)
        {
            HttpRespones response;
            JSONObject up_jsonObject = new JSONObject();
            try
            {
                up_jsonObject.put("Number", info.getNumber());
                // The server checks the pair of number and code, so both come from the state
                // captured before the task started.
                up_jsonObject.put("Code", code);

                PostRequest postRequest = new PostRequest();
                postRequest.setUrl(AppConfig.CONFIRM_URL);
                postRequest.setObject(up_jsonObject);

                // Like the code request, confirmation is posted without authorization.
                response = new DoPost().DoPost(postRequest, false, "NoToken");

            } catch (Exception ex) {
                ex.printStackTrace();
                response = new HttpRespones("Error", 500);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones)
        {
            // Cancelled before any branch runs, so an error dialog or the move to MainActivity
            // never happens behind the progress dialog.
            dialog.cancel();
            try
            {
                Log.v("confirm_response", httpRespones.result);

                // Same status handling as DoRequestCode: 200 is parsed, 400 means the code was
                // rejected, and anything else means a connection failure.
                switch (httpRespones.responseCode)
                {
                    case 200:
                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        boolean Success = jsonObject.getBoolean("Success");
                        if (Success)
                        {
                            // Info is read from the database again instead of reusing the field,
                            // so only the code changes and the row is written back with its other
                            // values as currently stored.
                            Info i = db.getInfo();
                            i.set_code(code);
                            db.updateInfo(i);

                            // The code is saved before MainActivity starts, and this activity
                            // finishes so back navigation does not return to confirmation.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            ConfirmActivity.this.finish();
                        }
                        else
                        {
                            SimpleAlertDialog sad = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.wrong_code), "");
                            sad.show();
                        }

                        break;

                    case 400:
                        // A 400 reply and a 200 reply with Success false both show the wrong-code
                        // message.
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.wrong_code), "");
                        wrongDataDialog.show();
                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }
            }
            catch (Exception e)
            {
                // This handler catches every Exception, not only JSONException, so any failure
                // while handling the reply ends in the connection-error dialog.
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ConfirmActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }
}
