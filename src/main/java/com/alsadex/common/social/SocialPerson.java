/*
 * Plain mutable holder of a person's card, whose getters and setters read and write its fields
 * with no checks. Every text field starts null and mailOptIn starts false until set. Being
 * Serializable, the whole card can be handed on where serialized objects are accepted.
 */
package com.alsadex.common.social;

import java.io.Serializable;

/**
 * A person's card as a sign-in service or the card form gives it, and as the networking module keeps
 * the user's own (EncounterStore.saveSocialPerson), with whether they accept mail from the event.
 */
public class SocialPerson implements Serializable {

    /**
     * Fixed serialization version, which SocialPersonResult declares again for itself. Changing it
     * makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String firstname;
    private String lastname;
    private String company;
    private String function;
    private String phone;
    private String mail;
    private String site;
    private String badge;
    private String address;
    /**
     * Primitive, so it is false until setMailOptIn is called. SocialPersonResult's constructor
     * never sets it, so a card built from an encounter starts with it false.
     */
    private boolean mailOptIn;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isMailOptIn() {
        return mailOptIn;
    }

    public void setMailOptIn(boolean mailOptIn) {
        this.mailOptIn = mailOptIn;
    }
}
