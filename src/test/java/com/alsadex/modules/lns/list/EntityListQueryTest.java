/*
 * Checks LnsRepository.queryFilteredCursor for module m1 against entities and an MvLns row
 * inserted into event 42's session, reducing each row to a short string so one assertEquals checks
 * both order and flags. A second test passes an LnsCategory through a Parcel and looks up its
 * module.
 */
package com.alsadex.modules.lns.list;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Parcel;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;
import com.alsadex.models.MvLns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The entity list as the list screen's loader asks for it (LnsEntityCursorLoader's arguments).
 */
@RunWith(RobolectricTestRunner.class)
public class EntityListQueryTest {

    private static final long EVENT = 42;

    private DaoSession session;
    private LnsRepository repository;

    @Before
    public void setUp() {
        Application.getInstance().setCurrentEventId(EVENT);
        session = Application.getInstance().getDaoSession(EVENT);
        repository = new LnsRepository(EVENT, "m1");
        session.getLnsModuleDao().insert(new LnsModule("m1", "Exhibitors", "exhibitor", null, "st1", true, false));
        session.getLnsEntityDao().insert(new LnsEntity("e1", "Zeta", null, null, null, new Date(1000), new Date(2000),
                true, null, null, null, "m1", null));
        session.getLnsEntityDao().insert(new LnsEntity("e2", "alpha", null, null, null, new Date(5000), new Date(6000),
                false, null, null, null, "m1", null));
        // e3 belongs to module m2, so no query for m1 should return it.
        session.getLnsEntityDao().insert(new LnsEntity("e3", "Beta", null, null, null, null, null, false, null, null, null,
                "m2", null));
        // Only e1 gets an MvLns row and was inserted with the eighth argument true.
        session.getMvLnsDao().insert(new MvLns(null, "e1", true, false, null, null, null, null));
    }

    /**
     * Each row becomes its id (column 0), plus "*" when column 7 is non-zero and "F" when column
     * 13 is non-zero.
     */
    private List<String> ids(String search, boolean onlyMyVisit, boolean onlyHighlight, LnsSort sort, boolean highlightOnTop) {
        Cursor cursor = repository.queryFilteredCursor("m1", search, null, onlyMyVisit, onlyHighlight, true, sort, null, null,
                false, highlightOnTop, true, null, null);
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0) + (cursor.getInt(7) != 0 ? "*" : "") + (cursor.getInt(13) != 0 ? "F" : ""));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void entitiesOfTheModuleAreFilteredAndSortedAsAsked() {
        // "alpha" before "Zeta" holds only if names compare ignoring case; highlightOnTop true
        // moves e1 to the front.
        assertEquals("[e2, e1*F]", ids(null, false, false, null, false).toString());
        assertEquals("[e1*F, e2]", ids(null, false, false, null, true).toString());
        assertEquals("[e1*F]", ids(null, true, false, null, false).toString());
        assertEquals("[e1*F]", ids(null, false, true, null, false).toString());
        // "ALP" finds "alpha", so the search ignores case.
        assertEquals("[e2]", ids("ALP", false, false, null, false).toString());
        LnsSort byDate = new LnsSort("s", "m1", null, "Date", "date", true, true);
        // e1 (date 1000) comes before e2 (5000) when the flag after "date" is true, and after it
        // when false.
        assertEquals("[e1*F, e2]", ids(null, false, false, byDate, false).toString());
        LnsSort byDateDescending = new LnsSort("s", "m1", null, "Date", "date", true, false);
        assertEquals("[e2, e1*F]", ids(null, false, false, byDateDescending, false).toString());
    }

    @Test
    public void aCategoryHandedOnInABundleStillReachesItsModule() {
        Parcel parcel = Parcel.obtain();
        new LnsCategory("c1", "Hall A", null, null, null, 1L, "custom", null, "m1", null, null, null).writeToParcel(parcel, 0);
        // After writing, the position is at the end; rewinding to 0 lets createFromParcel read
        // what was written.
        parcel.setDataPosition(0);
        LnsCategory category = LnsCategory.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Exhibitors", category.getLnsModule().getName());
    }
}
