package com.alsadex.libs.delegateadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a row, kept as the row's tag.
 */
public abstract class AbstractViewHolder {

    /** A text with an image (layout item_text_image). */
    public static class TextViewImageViewHolder extends AbstractViewHolder {

        public final TextView textView;
        public final ImageView imageView;

        TextViewImageViewHolder(View view) {
            textView = (TextView) view.findViewById(android.R.id.text1);
            imageView = (ImageView) view.findViewById(android.R.id.icon);
        }
    }

    /** A row with no views to keep. */
    public static class RootViewHolder extends AbstractViewHolder {
    }
}
