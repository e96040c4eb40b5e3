package com.alsadex.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.net.Uri;
import android.graphics.Bitmap;

import com.alsadex.Application;

import java.util.ArrayList;
import java.util.Date;

/**
 * Intents handed to the device's apps (new contact, new calendar event, share), and a stand-in
 * for push registration: the device's push service (Play services) is not rebuilt here,
 * so registering only records, per event, the notification setting ("notif_status") the device
 * registered with; nothing is sent and no push arrives. Application.needsPushRegistration() and
 * needsPushUpdate() read what it records.
 */
public final class PushRegistrar {

    private PushRegistrar() {
    }

    public static void register(Context context, long eventId) {
        Application application = (Application) context.getApplicationContext();
        application.getPreferences().edit()
                .putBoolean("push_registered_" + eventId, application.getPreferences().getBoolean("notif_status", true)).apply();
    }

    /** After the notification setting changed. */
    public static void updateRegistration(Context context, long eventId) {
        register(context, eventId);
    }

    /** Opens the contacts app on a new contact with these details; null details are left out. */
    public static Intent createContactIntent(String name, String company, String email, String secondaryEmail, String phone,
            String secondaryPhone, String postal, String jobTitle, String website, String imHandle, String notes) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfSet(intent, ContactsContract.Intents.Insert.NAME, name);
        putIfSet(intent, ContactsContract.Intents.Insert.COMPANY, company);
        putIfSet(intent, ContactsContract.Intents.Insert.EMAIL, email);
        putIfSet(intent, ContactsContract.Intents.Insert.SECONDARY_EMAIL, secondaryEmail);
        putIfSet(intent, ContactsContract.Intents.Insert.PHONE, phone);
        putIfSet(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE, secondaryPhone);
        putIfSet(intent, ContactsContract.Intents.Insert.POSTAL, postal);
        putIfSet(intent, ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
        putIfSet(intent, ContactsContract.Intents.Insert.IM_HANDLE, imHandle);
        putIfSet(intent, ContactsContract.Intents.Insert.NOTES, notes);
        if (website != null) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Website.URL, website);
            ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
            rows.add(row);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows);
        }
        return intent;
    }

    /** A new calendar event; null parts are left out. */
    public static Intent createCalendarIntent(String title, String description, String location, Date begin, Date end) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        putIfSet(intent, CalendarContract.Events.TITLE, title);
        putIfSet(intent, CalendarContract.Events.DESCRIPTION, description);
        putIfSet(intent, CalendarContract.Events.EVENT_LOCATION, location);
        if (begin != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        return intent;
    }

    /** Shares a text through the app the user picks. */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void putIfSet(Intent intent, String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    /** Offers the picture, with the message, to the apps that share images. */
    public static void shareImage(Activity activity, String message, Bitmap bitmap) {
        String picture = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, message, null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (picture != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture));
        }
        activity.startActivity(Intent.createChooser(intent, message));
    }
}
