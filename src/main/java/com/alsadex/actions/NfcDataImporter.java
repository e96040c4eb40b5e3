package com.alsadex.actions;

import android.app.Activity;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.nfc.NfcType;

/**
 * Brings what an NFC tag held into the app: the current event's main screen opens with it, and its
 * home screen hands it to nfc.NfcHandler.
 */
public class NfcDataImporter {

	private final Activity activity;

	public NfcDataImporter(Activity activity) {
		this.activity = activity;
	}

	public void importData(String data, NfcType type) {
		Intent intent = new Intent(activity, GEMainActivity.class);
		intent.putExtra("key_event_id", Application.getInstance().getCurrentEventId());
		intent.putExtra("key_nfc", true);
		intent.putExtra("key_nfc_data", data);
		intent.putExtra("key_nfc_type", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
