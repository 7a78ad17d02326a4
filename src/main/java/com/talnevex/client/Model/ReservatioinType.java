/*
 * Holds a reservation type's id with its English and Arabic names. The empty constructor leaves
 * the id at 0 and both names null.
 */
package com.talnevex.client.Model;

public class ReservatioinType {
    public int ReservatioinTypeId;
    public String ReservatioinTypeName_En;
    public String ReservatioinTypeName_Ar;

    public ReservatioinType() {
    }

    public ReservatioinType(int ReservatioinTypeId, String ReservatioinTypeName_En, String ReservatioinTypeName_Ar) {
        this.ReservatioinTypeId = ReservatioinTypeId;
        this.ReservatioinTypeName_En = ReservatioinTypeName_En;
        this.ReservatioinTypeName_Ar = ReservatioinTypeName_Ar;
    }
}
