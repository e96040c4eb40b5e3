/*
 * Stores the design section of an event payload as the Design row with mod_id 0. The payload is
 * read as a tree and mapped to Design. Its "fonts" block is then resolved into file names for four
 * font slots, and only after that are the old mod_id 0 rows deleted and the new one inserted. Font
 * resolution first builds an id-to-filename map from fonts.list, then looks up each slot's id in
 * fonts.mapping.
 */
package com.alsadex.mappers.event;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.DesignDao;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Design;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class DesignParser extends BaseMapper {
    public DesignParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    @Override
    public Object parse(JsonParser parser) throws MappingException {
        Timber.i("Parsing Design...");
        try {
            final JsonNode node = parser.readValueAsTree();
            final Design model = objectMapper.treeToValue(node, Design.class);
            // Fixing mod_id to 0 ties this row to the delete query below, which removes only
            // mod_id 0 rows, so rows with other mod_id values stay.
            model.setMod_id(0L);
            model.setType(1);
            parseFonts(node.get("fonts"), model);
            // The delete comes only after mapping and font resolution, so a mapping failure leaves
            // the previous design in place.
            daoSession.getDesignDao().queryBuilder().where(DesignDao.Properties.Mod_id.eq(0L)).buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.getDesignDao().insert(model);
            Timber.i("Design parsed: %s", model.toString());
        } catch (IOException e) {
            throw new MappingException(e);
        }
        return null;
    }

    private void parseFonts(final JsonNode node, final Design design) {
        if (node != null) {
            final JsonNode mapping = node.get("mapping");
            final JsonNode list = node.get("list");
            // Unless both mapping and list are present, the four font fields keep whatever the
            // mapped Design already holds.
            if (mapping != null && list != null) {
                final Map<String, String> ids = new HashMap<>();
                fillFontMap(ids, list);
                applyFonts(design, ids, mapping);
            }
        }
    }

    private void applyFonts(Design design, Map<String, String> ids, JsonNode mapping) {
        design.setDefaultFont(resolveFont(ids, mapping, "default"));
        design.setMenuFont(resolveFont(ids, mapping, "menu"));
        design.setHeaderFont(resolveFont(ids, mapping, "header"));
        design.setSectionFont(resolveFont(ids, mapping, "section"));
    }

    private static String resolveFont(final Map<String, String> ids, final JsonNode mapping,
                                      final String key) {
        if (mapping != null) {
            final JsonNode name = mapping.get(key);
            if (name != null) {
                final String value = name.asText();
                // Empty values and the literal "default" resolve to null, as do ids missing from
                // the list. For example, with list [{id:"f1", filename:"a.ttf"}] and mapping
                // {menu:"f1", header:"default"}, the menu font becomes "a.ttf" and the header font
                // null.
                if (!TextUtils.isEmpty(value) && !"default".equals(value))
                    return ids.get(value);
            }
        }
        return null;
    }

    private void fillFontMap(final Map<String, String> ids, final JsonNode list) {
        for (final JsonNode node : CollectionUtils.toIterable(list.iterator())) {
            final JsonNode idNode = node.get("id");
            final JsonNode fileName = node.get("filename");

            if (idNode != null && fileName != null) {
                final String idValue = idNode.asText();
                final String fileNameValue = fileName.asText();
                // Entries with an empty id, or with no id or filename node, are logged and
                // skipped; a repeated id keeps the filename of its last entry.
                if (TextUtils.isEmpty(idValue)) {
                    Timber.w(new BadgeException("Found empty or null ID, list node = " + list.toString()), "");
                } else {
                    ids.put(idValue, fileNameValue);
                }
            } else {
                Timber.w(new BadgeException("Found ID or Filename null in design, full list node = "
                        + list.toString()), "");
            }
        }
    }
}
