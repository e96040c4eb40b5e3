package com.alsadex.common.nfc;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import com.alsadex.models.Encounter;

/**
 * Plain stand-in for sharing a business card over Android Beam, a device feature that is not
 * rebuilt here: it offers no message to push, so nothing is sent.
 */
public class EncounterNdefCallback implements NfcAdapter.CreateNdefMessageCallback {

    public EncounterNdefCallback(Encounter encounter) {
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        return null;
    }
}
