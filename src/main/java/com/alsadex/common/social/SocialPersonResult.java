package com.alsadex.common.social;

import com.alsadex.models.Encounter;

/**
 * The card a badge login brought (the own card it saved), as a person to fill the card form with.
 */
public class SocialPersonResult extends SocialPerson {

    private static final long serialVersionUID = 1L;

    public SocialPersonResult(Encounter encounter) {
        setFirstname(encounter.getFirstname());
        setLastname(encounter.getLastname());
        setCompany(encounter.getCompany());
        setFunction(encounter.getFunction());
        setPhone(encounter.getPhone());
        setMail(encounter.getMail());
        setSite(encounter.getSite());
        setBadge(encounter.getBadge());
        setAddress(encounter.getAddress());
    }
}
