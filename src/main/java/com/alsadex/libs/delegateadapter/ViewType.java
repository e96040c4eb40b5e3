package com.alsadex.libs.delegateadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.heidelberg.diabeteskongress.R;

/**
 * The row layouts of the delegate adapters, each with its view holder.
 */
public enum ViewType {

    PHOTO_NOTE(R.layout.widget_notecard),
    TEXT_IMAGEVIEW(R.layout.item_text_image);

    private final int layoutId;

    ViewType(int layoutId) {
        this.layoutId = layoutId;
    }

    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(layoutId, parent, false);
        view.setTag(R.id.view_type, this);
        return view;
    }

    /**
     * The holder kept on the view, made on first use.
     */
    public AbstractViewHolder getViewHolder(View view) {
        AbstractViewHolder holder = (AbstractViewHolder) view.getTag();
        if (holder == null) {
            holder = this == TEXT_IMAGEVIEW ? new AbstractViewHolder.TextViewImageViewHolder(view)
                    : new AbstractViewHolder.RootViewHolder();
            view.setTag(holder);
        }
        return holder;
    }
}
