/*
 * Bean with getters and setters for an id, name, code, language, number, open-door price and
 * per-kilometre cost. The strings start empty and the prices start at zero, so the getters do not
 * return null unless a setter is given null. The fields are package-private, so classes in this
 * package can also read and write them directly.
 */
package com.talnevex.client.Model;

public class Info {
    int _id;
    String _name= ""    ;
    String _code= ""   ;
    double _openDoorPrice=0;
    double _kiloMeterCost=0;
    String lang=""  ;
    String number= ""    ;
    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public int getId() {
        return _id;
    }
    public String getName() {
        return _name;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setName(String name) {
        this._name = name;
    }

   public String getLang() {
        return lang;
    }
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public double get_kiloMeterCost() {
        return _kiloMeterCost;
    }
    public double get_openDoorPrice() {
        return _openDoorPrice;
    }

    public void set_kiloMeterCost(double _kiloMeterCost) {
        this._kiloMeterCost = _kiloMeterCost;
    }
    public void set_openDoorPrice(double _openDoorPrice) {
        this._openDoorPrice = _openDoorPrice;
    }
}
