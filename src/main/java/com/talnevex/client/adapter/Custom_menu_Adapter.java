/*
 * Feeds an AdapterView from a fixed array of menu labels. getCount and getItem read the array, and
 * getView inflates custom_menu_row only when no recycled row is given, then sets the row's
 * tvMenuItem text.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.R;

/**
 * The Adapter that showing the menu items
 */
public class Custom_menu_Adapter extends BaseAdapter {

    Context context;
    String[] menuItems;

    public Custom_menu_Adapter(Context context, String[] menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int i) {
        return menuItems[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since the labels carry no id of their own.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        // A recycled convertView is reused as it is. The text is set below in either case, so a
        // reused row never keeps an old label.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.custom_menu_row, viewGroup, false);
        }
        TextView tvMenuItem = (TextView) row.findViewById(R.id.tvMenuItem);
        tvMenuItem.setText(menuItems[position]);
        return row;
    }
}
