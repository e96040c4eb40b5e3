/*
 * Handles an NFC NDEF intent by pulling either vCard text or a URI out of it and passing that to
 * NfcDataImporter, then finishes. For the two vCard MIME types, every NDEF message is serialized
 * and joined, then cut so it starts at the card. For any other MIME type, the intent's data string
 * is used as a URI. Nothing is imported when the action is not NDEF_DISCOVERED or no text is
 * found.
 */
package com.alsadex.modules.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.alsadex.actions.NfcDataImporter;
import com.alsadex.nfc.NfcType;

public class NFCActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String datas = null;
        NfcType typeDatas = null;

        Intent intent = getIntent();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

            // Both common vCard MIME types are accepted; a null type falls through to the URI
            // branch.
            if (intent.getType() != null && (intent.getType().equals("text/vcard") || intent.getType().equals("text/x-vcard"))) {
                typeDatas = NfcType.TYPE_VCARD;

                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                NdefMessage[] msgs;
                if (rawMsgs != null) {
                    msgs = new NdefMessage[rawMsgs.length];
                    for (int i = 0; i < rawMsgs.length; i++) {
                        msgs[i] = (NdefMessage) rawMsgs[i];
                    }
                } else {
                    // A missing messages extra gives an empty array, so no BEGIN:VCARD is found,
                    // datas becomes null and nothing is imported.
                    msgs = new NdefMessage[0];
                }

                StringBuilder vcardDatas = new StringBuilder();
                for (int i = 0; i < msgs.length; i++) {
                    vcardDatas.append(new String(msgs[i].toByteArray()));
                }

                datas = vcardDatas.toString();
                // The serialized messages carry bytes before the card text. Everything before
                // BEGIN:VCARD is dropped so the importer gets text starting at the card; without
                // it there is no card to import.
                int cardStart = vcardDatas.indexOf("BEGIN:VCARD");
                datas = cardStart < 0 ? null : datas.substring(cardStart);
            } else {
                typeDatas = NfcType.TYPE_URI;
                datas = intent.getDataString();
            }
        }

        // This check covers both a card that was not found and an empty data string.
        if (datas != null && datas.length() > 0) {
            NfcDataImporter importer = new NfcDataImporter(this);
            importer.importData(datas, typeDatas);
        }

        finish();
    }

}
