package com.alsadex.scan;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alsadex.nfc.NfcHandler;
import com.alsadex.nfc.NfcType;
import com.google.zxing.Result;

/**
 * Acts on a scanned code: a contact card (vCard) or a URI, as nfc.NfcHandler does for a tag.
 */
public class ScanResultHandler {

	private final Activity activity;
	private final long eventId;

	public ScanResultHandler(Activity activity, long eventId) {
		this.activity = activity;
		this.eventId = eventId;
	}

	/** False when the code holds neither a card nor a URI. */
	public boolean handle(Result result) {
		String text = result.getText();
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		if (text.startsWith("BEGIN:VCARD")) {
			new NfcHandler(activity).handle(text, NfcType.TYPE_VCARD);
			return true;
		}
		Uri uri = Uri.parse(text);
		if (uri.getScheme() == null) {
			return false;
		}
		activity.startActivity(NfcHandler.createUriIntent(activity, eventId, uri).putExtra("key_qrcode", true));
		return true;
	}
}
