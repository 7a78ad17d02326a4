/*
 * Lists contact entries, each row showing the contact's full name and phone number, with rows
 * recycled when the list view offers one.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Model.ContactData;
import com.talnevex.client.R;

import java.util.ArrayList;

public class InvitedFriendAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<ContactData> mcontacts;

    public InvitedFriendAdapter(Context context, ArrayList<ContactData> contacts) {
        this.context = context;
        // Holds the caller's list directly, so it must stay non-null for getCount.
        mcontacts = contacts;

    }

    @Override
    public int getCount() {
        return mcontacts.size();
    }

    @Override
    public Object getItem(int i) {
        return mcontacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactData mContactDataObj = mcontacts.get(i);
        View vi = view;
        if (view == null) {

            // Inflated only when no recycled view is given; both text fields are then overwritten,
            // so no old contact data lingers.
            vi = LayoutInflater.from(context).inflate(R.layout.invite_friend_row, viewGroup, false);
        }
        TextView friendName = (TextView) vi.findViewById(R.id.friendName);
        TextView friendNumber = (TextView) vi.findViewById(R.id.friendNumber);
        // Full name is first name, a space, then last name; a null part prints as "null".
        friendName.setText(mContactDataObj.firstname + " " + mContactDataObj.lastname);
        friendNumber.setText(mContactDataObj.phoneNmb);
        return vi;
    }
}
