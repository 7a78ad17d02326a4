/*
 * Shows the accept-terms screen: it applies LanguageHelper.init_Language before setContentView, so
 * the layout is inflated afterwards, then installs the layout's Toolbar as this activity's support
 * action bar.
 */
package com.talnevex.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;

public class AcceptTermsActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LanguageHelper.init_Language(AcceptTermsActivity.this, false);

        setContentView(R.layout.activity_accept_terms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }



}
