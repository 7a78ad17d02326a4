package com.talnevex.client.ServiceHandlers;

import com.talnevex.client.Model.HttpRespones;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Handling the Post request and return back the response
 */
public class DoPost {


    /**
     * Create the post request with the parameters, and return the Response
     *
     * @param request
     * @return the response
     */
    public HttpRespones DoPost(PostRequest request, boolean secure, String Token) {
        // Only replaced in the catch blocks; every successful path returns from inside the try.
        HttpRespones mhttpResponse = new HttpRespones();

        try {
            URL url = new URL(request.getUrl());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            URLEncoder.encode(request.toString(), "UTF-8");
            // Request headers have to be set before getOutputStream() below, because that call
            // opens the connection and later header changes are refused.
            if (secure) {
                conn.setRequestProperty("Authorization", "Bearer " + Token);
            }

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

            // If both a string body and a JSON object are set, both are written, string first,
            // with nothing in between.
            if(request.getStringObject() !=null){
                wr.write(request.getStringObject().getBytes("UTF-8"));
            }
            if (request.getObject() != null) {
                wr.write(request.getObject().toString().getBytes("UTF-8"));
            }

            wr.flush();
            wr.close();
            // Sends the request and blocks until the status line arrives.
            int responseCode = conn.getResponseCode();

            mhttpResponse.responseCode = responseCode;
            // Error codes, from 400 on, take this branch; an error sent with no body reads as empty.
            if (responseCode >= 400) {
                InputStream errorStream = conn.getErrorStream();
                InputStream is = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                StringBuilder sb = new StringBuilder();
                String line;

                BufferedReader read = new BufferedReader(new InputStreamReader(is));
                // readLine drops line terminators, so the result holds the body lines joined with
                // no separator.
                while ((line = read.readLine()) != null) {
                    sb.append(line);
                }
                wr.flush();
                read.close();
                conn.disconnect();
                mhttpResponse.result = sb.toString();
                return mhttpResponse;
            } else {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                StringBuilder sb = new StringBuilder();
                String line;

                BufferedReader read = new BufferedReader(new InputStreamReader(is));
                while ((line = read.readLine()) != null) {
                    sb.append(line);
                }
                wr.flush();
                read.close();
                conn.disconnect();
                mhttpResponse.result = sb.toString();
                return mhttpResponse;
            }
        } catch (MalformedURLException e) {
            // A bad URL, including a null one, becomes code 500 with "Error".
            e.printStackTrace();
            mhttpResponse = new HttpRespones("Error", 500);
        } catch (IOException e) {
            // Every other I/O failure, such as no connection or a timeout, becomes code 500 with
            // "Error" too: only the server's own 401 asks for a new token.
            e.printStackTrace();
            mhttpResponse = new HttpRespones("Error", 500);
        }

        return mhttpResponse;
    }

    /**
     * Not implemented; always returns "error"
     *
     * @param request
     * @return "error"
     */
    public String doPost(PostRequest request) {

        return "error";


    }


}
