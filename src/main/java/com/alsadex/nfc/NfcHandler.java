package com.alsadex.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alsadex.Application;
import com.alsadex.modules.basic.GEMainActivity;

/**
 * Acts on what a tag or a code held: a URI is opened by the event's main screen (as a link into the
 * app), a contact card (vCard) is offered to the device's contacts.
 */
public class NfcHandler {

	private final Activity activity;

	public NfcHandler(Activity activity) {
		this.activity = activity;
	}

	public void handle(String data, NfcType type) {
		if (type == NfcType.TYPE_VCARD) {
			activity.startActivity(createContactIntent(data));
		} else {
			activity.startActivity(createUriIntent(activity, Application.getInstance().getCurrentEventId(), Uri.parse(data))
					.putExtra("key_nfc", true));
		}
	}

	/** The main screen of the event, to open the URI. */
	public static Intent createUriIntent(Context context, long eventId, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, GEMainActivity.class);
		intent.putExtra("key_event_id", eventId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/** A new contact filled from the card's name, company, title, phone, e-mail, address and note. */
	static Intent createContactIntent(String vcard) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		for (String line : vcard.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			// the property name, without its parameters (e.g. "TEL;TYPE=work")
			String name = line.substring(0, colon).split(";")[0].toUpperCase();
			String value = line.substring(colon + 1).trim();
			if (name.equals("FN")) {
				intent.putExtra(ContactsContract.Intents.Insert.NAME, value);
			} else if (name.equals("N") && !intent.hasExtra(ContactsContract.Intents.Insert.NAME)) {
				intent.putExtra(ContactsContract.Intents.Insert.NAME, value.replace(';', ' ').trim());
			} else if (name.equals("ORG")) {
				intent.putExtra(ContactsContract.Intents.Insert.COMPANY, value);
			} else if (name.equals("TITLE")) {
				intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, value);
			} else if (name.equals("TEL")) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, value);
			} else if (name.equals("EMAIL")) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, value);
			} else if (name.equals("ADR")) {
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, value.replace(';', ' ').trim());
			} else if (name.equals("NOTE")) {
				intent.putExtra(ContactsContract.Intents.Insert.NOTES, value);
			}
		}
		return intent;
	}
}
