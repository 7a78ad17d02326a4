/*
 * Feeds a spinner or list with the cities of one country, loaded once when the adapter is built,
 * showing each city's English or Arabic name by the current app language.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.City;
import com.talnevex.client.R;

import java.util.ArrayList;

/**
 * The Adapter that showing the Cities
 */
public class CityAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<City> CityList;

    public CityAdapter(Context context, int countryId) {
        this.context = context;
        // The list is fixed at construction; to show another country's cities a new adapter must
        // be made.
        CityList = CountryHelper.getCities(context, countryId);

    }

    @Override
    public int getCount() {
        return CityList.size();
    }

    @Override
    public Object getItem(int i) {
        return CityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // Reuses the recycled row when given one and only inflates a new one otherwise; the
            // country row layout serves for cities too.
            row = LayoutInflater.from(context).inflate(R.layout.row_sp_countries, viewGroup, false);
        }
        TextView tvCountryText = (TextView) row.findViewById(R.id.tvCountryText);
        // Any language other than "en" falls back to the Arabic name.
        if (LanguageHelper.getCurrentLanguage(context).equals("en")) {
            tvCountryText.setText(CityList.get(position).Name);
        } else {
            tvCountryText.setText(CityList.get(position).NameAr);
        }
        return row;
    }
}
