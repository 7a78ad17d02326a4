/*
 * Reads every phone-number row from the contacts provider, builds a ContactData list and a label
 * list in the same loop, and shows the labels in a multiple-choice list. Because both lists grow
 * together, list position i is also index i into contacts. onClick relies on this to map the
 * checked positions back to ContactData objects, which it returns as the activity result.
 */
package com.talnevex.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.ContactData;

import java.util.ArrayList;

/**
 * Lists the phone numbers of the contacts to be checked. Done returns the checked ones as
 * CONTACTS_DATA. CHECK_ALL starts them all checked.
 */
public class ContactPickerActivity extends Activity implements View.OnClickListener {
    /**
     * The cursor getters below read by position in this array: 0 is the contact id, 1 the display
     * name, 2 the number and 3 the thumbnail URI.
     */
    private static final String[] PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};

    /**
     * Filled once in onCreate, in cursor order; entry i matches list row i.
     */
    ArrayList<ContactData> contacts = new ArrayList<ContactData>();
    ListView lvPickContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.init_Language(this, false);
        setContentView(R.layout.activity_contact_picker);

        boolean checkAll = getIntent().getBooleanExtra("CHECK_ALL", false);
        ArrayList<String> labels = new ArrayList<String>();
        // one row per phone number; a phone row carries no e-mail
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A null display name becomes "", so the split below never sees null.
                String name = cursor.getString(1) == null ? "" : cursor.getString(1).trim();
                int space = name.indexOf(' ');
                // Splits at the first space only: "Ada Lovelace King" gives first "Ada" and last
                // "Lovelace King". A name with no space becomes the first name, with an empty last
                // name.
                String first = space < 0 ? name : name.substring(0, space);
                String last = space < 0 ? "" : name.substring(space + 1);
                contacts.add(new ContactData(cursor.getString(0), first, last, cursor.getString(2), "", cursor.getString(3), checkAll));
                labels.add(name + "\n" + cursor.getString(2));
            }
            cursor.close();
        }

        lvPickContacts = (ListView) findViewById(R.id.lvPickContacts);
        lvPickContacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvPickContacts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // Each row starts in the CHECK_ALL state, so the list agrees with the checked flag already
        // passed to each ContactData.
        for (int i = 0; i < labels.size(); i++)
            lvPickContacts.setItemChecked(i, checkAll);

        Button btnDone = (Button) findViewById(R.id.btnPickDone);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ArrayList<ContactData> picked = new ArrayList<ContactData>();
        // Positions the user never toggled are absent from the array and read as false.
        SparseBooleanArray checked = lvPickContacts.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            // The flag is written back on every contact, checked or not, so contacts mirrors the
            // list when the result is sent.
            contacts.get(i).checked = checked.get(i);
            if (contacts.get(i).checked)
                picked.add(contacts.get(i));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("CONTACTS_DATA", picked);
        setResult(RESULT_OK, data);
        finish();
    }
}
