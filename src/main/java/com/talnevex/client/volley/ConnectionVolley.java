/*
 * A StringRequest that supplies its own form params and headers, and can show a progress dialog
 * from construction until Volley finishes the request. Because the dialog is shown in the
 * constructor, the request must be built on the main thread. It should be queued straight away,
 * since only onFinish dismisses the dialog.
 */
package com.talnevex.client.volley;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.R;

import java.util.Collections;
import java.util.Map;

/**
 * Posts params as a form with the given headers and hands the body to the listener as a String;
 * with showDialog a progress dialog stays up while the request runs.
 */
public class ConnectionVolley extends StringRequest {
    private Map<String, String> params;
    private Map<String, String> headers;
    private ProgressDialog dialog;

    public ConnectionVolley(Context context, int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, String> params, boolean showDialog) {
        // Passes an empty immutable map, so getHeaders never returns null on this path.
        this(context, method, url, listener, errorListener, params, Collections.<String, String>emptyMap(), showDialog);
    }

    public ConnectionVolley(Context context, int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, String> params,
                            Map<String, String> headers, boolean showDialog) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
        if (showDialog) {
            dialog = ProgressDialogHelper.getProgressDialog(context, context.getString(R.string.please_wait), false, false);
            dialog.show();
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as the form body for POST and PUT requests; a GET request sends no
        // body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // dialog is null when showDialog was false. Otherwise it closes when Volley finishes the
        // request, whether it succeeded or failed.
        if (dialog != null)
            dialog.dismiss();
    }
}
