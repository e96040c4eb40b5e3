package com.alsadex.guri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App URIs and what they open. */
@RunWith(RobolectricTestRunner.class)
public class UriResolverTest {

    private final List<Object> opened = new ArrayList<>();

    private final UriCallback callback = new UriCallback() {
        @Override
        public boolean openLnsDetails(long eventId, String moduleKey, String lnsUuid) {
            // Each method returns true, which open requires handle to pass back.
            opened.addAll(Arrays.<Object>asList("details", eventId, moduleKey, lnsUuid));
            return true;
        }

        @Override
        public boolean openLnsListForEvent(long eventId, String moduleKey, String categoryKey, String searchQuery) {
            opened.addAll(Arrays.<Object>asList("list", eventId, moduleKey, categoryKey, searchQuery));
            return true;
        }

        @Override
        public boolean openLocationDetails(long eventId, String moduleKey, String mapId, float longitude, float latitude) {
            opened.addAll(Arrays.<Object>asList("location", eventId, moduleKey, mapId, longitude, latitude));
            return true;
        }
    };

    private void open(String uri) {
        UriResolver resolver = UriResolver.parse(Uri.parse(uri));
        // The URI serves as the failure message, so a failing form is named.
        assertTrue(uri, resolver.isValid());
        assertTrue(resolver.getHandler().handle(callback));
    }

    @Test
    public void eachFormOpensWhatItNames() {
        open("guide://event/42/lns/exh/exh1");
        open("guide://event/42/lns/prog?category=day1&search=keynote");
        // The query values x=120.5 and y=80 arrive as the float longitude 120.5f and latitude 80f;
        // map1 is the module key and plan_a the map id.
        open("guide://event/43/map/map1/plan_a?x=120.5&y=80");

        // Event ids arrive as long values, hence 42L and 43L.
        assertEquals(Arrays.<Object>asList("details", 42L, "exh", "exh1",
                "list", 42L, "prog", "day1", "keynote",
                "location", 43L, "map1", "plan_a", 120.5f, 80f), opened);
    }

    @Test
    public void otherPathsAreNotValid() {
        // Rejected forms: a non-numeric event id, an unknown section, a map path without x and y,
        // an lns path without a module, and an extra segment after the entity.
        for (String uri : new String[] {"guide://event/x/lns/exh/exh1", "guide://event/42/news/n1",
                "guide://event/42/map/map1/plan_a", "guide://event/42/lns", "guide://event/42/lns/exh/exh1/more"}) {
            assertFalse(uri, UriResolver.parse(Uri.parse(uri)).isValid());
        }
    }
}
