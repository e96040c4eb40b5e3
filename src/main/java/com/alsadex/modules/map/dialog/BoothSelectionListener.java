package com.alsadex.modules.map.dialog;

import com.alsadex.models.Booth;

/**
 * Gets the booth chosen in a SearchBoothDialog.
 */
public interface BoothSelectionListener {

    void onBoothSelected(Booth booth);
}
