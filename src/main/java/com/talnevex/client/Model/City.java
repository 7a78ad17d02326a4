/*
 * Holds a city's id, its country's id, and its English and Arabic names.
 */
package com.talnevex.client.Model;

public class City {
    public int id;
    public int countryId;
    public String    Name   ;
    public String    NameAr   ;

    public City() {
    }

    /**
     * countryId comes first, before the city's own id.
     */
    public City(int countryId, int _id, String _nameEn, String _nameAr) {
        this.id=_id;
        this.Name=_nameEn;
        this.NameAr=_nameAr;
        this.countryId=countryId;
    }
}
