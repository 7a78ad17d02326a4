/*
 * Carries one phone contact between Android components as a Parcelable, with checked marking
 * whether it is selected in the picker. writeToParcel and CREATOR must keep exactly the same field
 * order.
 */
package com.talnevex.client.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact picked for an invitation; checked is its state in the picker.
 */
public class ContactData implements Parcelable {
    public String id;
    public String firstname;
    public String lastname;
    public String phoneNmb;
    public String email;
    public String photo;
    public boolean checked;

    public ContactData(String id, String firstname, String lastname, String phoneNmb, String email, String photo, boolean checked) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.phoneNmb = phoneNmb;
        this.email = email;
        this.photo = photo;
        this.checked = checked;
    }

    /**
     * Rebuilds a contact by reading the six strings in the order writeToParcel writes them, then
     * the flag. Adding or reordering a field means changing both places together.
     */
    public static final Creator<ContactData> CREATOR = new Creator<ContactData>() {
        @Override
        public ContactData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each readString lands on the matching
            // constructor parameter. Any non-zero int reads back as true.
            return new ContactData(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(phoneNmb);
        dest.writeString(email);
        dest.writeString(photo);
        // Written last, as 1 or 0, to match the readInt in CREATOR.
        dest.writeInt(checked ? 1 : 0);
    }
}
