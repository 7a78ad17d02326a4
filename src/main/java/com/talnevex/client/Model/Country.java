/*
 * Holds a country's id, code, and English and Arabic names, set directly on the public fields.
 */
package com.talnevex.client.Model;

public class Country {
     public int id;
     public String nameEn ;
     public String nameAr ;
     public String    code   ;
     public Country(){

     }
}
