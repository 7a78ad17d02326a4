/*
 * Validates the profile form by copying its four fields into a RegisterViewModel and returning
 * that model's result. Profile and registration therefore share one set of rules.
 */
package com.talnevex.client.ViewModels;

import android.app.Activity;

import com.talnevex.client.Model.City;
import com.talnevex.client.Model.Country;

/**
 * Checks the profile fields with the rules of RegisterViewModel.
 */
public class ProfileViewModel implements IViewModelValidation {
    private Activity activity = null;

    public ProfileViewModel(Activity _activity) {
        this.activity = _activity;
    }

    public String firstName;
    public String lastName;
    public String email;
    public String password;

    @Override
    public ValidationResult Validate() {
        // A new RegisterViewModel is made on every call, so nothing is kept between validations.
        // The activity is passed to it unchanged.
        RegisterViewModel rules = new RegisterViewModel(activity);
        rules.firstName = firstName;
        rules.lastName = lastName;
        rules.email = email;
        rules.password = password;
        // the profile does not edit country, city or number: give values that pass their checks
        rules.country = new Country();
        rules.country.id = 1;
        rules.city = new City(1, 1, "", "");
        rules.number = "100000000";
        return rules.Validate();
    }
}
