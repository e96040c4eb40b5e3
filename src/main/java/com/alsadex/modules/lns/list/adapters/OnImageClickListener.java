package com.alsadex.modules.lns.list.adapters;

import com.alsadex.libs.flipimageview.FlipImageView;

/**
 * Told when the image of a list row is tapped.
 */
public interface OnImageClickListener {

    void onImageClicked(String url, FlipImageView target);
}
