package com.alsadex.libs.delegateadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.heidelberg.diabeteskongress.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A list adapter handing each row to the DelegateAdapter registered for its item's type. Rows of
 * no registered type are made by getOwnView.
 */
public abstract class DelegateAdapterDispatcher extends BaseAdapter {

    private final Map<String, DelegateAdapter> delegates = new HashMap<>();
    private final Map<String, ViewType> viewTypes = new HashMap<>();
    protected final LayoutInflater inflater;

    protected DelegateAdapterDispatcher(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Registers a delegate under the type and view type of its DelegateAdapterType.
     */
    public void register(DelegateAdapter<?> delegate) {
        DelegateAdapterType annotation = delegate.getClass().getAnnotation(DelegateAdapterType.class);
        register(annotation.type(), annotation.viewType(), delegate);
    }

    public void register(String type, ViewType viewType, DelegateAdapter<?> delegate) {
        delegates.put(type, delegate);
        viewTypes.put(type, viewType);
    }

    /**
     * The type of the item at a position (the key of its delegate).
     */
    protected abstract String getItemType(int position);

    /**
     * The row of an item of no registered type; its view type is getViewTypeCount() - 1.
     */
    protected abstract View getOwnView(int position, View convertView, ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType = viewTypes.get(getItemType(position));
        return viewType == null ? ViewType.values().length : viewType.ordinal();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String type = getItemType(position);
        DelegateAdapter delegate = delegates.get(type);
        if (delegate == null) {
            return getOwnView(position, convertView, parent);
        }
        ViewType viewType = viewTypes.get(type);
        if (convertView == null || convertView.getTag(R.id.view_type) != viewType) {
            convertView = viewType.inflate(inflater, parent);
        }
        return delegate.getView(this, convertView, parent, inflater, getItem(position), type, position);
    }
}
