package com.alsadex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A notification of the event, as fetched from the server and kept with its status (see
 * lns.EventSummaryData). Parcelable: a push hands it to the main screen in its intent (a
 * notification read back from a Parcel is detached from its session).
 */
public class PushNotification extends PushNotificationBase implements Parcelable {

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification((Long) in.readValue(null), (String) in.readValue(null), (String) in.readValue(null),
                    (String) in.readValue(null), (String) in.readValue(null), (Date) in.readValue(null),
                    (Integer) in.readValue(null));
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    public PushNotification() {
        super();
    }

    public PushNotification(Long id) {
        super(id);
    }

    public PushNotification(Long id, String title, String message, String module, String moduleId, Date date, Integer status) {
        super(id, title, message, module, moduleId, date, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Object value : new Object[] {id, title, message, module, moduleId, date, status}) {
            dest.writeValue(value);
        }
    }
}
