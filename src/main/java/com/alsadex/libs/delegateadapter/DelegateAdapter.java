package com.alsadex.libs.delegateadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the row of one kind of item for a DelegateAdapterDispatcher. The convert view is the
 * layout of the delegate's ViewType, made by the dispatcher when there is none to reuse.
 *
 * @param <T> the item type
 */
public interface DelegateAdapter<T> {

    View getView(DelegateAdapterDispatcher dispatcher, View convertView, ViewGroup parent,
                 LayoutInflater inflater, T item, String type, int position);
}
