/*
 * Holds a driver's position, image flag, company id, own id, car details, email, name, phone
 * number and username in public fields. The getters only return these fields and there are no
 * setters, so values have to be assigned to the fields directly. Until then, strings stay null and
 * numbers stay zero.
 */
package com.talnevex.client.Model;

public class Driver {
    public double Lat;
    public double Lng;
    public boolean HasImage;
    public int CompanyId;
    public int Id;
    public String CarModel;
    public String  CarPlateNumber;

    public String Email;
    public String Name;
    public String PhoneNumber;
    public String Username;

    //  getters
    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public int getId() {
        return Id;
    }

    public String getCarModel() {
        return CarModel;
    }

    public String getCarPlateNumber() {
        return CarPlateNumber;
    }

    public String getEmail() {
        return Email;
    }

    public String getName() {
        return Name;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getUsername() {
        return Username;
    }
}
