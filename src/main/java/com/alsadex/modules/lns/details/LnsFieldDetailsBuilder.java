package com.alsadex.modules.lns.details;

import android.text.TextUtils;

import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;

import java.util.List;

/**
 * Turns an entity's visible fields into the rows of its details list. Hidden fields are left out.
 * A sub-structure field names entities of a sub-module (ids joined with U+001D, as the mapper
 * stores string arrays, or a single id): their own visible fields take its place. An entities or
 * tag-entities field holding several ids gives one row per id, with the id as string value, which
 * is what LnsEntityLinkAdapter shows.
 */
public class LnsFieldDetailsBuilder {

    private final LnsRepository repository;

    public LnsFieldDetailsBuilder(LnsRepository repository) {
        this.repository = repository;
    }

    public void fillDisplayFields(List<LnsField> in, List<LnsField> out) {
        for (LnsField field : in) {
            LnsFieldDescription description = field.getLnsFieldDescription();
            String type = description.getType();
            String values = field.getStringArrayValue();
            String[] ids = !TextUtils.isEmpty(values) ? values.split("\u001D")
                    : TextUtils.isEmpty(field.getStringValue()) ? new String[0] : new String[] {field.getStringValue()};
            if (Boolean.TRUE.equals(description.getHidden()) || LnsFieldDescription.TYPE_HIDDEN.equals(type)) {
                continue;
            }
            if (LnsFieldDescription.TYPE_SUBSTRUCTURE.equals(type)) {
                for (String id : ids) {
                    fillDisplayFields(repository.findVisibleFields(id, null), out);
                }
            } else if (!TextUtils.isEmpty(values) && (LnsFieldDescription.TYPE_ENTITIES.equals(type)
                    || LnsFieldDescription.TYPE_TAGENTITIES.equals(type))) {
                for (String id : ids) {
                    LnsField link = new LnsField(field.getId(), field.getIdEntity(), field.getIdFieldDescription(),
                            null, id, null, null, null, null, null);
                    link.setLnsFieldDescription(description);
                    out.add(link);
                }
            } else {
                out.add(field);
            }
        }
    }
}
