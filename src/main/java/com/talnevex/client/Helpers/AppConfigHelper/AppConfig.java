/*
 * Holds the app's fixed settings: server endpoint addresses built from one host, request codes and
 * extra keys passed between screens when picking start and end places, and the ids plus English
 * and Arabic names of payment and reservation types. Two factory methods turn those ids and names
 * into new model lists for pickers, and one method reads the installed version code.
 */
package com.talnevex.client.Helpers.AppConfigHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservatioinType;

import java.util.ArrayList;
import java.util.List;

public  class AppConfig {

    /**
     * The host comes from the taxi.backend system property when it is set and otherwise falls back
     * to the built-in address. Every URL below is joined to it once, when the class loads, so
     * changing the property afterwards has no effect.
     */
    public static final String HUB_HOST = System.getProperty("taxi.backend", "https://www.taxi-service.example");
    public static final String HUB_NAme = "taxiHub";
    public static final String LOGIN_URL = HUB_HOST+"/token";
    public static final String REGISTER_URL = HUB_HOST+"/api/users/register";
    public static final String REQUEST_CODE_URL = HUB_HOST+"/api/users/requestcode";
    public static final String CONFIRM_URL = HUB_HOST+"/api/users/confirm";
    public static final String UPDATE_PROFILE_URL = HUB_HOST+"/api/users/UpdateProfile";
    public static final String FETCH_PROFILE_URL = HUB_HOST+"/api/users/FetchProfile";
    public static final String UPDATE_PUSH_NOTI_URL = HUB_HOST+"/api/users/updatepush";
    public static final String GET_PROMOTION_CREDIT_URL = HUB_HOST+"/api/users/GetPromotion";
    public static final String ADD_PROMOTION_URL = HUB_HOST+"/api/users/AddPromotionCode";
    public static final String CAR_TYPES_URL = HUB_HOST+"/api/users/carTypes";
    public static final String INVITE_FRIEND_URL = HUB_HOST+"/api/users/InviteFriends";
    public static final String CONTACT_URL = HUB_HOST+"/api/users/ContactUs";
    /**
     * Ends with a slash so a driver photo file name can be appended directly.
     */
    public static final String DRIVER_PHOTO_URL=HUB_HOST+"/uploads/drivers/profile/";
    public static final String DIRECTIONS_URL=HUB_HOST+"/maps/api/directions/json";
    /**
     * The start and end request codes have different values, which lets a caller tell the
     * start-address result from the end-address result.
     */
    public static final int REQUIST_START_ADDRES_CODE=5;
    public static final int REQUIST_END_ADDRES_CODE=6;
    public static final String PLACE_REGUEST_KEY="PlaceKey";
    public static final String PICK_ADDRESS_EXTRA_KEY="resultAddress";
    public static final String PICKED_PLACE_LATITUDE_EXTRA_KEY="pickedlatitude";
    public static final String PICKED_PLACE_LONGITUDE_EXTRA_KEY="pickedlongitude";
    /**
     * Extra keys for passing the trip's start and end coordinates between screens, with a separate
     * key for each latitude and longitude.
     */
    public static final String START_PLACE_LATITUDE_EXTRA="slatitude";
    public static final String START_PLACE_LONGITUDE_EXTRA="slongitude";
    public static final String END_PLACE_LATITUDE_EXTRA="elatitude";
    public static final String END_PLACE_LONGITUDE_EXTRA="elongitude";
    public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String CLIENT_APP_ID = "1";
    public static final String CASH_NAME_ENG = "Cash";
    public static final String CASH_NAME_AR = "كاش";
    public static final String DAILY_NAME_ENG = "Daily";
    public static final String DAILY_NAME_AR  = "يومى";
    public static final String PROMOTION_NAME_ENG = "Promotion";
    public static final String PROMOTION_NAME_AR  = "عرض";
    public static final String WEEKLY_NAME_ENG = "Weekly";
    public static final String WEEKLY_NAME_AR  = "اسبوعى";
    public static final String MONTHLY_NAME_ENG = "Monthly";
    public static final String MONTHLY_NAME_AR  = "شهرى";
    public static final String ONE_TIME_NAME_ENG = "One Time";
    public static final String ONE_TIME_NAME_AR  = "مرة واحدة";
    public static final int ANDROID_APP_ID=2;
    public static final int PROMOTION_ID=2;
    public static final int CASH_ID=1;
    public static final int DAILY_ID=3;
    public static final int MONTHLY_ID=8;
    public static final int WEEKLY_ID=9;
    public static final int ONE_TIME_ID=10;

    /**
     * Cash is always first, and the promotion entry is appended only when promotion is true, so
     * the list holds one or two items. A new list is built on each call, so callers may modify it.
     */
    public static List<PaymentType> getPaymentList(boolean promotion){
        List<PaymentType> PaymentList=new ArrayList<>();
        PaymentList.add(new PaymentType(CASH_ID,CASH_NAME_ENG,CASH_NAME_AR));
        if(promotion){
            PaymentList.add(new PaymentType(PROMOTION_ID,PROMOTION_NAME_ENG,PROMOTION_NAME_AR));
        }
        return PaymentList;
    }
    /**
     * Always returns the four types in the fixed order one time, daily, weekly, monthly, each with
     * its id and both names.
     */
    public static List<ReservatioinType> getReservationTypeList(){
        List<ReservatioinType> ReservatioinTypeList=new ArrayList<>();
        ReservatioinTypeList.add(new ReservatioinType(ONE_TIME_ID,ONE_TIME_NAME_ENG,ONE_TIME_NAME_AR));
        ReservatioinTypeList.add(new ReservatioinType(DAILY_ID,DAILY_NAME_ENG,DAILY_NAME_AR));
        ReservatioinTypeList.add(new ReservatioinType(WEEKLY_ID,WEEKLY_NAME_ENG,WEEKLY_NAME_AR));
        ReservatioinTypeList.add(new ReservatioinType(MONTHLY_ID,MONTHLY_NAME_ENG,MONTHLY_NAME_AR));
        return  ReservatioinTypeList;
    }

    /**
     *
     * @return applicaion version Code
     */
    public static int getAppVersionCode(Context context){
        // Stays 0 when the package lookup throws, so callers get 0 instead of an exception.
        int  versionCode=0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return  versionCode;
    }
}
