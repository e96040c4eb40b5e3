package com.alsadex.modules.badge;

/** An attendee as a badge service answers for a badge id (BadgeModule.findBadge). */
public class Badge {

    private String lastname;
    private String firstname;
    private String mail;
    private String phone;
    private String badge;

    public String getLastname() {
        return lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getMail() {
        return mail;
    }

    public String getPhone() {
        return phone;
    }

    public String getBadge() {
        return badge;
    }
}
