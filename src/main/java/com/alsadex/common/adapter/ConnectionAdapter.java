/*
 * Lists the connection types as one-line text rows, with each label's string taken from the
 * activity.
 */
package com.alsadex.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The ways to connect, one row each; an unknown way (null) shows an empty row.
 */
public class ConnectionAdapter extends BaseAdapter {

    private final Activity activity;
    private final ConnectionType[] connections;

    public ConnectionAdapter(Activity activity, ConnectionType[] connections) {
        this.activity = activity;
        this.connections = connections;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows nothing instead of failing.
        return connections == null ? 0 : connections.length;
    }

    @Override
    public ConnectionType getItem(int position) {
        return connections[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 has a TextView as its root, so a recycled row can be cast directly
        // and given a new label.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
        ConnectionType connection = getItem(position);
        // A null entry in the array gets an empty row instead of a lookup of a label it does not
        // have.
        view.setText(connection == null ? "" : activity.getString(connection.getLabel()));
        return view;
    }
}
