/*
 * Logs in with a phone number and password using a password grant, then caches the returned access
 * token and its absolute expiry time in shared preferences. getAccessToken returns true only after
 * both values have been stored; any failure along the way returns false without rethrowing.
 */
package com.talnevex.client.Helpers.AuthorizationHelper;

import android.content.Context;
import android.util.Log;

import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;

import org.json.JSONObject;

import java.net.URLEncoder;

public class AuthorizationHelper {


    public static boolean getAccessToken(Context context,String Number,String Password) {
        boolean success=false;
        try {
            Log.v("accessToken","entered");
            // the password goes into a form-encoded body, so it has to be escaped
            String loginBody = "username=" + AppConfig.CLIENT_APP_ID + Number + "&password=" + URLEncoder.encode(Password, "UTF-8") + "&grant_type=password";
            PostRequest requestLogin = new PostRequest();
            requestLogin.setUrl(AppConfig.LOGIN_URL);
            requestLogin.setStringObject(loginBody);
            HttpRespones resultLogin = new DoPost().DoPost(requestLogin, false, "first_noToken");
            // A body that is not JSON, or that lacks access_token or expires_in, throws here; the
            // catch takes it and the method returns false.
            JSONObject jsonObject = new JSONObject(resultLogin.result);
            String accessToken = jsonObject.getString("access_token");
            long expiresTime = jsonObject.getLong("expires_in");
            // expires_in counts seconds from now. For example, 3600 gives the current time plus
            // 3,600,000 ms, which is stored as a decimal string.
            long ExpirationTime = System.currentTimeMillis() + expiresTime * 1000;
            SharedPrefHelper.setSharedString(context, "accessToken", accessToken);
            SharedPrefHelper.setSharedString(context, "expireTokenTime", "" + ExpirationTime);
            Log.v("accessToken","success");
            success=true;
        }catch(Exception e){

        }
        return success;
    }

}
