/*
 * Exercises LnsRepository and the greenDAO session of event 42 on Robolectric's SQLite database.
 * setUp makes 42 the current event and builds a repository for module m1. Tests insert rows
 * directly through the DAOs and read them back through the repository's queries, counts and static
 * helpers. One test checks the schema itself, another how a MapLocation resolves its target only
 * once it is attached to a session.
 */
package com.alsadex.lns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.ALnsEntityCategory;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSection;
import com.alsadex.models.LnsSort;
import com.alsadex.models.MapLocation;
import com.alsadex.models.MvLns;
import com.alsadex.models.MvLnsWrittenNote;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LnsRepositoryTest {

    private static final long EVENT = 42;

    private DaoSession session;
    private LnsRepository repository;

    @Before
    public void setUp() {
        // Set before the session is fetched, since the static getSections and getWrittenNotes take
        // no session argument.
        Application.getInstance().setCurrentEventId(EVENT);
        session = Application.getInstance().getDaoSession(EVENT);
        repository = new LnsRepository(EVENT, "m1");
    }

    @Test
    public void aNewEventDatabaseHasATableForEveryDao() throws Exception {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the event's database.
        Cursor cursor = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        int daos = 0;
        // Every declared DaoSession method whose name ends in Dao is invoked by reflection; each
        // must return an AbstractDao whose table exists.
        for (Method getter : DaoSession.class.getDeclaredMethods()) {
            if (getter.getName().endsWith("Dao")) {
                String table = ((AbstractDao<?, ?>) getter.invoke(session)).getTablename();
                assertTrue(table, tables.contains(table));
                daos++;
            }
        }
        // Pins the number of DAO getters at 62, so adding or removing a DAO changes this count.
        assertEquals(62, daos);
    }

    @Test
    public void aModuleItsCategoriesAndEntitiesComeBackThroughTheRepository() {
        // Module m1 refers to template st1, which section 7 below belongs to.
        session.getLnsModuleDao().insert(new LnsModule("m1", "Speakers", "info", null, "st1", true, false));
        LnsSort sort = new LnsSort("s1", "m1", null, "Name", "alpha", true, false);
        session.getLnsSortDao().insert(sort);
        session.getLnsSectionDao().insert(new LnsSection(7L, "st1", 0, 2, "General"));
        session.getLnsFieldDescriptionDao().insert(new LnsFieldDescription("fd1", 7L, "Company", false, "text", null,
                null, null, 0, null, true, null, null, null, false));
        Date start = new Date(1700000000000L);
        session.getLnsEntityDao().insert(new LnsEntity("e1", "Alice", "Talk", "Room 1", null, start, new Date(1700003600000L),
                true, null, 3, 4, "m1", "Smith"));
        // e2 belongs to m1 and is in category c1, but has no visit.
        session.getLnsEntityDao().insert(new LnsEntity("e2", "bob", null, null, null, null, null, false, null, null, null,
                "m1", null));
        // e3 belongs to m2 and must not show up in anything for m1.
        session.getLnsEntityDao().insert(new LnsEntity("e3", "Carol", null, null, null, null, null, false, null, null, null,
                "m2", null));
        session.getLnsFieldDao().insert(new LnsField(null, "e1", "fd1", null, "Acme", null, null, null, null, null));
        // A second field for the same description with an empty value; findVisibleFields leaves it
        // out, so only Acme remains.
        session.getLnsFieldDao().insert(new LnsField(null, "e1", "fd1", null, "", null, null, null, null, null));
        session.getLnsCategoryDao().insert(new LnsCategory("c1", "Keynotes", null, null, null, 1L, "custom", null, "m1",
                null, null, null));
        // c2 has no entities, and listCategories leaves it out.
        session.getLnsCategoryDao().insert(new LnsCategory("c2", "Empty", null, null, null, 2L, "custom", null, "m1",
                null, null, null));
        session.getALnsEntityCategoryDao().insert(new ALnsEntityCategory(null, "e1", "c1"));
        session.getALnsEntityCategoryDao().insert(new ALnsEntityCategory(null, "e2", "c1"));
        // The only visit row, for e1, which also receives the written note w1.
        MvLns visit = new MvLns(null, "e1", true, false, null, null, null, null);
        session.getMvLnsDao().insert(visit);
        session.getMvLnsWrittenNoteDao().insert(new MvLnsWrittenNote("w1", visit.getId(), "hello", 5L, null));

        // Counts are computed before listing; Keynotes then reports 2, for e1 and e2.
        repository.updateAllCounts(session);
        List<LnsCategory> categories = repository.listCategories(null, null, CategoryFilter.NO_FDID);
        assertEquals(1, categories.size());
        assertEquals("Keynotes", categories.get(0).getName());
        assertEquals(Integer.valueOf(2), categories.get(0).getCount());

        LnsSort found = repository.findDefaultSort("e1");
        assertEquals("Name", found.getName());
        assertEquals("alpha", found.getType());
        // The sort found for e1 reports orderAsc false.
        assertEquals(Boolean.FALSE, found.getOrderAsc());

        // Exactly one favourite counted for m1.
        assertEquals(1, repository.countFavorites());
        assertEquals("Speakers", repository.loadModule("m1").getName());

        List<LnsSection> sections = LnsRepository.getSections("e1");
        assertEquals(1, sections.size());
        assertEquals(Integer.valueOf(2), sections.get(0).getColumns());

        List<LnsField> fields = repository.findVisibleFields("e1", null);
        assertEquals(1, fields.size());
        assertEquals("Acme", fields.get(0).getStringValue());

        // One row for m1, e1, although e2 is also in m1.
        Cursor withNotes = repository.queryEntityCursor("m1");
        assertTrue(withNotes.moveToFirst());
        assertEquals(1, withNotes.getCount());
        // readEntity at offset 0 maps the cursor's columns back onto an entity; the asserts check
        // that the date, the check-in count, the module and the last column survive.
        LnsEntity read = session.getLnsEntityDao().readEntity(withNotes, 0);
        withNotes.close();
        assertEquals("e1", read.getId());
        assertEquals(start, read.getStartDate());
        assertEquals(Integer.valueOf(4), read.getCheckInCount());
        assertEquals("m1", read.getIdModule());
        assertEquals("Smith", read.getName2());
        assertEquals("hello", LnsRepository.getWrittenNotes(EVENT, "e1").get(0).getWrittenNote());
    }

    @Test
    public void aMapLocationResolvesItsTargetOnlyThroughItsSession() {
        // Built with new rather than loaded, so no DAO session is attached.
        MapLocation detached = new MapLocation("l1", null, MapLocation.TARGET_TYPE_LNS, "e9", null, "pl1", 1, 2, "map1");
        try {
            // greenDAO throws DaoException when a to-one relation is resolved on an entity that
            // has no session.
            detached.getTargetLns();
            fail("a detached location has no session to load its target");
        } catch (DaoException expected) {
        }
        // The POI target of a detached LNS-type location comes back null rather than throwing.
        assertNull(detached.getTargetPoi());

        session.getLnsEntityDao().insert(new LnsEntity("e9", "Dave", null, null, null, null, null, false, null, null, null,
                "m1", null));
        // Inserting attaches the location to the session, and the reloaded row resolves e9.
        session.getMapLocationDao().insert(detached);
        MapLocation stored = session.getMapLocationDao().load("l1");
        assertNotNull(stored.getTargetLns());
        assertEquals("Dave", stored.getTargetLns().getName());
    }
}
