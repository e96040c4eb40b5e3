package com.alsadex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.Application;

/**
 * A category of an LNS module. Besides the stored ones, the repository builds categories of its
 * own ("all", "now", per day, per field value); fragments hand them on in Bundles, hence Parcelable
 * (a category read back from a Parcel is attached to the current event's session).
 */
public class LnsCategory extends LnsCategoryBase implements Parcelable {

    public static final Creator<LnsCategory> CREATOR = new Creator<LnsCategory>() {
        @Override
        public LnsCategory createFromParcel(Parcel in) {
            LnsCategory category = new LnsCategory((String) in.readValue(null), (String) in.readValue(null), (String) in.readValue(null),
                    (Integer) in.readValue(null), (String) in.readValue(null), (Long) in.readValue(null),
                    (String) in.readValue(null), (String) in.readValue(null), (String) in.readValue(null),
                    (Integer) in.readValue(null), (String) in.readValue(null), (String) in.readValue(null));
            // Attached to the current event's session, so its to-one getters (module, default sort)
            // resolve as for a category read from the database.
            category.__setDaoSession(Application.getInstance().getCurrentDaoSession());
            return category;
        }

        @Override
        public LnsCategory[] newArray(int size) {
            return new LnsCategory[size];
        }
    };

    public LnsCategory() {
        super();
    }

    public LnsCategory(String id) {
        super(id);
    }

    public LnsCategory(String id, String name, String icon, Integer color, String idCategoryParent, Long prio, String type,
            String idFieldDescription, String idModule, Integer count, String target, String idDefaultSort) {
        super(id, name, icon, color, idCategoryParent, prio, type, idFieldDescription, idModule, count, target, idDefaultSort);
    }

    /** A copy of the category's columns, detached. */
    public LnsCategory(LnsCategory category) {
        this(category.id, category.name, category.icon, category.color, category.idCategoryParent, category.prio,
                category.type, category.idFieldDescription, category.idModule, category.count, category.target,
                category.idDefaultSort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Object value : new Object[] {id, name, icon, color, idCategoryParent, prio, type, idFieldDescription,
                idModule, count, target, idDefaultSort}) {
            dest.writeValue(value);
        }
    }
}
