/*
 * Plain holder for one car type: its English and Arabic names, its service-provider and
 * reservation flags, its price values and whether it supports promotions.
 */
package com.talnevex.client.Model;

public class CarType {
    public String typeName_En;
    public String typeName_Ar;
    public boolean IsServiceProvider;
    public boolean hasReservation;
    public int CarId;
    public Double waitingCostperMin ;
    public Double HourCost ;
    public Double OpenDoorPrice ;
    public Double KilometerCost ;
    public boolean SupportPromotion;

    /**
     * IsServiceProvider comes first, before the names, so callers must follow this order exactly.
     * The price values are boxed Doubles, may be passed as null and are stored as given.
     */
    public CarType(boolean IsServiceProvider,String typeName_En,String TypeName_Ar,boolean hasReservation, int CarId, Double waitingCostperMin ,
                   Double HourCost ,Double OpenDoorPrice ,Double KilometerCost ,boolean SupportPromotion){
         this.IsServiceProvider=IsServiceProvider;
         this.typeName_En=typeName_En;
         this.typeName_Ar=TypeName_Ar;
         this.hasReservation=hasReservation;
         this.CarId=CarId;
         this.waitingCostperMin=waitingCostperMin;
         this.HourCost=HourCost;
         this.OpenDoorPrice=OpenDoorPrice;
         this.KilometerCost=KilometerCost;
         this.SupportPromotion=SupportPromotion;
    }

}
