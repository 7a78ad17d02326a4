/*
 * Holds a payment type's id and its English and Arabic names. It implements Serializable, so
 * instances can be put into a Bundle or an Intent extra.
 */
package com.talnevex.client.Model;

import java.io.Serializable;

public class PaymentType implements Serializable {
     public int Payment_typId;
     public String Payment_typeName_En;
     public String Payment_typeName_Ar;
     public PaymentType(){

     }
    public PaymentType( int Payment_typId,String Payment_typeName_En,String Payment_typeName_Ar){
        this.Payment_typId=Payment_typId;
        this.Payment_typeName_En=Payment_typeName_En;
        this.Payment_typeName_Ar=Payment_typeName_Ar;
    }


}
