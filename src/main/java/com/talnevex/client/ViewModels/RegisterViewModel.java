/*
 * Holds registration form input and checks it in a fixed order, returning the first failed rule as
 * a ValidationResult whose message comes from the activity's string resources.
 */
package com.talnevex.client.ViewModels;

import android.app.Activity;

import com.talnevex.client.Model.City;
import com.talnevex.client.Model.Country;
import com.talnevex.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterViewModel implements IViewModelValidation {
    /**
     * Used only to look up localized error messages, so Validate needs a non-null activity.
     */
    private Activity activity = null;

    public RegisterViewModel(Activity _activity) {
        this.activity = _activity;
    }

    /**
     * The screen fills these public fields before calling Validate; each must be non-null or the
     * checks throw NullPointerException.
     */
    public String firstName;
    public String lastName;
    public Country country;
    public City city;
    public String number;
    public String email;
    public String password;

    @Override
    public ValidationResult Validate() {
        // Checks stop at the first failure, so only one message comes back; a first name like "Al"
        // (length 2) is rejected here whatever the later fields hold.
        if (this.firstName.length() < 3) {
            return new ValidationResult(false, activity.getString(R.string.enter_your_fname));
        } else if (this.lastName.length() < 3) {
            return new ValidationResult(false, activity.getString(R.string.enter_your_lname));
        } else if (country.id == 0) {
            return new ValidationResult(false, activity.getString(R.string.choose_country));
        } else if (city.id == 0) {
            return new ValidationResult(false, activity.getString(R.string.choose_city));
        } else if (number.length() == 0) {
            return new ValidationResult(false, activity.getString(R.string.enter_mobi));
        } else if (number.length() < 9) {
            // A number like "501234567" has 9 characters and passes; "50123456" is rejected.
            return new ValidationResult(false, activity.getString(R.string.m_cannot_less_than));
        } else if (number.charAt(0) == '0') {
            return new ValidationResult(false, activity.getString(R.string.cant_start));
        } else if (this.password.length() < 6) {
            return new ValidationResult(false, activity.getString(R.string.enter_your_password));
        } else if (email.length() == 0) {
            return new ValidationResult(false, activity.getString(R.string.enter_your_email));
        } else if (!isEmailValid(this.email)) {
            return new ValidationResult(false, activity.getString(R.string.wrong_email));
        } else {
            return new ValidationResult(true, "");
        }
    }


    private boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
