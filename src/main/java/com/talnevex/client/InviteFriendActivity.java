/*
 * Lets the user pick contacts and send them a titled invitation. InviteFriend opens
 * ContactPickerActivity for a result; onActivityResult stores the returned contacts in contactList
 * and shows them, or a single "no friend" placeholder row when the list is empty. sendIvitation
 * sends nothing until contactList holds at least one contact and both text fields pass the length
 * checks. It then runs SendInvitation with that list. The task posts the phone numbers with the
 * stored access token, renews the token once on a 401, and closes the screen only when the server
 * reports success.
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
import android.widget.ListView;
import android.widget.Toast;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.ContactData;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;
import com.talnevex.client.adapter.InvitedFriendAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends Activity implements View.OnClickListener
{
    EditText title, message;
    DatabaseHandler db;
    Info info;
    Button btnSendInvtation,btnInviteFriend;
    ListView lvContacts;
    /**
     * Null until the picker returns RESULT_OK. It is the only source of numbers to send; the
     * placeholder row shown in the list view is never part of it.
     */
    ArrayList<ContactData> contactList;

    InvitedFriendAdapter contactsAdapter;

    /**
     * Ties the picker launch in InviteFriend to the result check in onActivityResult; both must
     * use the same value.
     */
    final int INVITE_FRIEND_REQUEST_CODE=10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        db=new DatabaseHandler(getApplicationContext());
        info= db.getInfo();

        LanguageHelper.init_Language(InviteFriendActivity.this, false);
        setContentView(R.layout.activity_invite_friend);
        setUpControllers();
    }

    private void setUpControllers()
    {
        title=(EditText)findViewById(R.id.edt_title);
        message=(EditText)findViewById(R.id.edt_message);
        btnSendInvtation=(Button)findViewById(R.id.btnSendInvtation);
        btnSendInvtation.setOnClickListener(this);

        btnInviteFriend=(Button)findViewById(R.id.btnInviteFriend);
        btnInviteFriend.setOnClickListener(this);

        lvContacts=(ListView)findViewById(R.id.lvContacts);


        // Until contacts are picked, the list shows one placeholder ContactData whose only filled
        // field is the no-friend text. It lives in a separate list, so sendIvitation still sees
        // contactList as null.
        final ArrayList<ContactData> ContactDataList=new ArrayList<ContactData>();
        ContactDataList.add(new ContactData("",getString(R.string.no_friend),"","","","",false));
        contactsAdapter=new InvitedFriendAdapter(InviteFriendActivity.this,ContactDataList);
        lvContacts.setAdapter(contactsAdapter);

    }

    private void InviteFriend()
    {
        Intent contactPicker=new Intent(InviteFriendActivity.this,ContactPickerActivity.class);
        // CHECK_ALL false is passed as an extra to the picker.
        contactPicker.putExtra("CHECK_ALL",false);
        // Limits the intent to this app's package as well as naming the class.
        contactPicker.setPackage("com.talnevex.client");
        startActivityForResult(contactPicker, INVITE_FRIEND_REQUEST_CODE);
    }

    private void sendIvitation()
    {
        String mtitle=title.getText().toString().trim();
        String mmessage=message.getText().toString().trim();

        // The contact checks come before the text checks, and a null list and an empty list show
        // the same select-contacts toast.
        if(contactList==null)
            Toast.makeText(InviteFriendActivity.this,getString(R.string.select_contacts),Toast.LENGTH_LONG).show();
        else if(contactList.size()==0)
            Toast.makeText(InviteFriendActivity.this,getString(R.string.select_contacts),Toast.LENGTH_LONG).show();
        else if(mtitle.length()<3)
            Toast.makeText(InviteFriendActivity.this,getString(R.string.enter_title),Toast.LENGTH_SHORT).show();
        else if(mmessage.length()<3)
            Toast.makeText(InviteFriendActivity.this,getString(R.string.enter_message),Toast.LENGTH_SHORT).show();
        else
        {
            // The whole list is passed as the single execute argument, so doInBackground finds it
            // in params[0].
            new SendInvitation(mtitle,mmessage).execute(contactList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other request codes, and cancelled picks, are ignored, so contactList and
        // the list view keep their previous state.
        if(requestCode == INVITE_FRIEND_REQUEST_CODE &&  resultCode == RESULT_OK )
        {
            // The picker must return the contacts as a Parcelable ArrayList under "CONTACTS_DATA".
            contactList=data.getParcelableArrayListExtra("CONTACTS_DATA");

            if(contactList!=null)
            {
                // A new adapter is built for each result instead of updating the old one. An empty
                // pick brings back the placeholder row, and sending stays blocked because
                // contactList is empty.
                if(contactList.size()!=0)
                {
                    contactsAdapter=new InvitedFriendAdapter(InviteFriendActivity.this,contactList);
                    lvContacts.setAdapter(contactsAdapter);
                }
                else
                {
                    final ArrayList<ContactData> ContactDataList=new ArrayList<ContactData>();
                    ContactDataList.add(new ContactData("",getString(R.string.no_friend),"","","","",false));
                    contactsAdapter=new InvitedFriendAdapter(InviteFriendActivity.this,ContactDataList);
                    lvContacts.setAdapter(contactsAdapter);
                }
            }
        }

    }

    @Override
    public void onClick(View view)
    {
        // The two checks are separate ifs, but a view has one id, so at most one action runs per
        // click.
        if(view.getId()==R.id.btnSendInvtation)
            sendIvitation();

        if(view.getId()==R.id.btnInviteFriend)
            InviteFriend();
    }

    /**
     * Sends the invitation text and the selected contacts' phone numbers, renewing the access
     * token once if the server answers 401.
     */
    public class SendInvitation extends AsyncTask<ArrayList<ContactData>,Integer,HttpRespones>
    {
        String Title,Message;
        ProgressDialog dialog;

        public SendInvitation(String title,String message)
        {
            this.Title=title;
            this.Message=message;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(InviteFriendActivity.this, InviteFriendActivity.this.getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(ArrayList<ContactData>... params)
        {
            HttpRespones response;
            try
            {
                JSONArray js_numbers=new JSONArray();
                // Copies only each contact's phoneNmb, in list order. For example, two picked
                // contacts give "Numbers" as a two-element JSON array holding their two numbers.
                for(int i=0;i<params[0].size();i++)
                    js_numbers.put(params[0].get(i).phoneNmb);

                JSONObject up_jsonObject = new JSONObject();
                up_jsonObject.put("Title",Title);
                up_jsonObject.put("Body",Message);
                // The body has three keys: Title, Body (the message text) and Numbers.
                up_jsonObject.put("Numbers",js_numbers);

                Log.v("jsonNumbers",up_jsonObject.toString());

                PostRequest postRequest = new PostRequest();
                postRequest.setUrl(AppConfig.INVITE_FRIEND_URL);
                postRequest.setObject(up_jsonObject);

                // Authorized with the access token read from shared preferences at send time.
                response = new DoPost().DoPost(postRequest, true, SharedPrefHelper.getSharedString(InviteFriendActivity.this,"accessToken"));

                // As in the contact form, a 401 leads to one call to getAccessToken with the
                // stored number and password. The same request is resent only if that call returns
                // true; otherwise the 401 ends in the connection-error dialog.
                if (response.responseCode == 401)
                {
                    if (AuthorizationHelper.getAccessToken(InviteFriendActivity.this, info.getNumber(), SharedPrefHelper.getSharedString(InviteFriendActivity.this, "password")))
                    {
                        response = new DoPost().DoPost(postRequest, true, SharedPrefHelper.getSharedString(InviteFriendActivity.this,"accessToken"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including an empty params array, becomes code 500 and shows the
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
                        // Read as a string and compared with "true", so both a JSON boolean and
                        // the string "true" count as success.
                        String Success=jsonObject.getString("Success");
                        if(Success.equals("true"))
                        {
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.invitation_sent),Toast.LENGTH_SHORT).show();
                            // Only a confirmed send closes the screen; on any failure the picked
                            // contacts and texts stay in place for another try.
                            InviteFriendActivity.this.finish();
                        }
                        else
                            new SimpleAlertDialog(InviteFriendActivity.this, getString(R.string.invitation_not_sent), "").show();
                        break;

                    // A 400 reply and a 200 reply without success both show the
                    // invitation-not-sent message; only other status codes and parse failures
                    // report a connection problem.
                    case 400:
                        SimpleAlertDialog wrongDataDialog = new SimpleAlertDialog(InviteFriendActivity.this, getString(R.string.invitation_not_sent), "");
                        wrongDataDialog.show();
                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(InviteFriendActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                SimpleAlertDialog alertDialog = new SimpleAlertDialog(InviteFriendActivity.this, getString(R.string.couldnt_connect), "");
                alertDialog.show();
            }
        }
    }
}
