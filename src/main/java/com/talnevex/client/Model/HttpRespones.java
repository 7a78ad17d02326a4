/*
 * Pairs an HTTP response body with its status code. The no-argument form leaves result null and
 * responseCode 0.
 */
package com.talnevex.client.Model;

public class HttpRespones {
    public String result;
    public int responseCode;
    public HttpRespones(String result,int responseCode){
        this.result=result;
        this.responseCode=responseCode;
    }
    public HttpRespones(){

    }
}
