/*
 * Sends a titled message from the user to the server. sendMessage checks the trimmed fields and
 * then starts SendContactMessage. That task posts the title and body with the access token stored
 * in shared preferences. On a 401 reply it tries to get a new token from the stored number and
 * password, then retries once. onPostExecute turns the status code and the Success field into a
 * toast or an alert, and closes the screen only when the server accepts the message.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends Activity
{
    EditText title, message;
    Button SendMessage;
    DatabaseHandler db=null;
    /**
     * Loaded in onCreate; the number it holds is used only when the token has to be renewed after
     * a 401.
     */
    Info info=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LanguageHelper.init_Language(ContactUsActivity.this, false);

        db=new DatabaseHandler(getApplicationContext());
        info=db.getInfo();

        setContentView(R.layout.activity_contact_us);
        setUpControllers();
    }

    private void setUpControllers()
    {
        title=(EditText)findViewById(R.id.edt_title);
        message=(EditText)findViewById(R.id.edt_message);
        SendMessage=(Button)findViewById(R.id.btnSendMessage);
    }

    private void sendMessage()
    {
        String mtitle=title.getText().toString().trim();
        String mmessage=message.getText().toString().trim();

        // Both fields must have at least three characters after trimming, and the title is checked
        // first. For example, title "Hi" shows the enter-title toast even if the message is valid.
        if(mtitle.length()<3)
            Toast.makeText(ContactUsActivity.this,getString(R.string.enter_title),Toast.LENGTH_SHORT).show();
        else if(mmessage.length()<3)
            Toast.makeText(ContactUsActivity.this,getString(R.string.enter_message),Toast.LENGTH_SHORT).show();
        else
        {
            // The trimmed values are passed in, so later edits to the fields do not change what is
            // sent.
            new SendContactMessage(mtitle,mmessage).execute("");
        }

    }

    /**
     * Only the send button has an action; every other view id is ignored.
     */
    public void PerformAction(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSendMessage:
                sendMessage();
                break;

            default:
                break;
        }
    }

    /**
     * Posts a title and body, renewing the access token once if the server answers 401.
     */
    public  class SendContactMessage extends AsyncTask<String,Integer,HttpRespones>
    {
        String Title,Message;
        ProgressDialog dialog;

        public SendContactMessage(String title,String message)
        {
            this.Title=title;
            this.Message=message;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(ContactUsActivity.this, ContactUsActivity.this.getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params)
        {
            HttpRespones response;
            try
            {
                JSONObject up_jsonObject = new JSONObject();
                up_jsonObject.put("Title",Title);
                // The server receives the message text under the key "Body", not "Message".
                up_jsonObject.put("Body",Message);

                PostRequest postRequest = new PostRequest();
                postRequest.setUrl(AppConfig.CONTACT_URL);
                postRequest.setObject(up_jsonObject);

                // true and the stored "accessToken" make this an authorized request; the token is
                // read from shared preferences at send time, not cached in the task.
                response = new DoPost().DoPost(postRequest, true, SharedPrefHelper.getSharedString(ContactUsActivity.this,"accessToken"));

                // Only a 401 triggers renewal. If getAccessToken returns false, the 401 response
                // is kept and ends in the connection-error dialog.
                if (response.responseCode == 401)
                {
                    if (AuthorizationHelper.getAccessToken(ContactUsActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(ContactUsActivity.this, "password")))
                    {
                        // The same PostRequest is resent, and the token is read from shared
                        // preferences again, so the retry uses whatever getAccessToken left there.
                        // There is at most one retry; a second 401 also ends in the default
                        // branch.
                        response = new DoPost().DoPost(postRequest, true, SharedPrefHelper.getSharedString(ContactUsActivity.this,"accessToken"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Code 500 routes any failure during building, sending or renewal to the
                // connection-error dialog.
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
                Log.v("contactus_response", httpRespones.result);

                switch (httpRespones.responseCode)
                {
                    case 200:
                        JSONObject jsonObject=new JSONObject(httpRespones.result);
                        // Success is read as a string and compared with "true", so the check
                        // passes for a JSON boolean true and for the string "true".
                        String Success=jsonObject.getString("Success");
                        if(Success.equals("true"))
                        {
                            Toast.makeText(ContactUsActivity.this,getString(R.string.message_sent),Toast.LENGTH_SHORT).show();
                            // The screen closes only on a confirmed send; on failure it stays open
                            // with the fields still filled, so the user can try again.
                            ContactUsActivity.this.finish();
                        }
                        else
                            Toast.makeText(ContactUsActivity.this,getString(R.string.message_not_sent),Toast.LENGTH_SHORT).show();
                        break;

                    case 400:
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(ContactUsActivity.this, getString(R.string.message_not_sent), "");
                        wrongDataDialog.show();
                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(ContactUsActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }
            }
            catch (JSONException e)
            {
                // Reached when the 200 body is not JSON or has no Success field.
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(ContactUsActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }
}
