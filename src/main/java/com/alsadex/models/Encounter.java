package com.alsadex.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A business card kept by the networking module: the user's own (myCarte) or one met at the event.
 * Its phone, mail and address fields may hold several values separated by ';'.
 */
public class Encounter extends EncounterBase {

    public Encounter() {
        super();
    }

    public Encounter(Long id) {
        super(id);
    }

    public Encounter(Long id, String firstname, String lastname, String company, String function, String mail, String phone,
            String site, String address, String badge, java.util.Date date, Boolean myCarte) {
        super(id, firstname, lastname, company, function, mail, phone, site, address, badge, date, myCarte);
    }

    /** First and last name, e.g. "Anna Meyer". */
    public String getName() {
        return TextUtils.join(" ", nonEmpty(firstname, lastname));
    }

    /** The name as a vCard wants it: last name, then first name. */
    public Iterable<String> getIterableNames() {
        return Arrays.asList(lastname == null ? "" : lastname, firstname == null ? "" : firstname);
    }

    public Iterable<String> getIterableAddresses() {
        return split(address);
    }

    public Iterable<String> getIterablePhones() {
        return split(phone);
    }

    public Iterable<String> getIterableEmails() {
        return split(mail);
    }

    private static List<String> split(String values) {
        return nonEmpty(values == null ? new String[0] : values.split(";"));
    }

    private static List<String> nonEmpty(String... values) {
        List<String> kept = new ArrayList<String>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && value.trim().length() > 0) {
                kept.add(value.trim());
            }
        }
        return kept;
    }
}
