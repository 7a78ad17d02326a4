/*
 * Plain holder of account fields, all public. The constructor sets them once and checks nothing,
 * so any of them may be null.
 */
package com.talnevex.client.Model;

public class Profile {
    public String firstName;
    public String lastName;
    public String number;
    public String email;
    public String password;

    public Profile(String firstName, String lastName, String number, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.number = number;
        this.email = email;
        this.password = password;
    }
}
