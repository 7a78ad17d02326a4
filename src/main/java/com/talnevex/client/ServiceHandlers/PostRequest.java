package com.talnevex.client.ServiceHandlers;

import org.json.JSONObject;

/**
 * The URL and body for DoPost. The body is a raw string, a JSON object, or both.
 */
public  class  PostRequest {


    /**
     * Hold the JSON Object that we want to send
     */
    JSONObject object;
    /**
     * Hold the URL that we want to send
     */
    String url;

    /**
     * Raw body text; DoPost writes it before the JSON object.
     */
    String sOject;

    /**
     * constructor that take the JSON Object the URL
     */
    public PostRequest(JSONObject _object, String _url) {
        this.object = _object;
        this.url = _url;
    }

    /**
     * Leaves every field null; set the URL before sending.
     */
    public PostRequest() {

    }

    public String getStringObject() {
        return sOject;
    }

    public JSONObject getObject() {
        return object;
    }

    public String getUrl() {
        return url;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }

    public void setStringObject(String object) {
        this.sOject = object;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
