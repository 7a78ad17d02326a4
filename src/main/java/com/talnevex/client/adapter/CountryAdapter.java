/*
 * Shows a caller-supplied list of countries in a spinner or list, labelling each row with its
 * English or Arabic name according to the current app language.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.Country;
import com.talnevex.client.R;

import java.util.ArrayList;

/**
 * The Adapter that showing the Countries
 */
public class CountryAdapter extends BaseAdapter {


    Context context;
    ArrayList<Country> CountryList;

    /**
     * Constructor
     *
     * @param context
     * @param _CountryList
     */
    public CountryAdapter(Context context, ArrayList<Country> _CountryList) {
        this.context = context;
        // The caller's list itself is kept, not copied, so changes made to it later appear in the
        // rows once the adapter is told the data changed.
        CountryList = _CountryList;

    }

    @Override
    public int getCount() {
        return CountryList.size() - 1;
    }

    @Override
    public Object getItem(int i) {
        return CountryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // A recycled row is reused as is; only a missing one is inflated.
            row = LayoutInflater.from(context).inflate(R.layout.row_sp_countries, viewGroup, false);
        }
        TextView tvCountryText = (TextView) row.findViewById(R.id.tvCountryText);
        // Only "en" shows nameEn; every other language shows nameAr.
        if (LanguageHelper.getCurrentLanguage(context).equals("en")) {
            tvCountryText.setText(CountryList.get(position).nameEn);
        } else {
            tvCountryText.setText(CountryList.get(position).nameAr);
        }
        return row;
    }


}
