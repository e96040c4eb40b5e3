package com.alsadex.nfc;

/**
 * What a scanned tag or code holds: a contact card (vCard) or a URI.
 */
public enum NfcType {
	TYPE_VCARD, TYPE_URI
}
