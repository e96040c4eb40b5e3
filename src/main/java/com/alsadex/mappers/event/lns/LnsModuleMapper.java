/*
 * Reads one LNS module object token by token from a Jackson stream and stores the module and
 * everything nested in it through the DAO session. parseLnsModule hands each top-level key to a
 * helper, and each helper walks its own object or array with nextValue until the matching end
 * token, so a helper starts at the value it owns and returns with that value consumed. Child rows
 * are tagged with ids read earlier from the same stream (module id, structure _id, entity _id), so
 * those keys must come before the nested keys that use them. The inherited currentName field is
 * shared by every helper and overwritten by each nested loop, which is why each loop reads it
 * again after every nextValue.
 */
package com.alsadex.mappers.event.lns;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.dao.ALnsEntityCategoryDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.FileObjectDao;
import com.alsadex.dao.LnsActionDao;
import com.alsadex.dao.LnsCategoryDao;
import com.alsadex.dao.LnsFieldDao;
import com.alsadex.dao.LnsFieldDescriptionDao;
import com.alsadex.dao.LnsSectionDao;
import com.alsadex.dao.LnsSettingsDao;
import com.alsadex.dao.LnsSortDao;
import com.alsadex.utils.ColorParser;
import com.alsadex.util.ArrayUtil;
import com.alsadex.lns.LnsRepository;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.ALnsEntityCategory;
import com.alsadex.models.FileObject;
import com.alsadex.models.LnsAction;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSection;
import com.alsadex.models.LnsSettings;
import com.alsadex.models.LnsSort;
import com.alsadex.models.LnsStructure;

import timber.log.Timber;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps one LNS module object from the JSON stream into DAO rows. Children (settings, structure,
 * categories, entities) are written as they are read, and the module row is written last. With
 * replaceExisting set, existing rows are overwritten and stale children are deleted first; without it,
 * rows go in with a plain insert, which does not overwrite an existing key.
 */
public class LnsModuleMapper extends BaseMapper {

    /**
     * Entry point for the generic mapper; the parser's current token must be the module's
     * START_OBJECT, because parseLnsModule reads until the first END_OBJECT at that depth.
     */
    @Override
    public Object parse(final JsonParser jp) throws MappingException {
        return parseLnsModule(jp);
    }

    /**
     * All four values go to BaseMapper; replaceExisting then chooses, in most writes below,
     * between insertOrReplace with removal of stale child rows and a plain insert.
     */
    public LnsModuleMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }


    public LnsModule parseLnsModule(final JsonParser jp) throws MappingException {
        Timber.v("Parsing LNS...");
        LnsModule lnsModule = new LnsModule();
        // A module counts as enabled unless an isAvailable key says otherwise; with no such key it
        // stays true.
        lnsModule.setIsEnabled(true);
        boolean lnsExist = false;
        try {
            // nextValue returns each field's value token, including the START_OBJECT or
            // START_ARRAY of nested values, which the called helper then consumes up to its end
            // token.
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                currentName = jp.getCurrentName();
                // Tokens without a field name give a null name and are passed over.
                if (currentName != null) {
                    if ("id".equals(currentName)) {
                        lnsModule.setId(jp.getValueAsString());
                    } else if ("tp".equals(currentName)) {
                        lnsModule.setType(jp.getValueAsString());
                    } else if ("name".equals(currentName)) {
                        lnsModule.setName(jp.getValueAsString());
                    } else if ("settings".equals(currentName)) {
                        // Settings and sort rows take lnsModule.getId() as it is at this moment,
                        // so "id" must appear before "settings" for them to carry this module's
                        // id.
                        parseSettings(jp, lnsModule);
                    } else if ("elements".equals(currentName)) {
                        parseElements(jp, lnsModule);
                        // Only elements and categories mark the module as having content whose
                        // counts must be recomputed after the loop.
                        lnsExist = true;
                    } else if ("categories".equals(currentName)) {
                        parseCategories(jp, lnsModule);
                        lnsExist = true;
                    } else if ("structure".equals(currentName)) {
                        parseStructure(jp, lnsModule);
                    } else if ("isAvailable".equals(currentName)) {
                        lnsModule.setIsEnabled(jp.getValueAsBoolean());
                    } else if ("subModule".equals(currentName)) {
                        lnsModule.setIsSubModule(jp.getValueAsBoolean());
                    } else {
                        // Unknown keys are skipped whole, so an unknown object or array does not
                        // leak its inner keys into this loop.
                        jp.skipChildren();
                    }
                }
            }

            // Counts are recomputed only after the loop, when every entity and category of this
            // module has been written, and only if one of those keys was present.
            LnsRepository repository = new LnsRepository(eventId, lnsModule.getId());
            if (lnsExist) {
                repository.updateAllCounts(daoSession);
            }
            reportProgress(jp);
            if (replaceExisting) {
                daoSession.getLnsModuleDao().insertOrReplace(lnsModule);
            }
            else {
                daoSession.getLnsModuleDao().insert(lnsModule);
            }
        } catch (IOException e) {
            // Stream errors, including JsonParseException from the strict typed getters in the
            // helpers, end the whole module parse as a MappingException.
            throw new MappingException(e);
        }
        Timber.v("LNS Module parsed!");
        return lnsModule;
    }

    /**
     * The module learns its idStructure when _id is read, and actions and sections take the
     * structure id held at the moment they are reached, so _id must precede them; the structure
     * row is written only after its actions and sections.
     */
    private void parseStructure(JsonParser jp, LnsModule lnsModule) throws JsonParseException, IOException {
        LnsStructure lnsStructure = new LnsStructure();
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("_id".equals(currentName)) {
                    lnsStructure.setId(jp.getValueAsString());
                    lnsModule.setIdStructure(lnsStructure.getId());
                } else if ("actions".equals(currentName)) {
                    parseActions(jp, lnsStructure);
                } else if ("sections".equals(currentName)) {
                    parseSections(jp, lnsStructure);
                } else {
                    jp.skipChildren();
                }
            }
        }
        reportProgress(jp);
        if (replaceExisting) {
            daoSession.getLnsStructureDao().insertOrReplace(lnsStructure);
        }
        else {
            daoSession.getLnsStructureDao().insert(lnsStructure);
        }
    }

    /**
     * With replaceExisting, every action of this structure is removed before the array is read, so
     * afterwards the stored actions are exactly those in the stream.
     */
    private void parseActions(JsonParser jp, LnsStructure lnsStructure) throws IOException {
        if (replaceExisting) {
            daoSession.getLnsActionDao().queryBuilder().where(LnsActionDao.Properties.IdStructure.eq(lnsStructure.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // Each array element must be an object: the outer nextValue returns its START_OBJECT and
        // the inner loop reads its keys.
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            LnsAction lnsAction = new LnsAction();
            lnsAction.setIdStructure(lnsStructure.getId());
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                currentName = jp.getCurrentName();
                if (currentName != null) {
                    if ("type".equals(currentName)) {
                        lnsAction.setType(jp.getValueAsString());
                    } else if ("params".equals(currentName)) {
                        // params is read as a single scalar text value.
                        lnsAction.setJsonParams(jp.getValueAsString());
                    } else if ("icon".equals(currentName)) {
                        lnsAction.setIcon(jp.getValueAsString());
                    } else if ("name".equals(currentName)) {
                        lnsAction.setName(jp.getValueAsString());
                    } else if ("prio".equals(currentName)) {
                        // prio and where use getValueAsInt, which falls back to 0 when a value
                        // can't be turned into a number, e.g. "where": "abc" stores 0.
                        lnsAction.setPrio(jp.getValueAsInt());
                    } else if ("where".equals(currentName)) {
                        lnsAction.setWhere(jp.getValueAsInt());
                    } else {
                        jp.skipChildren();
                    }
                }
            }
            if (replaceExisting) {
                daoSession.getLnsActionDao().insertOrReplace(lnsAction);
            }
            else {
                daoSession.getLnsActionDao().insert(lnsAction);
            }
        }
    }

    /**
     * Sections of this structure are removed first when replaceExisting is set; their field
     * descriptions are removed per section by parseFieldDescriptions.
     */
    private void parseSections(JsonParser jp, LnsStructure lnsStructure) throws JsonParseException, IOException {
        if (replaceExisting) {
            daoSession.getLnsSectionDao().queryBuilder().where(LnsSectionDao.Properties.IdStructure.eq(lnsStructure.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            LnsSection lnsSection = new LnsSection();
            lnsSection.setIdStructure(lnsStructure.getId());
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                currentName = jp.getCurrentName();
                if (currentName != null) {
                    // Keys after "f" are still read into the same object and kept by the final
                    // insertOrReplace below.
                    if ("prio".equals(currentName)) {
                        lnsSection.setPrio(jp.getValueAsInt());
                    } else if ("col".equals(currentName)) {
                        lnsSection.setColumns(jp.getValueAsInt());
                    } else if ("name".equals(currentName)) {
                        lnsSection.setName(jp.getValueAsString());
                    } else if ("f".equals(currentName)) {
                        // the section must be stored before its field descriptions reference its id
                        if (replaceExisting) {
                            daoSession.getLnsSectionDao().insertOrReplace(lnsSection);
                        }
                        else {
                            daoSession.getLnsSectionDao().insert(lnsSection);
                        }
                        // parseFieldDescriptions consumes the whole "f" array and tags each
                        // description with this section's id.
                        parseFieldDescriptions(jp, lnsSection);
                    } else {
                        jp.skipChildren();
                    }
                }
            }
            // This is always insertOrReplace, whatever replaceExisting is. A section with "f" was already
            // stored above, and a plain insert here would clash with that row. This second write
            // also keeps keys that followed "f", such as prio. Sections without "f" are stored
            // only here.
            daoSession.getLnsSectionDao().insertOrReplace(lnsSection);
        }
    }

    /**
     * With replaceExisting, the section's old descriptions are deleted before the new ones are
     * written, so the stored set matches the array.
     */
    private void parseFieldDescriptions(JsonParser jp, LnsSection lnsSection) throws JsonParseException, IOException {
        int indexField = 0;
        if (replaceExisting) {
            daoSession.getLnsFieldDescriptionDao().queryBuilder().where(LnsFieldDescriptionDao.Properties.IdSection.eq(lnsSection.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            LnsFieldDescription lnsFieldDescription = new LnsFieldDescription();
            lnsFieldDescription.setIdSection(lnsSection.getId());
            // Priority is the position in the array, counted from 0, so the third description gets
            // prio 2; a "prio" key in the JSON falls to skipChildren and is ignored.
            lnsFieldDescription.setPrio(indexField++);
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                currentName = jp.getCurrentName();
                if (currentName != null) {
                    if ("tp".equals(currentName)) {
                        lnsFieldDescription.setType(jp.getValueAsString());
                    } else if ("name".equals(currentName)) {
                        lnsFieldDescription.setName(jp.getValueAsString());
                    } else if ("sc".equals(currentName)) {
                        // getBooleanValue is strict: "sc" must be a JSON true or false, and any
                        // other token throws JsonParseException, which aborts the module parse.
                        lnsFieldDescription.setSearchable(jp.getBooleanValue());
                    } else if ("id".equals(currentName)) {
                        lnsFieldDescription.setId(jp.getValueAsString());
                    } else if ("img".equals(currentName)) {
                        String icon = jp.getValueAsString();
                        lnsFieldDescription.setIcon(icon);
                    } else if ("tg".equals(currentName)) {
                        lnsFieldDescription.setTarget(jp.getValueAsString());
                    } else if ("tgmod".equals(currentName)) {
                        lnsFieldDescription.setTargetModule(jp.getValueAsString());
                    } else if ("display".equals(currentName)) {
                        lnsFieldDescription.setDisplayType(jp.getValueAsString());
                    } else if ("hidden".equals(currentName)) {
                        // hidden uses the lenient getValueAsBoolean, so 1 gives true while 0 or an
                        // unrecognized string gives false.
                        lnsFieldDescription.setHidden(jp.getValueAsBoolean());
                    }
                    else {
                        jp.skipChildren();
                    }
                }
            }
            if (replaceExisting) {
                daoSession.getLnsFieldDescriptionDao().insertOrReplace(lnsFieldDescription);
            }
            else {
                daoSession.getLnsFieldDescriptionDao().insert(lnsFieldDescription);
            }
        }
    }

    /**
     * The categories value is an object with a "list" array of category objects and a "delete"
     * array of category ids.
     */
    private void parseCategories(JsonParser jp, LnsModule lnsModule) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("list".equals(currentName)) {
                    while (jp.nextValue() != JsonToken.END_ARRAY) {
                        parseCategory(jp, lnsModule);
                    }
                } else if ("delete".equals(currentName)) {
                    // Without replaceExisting the ids are still read past to keep the parser in
                    // step, but nothing is deleted.
                    while (jp.nextValue() != JsonToken.END_ARRAY) {
                        if (replaceExisting) {
                            String idCategory = jp.getValueAsString();
                            // Both the category row and every entity link pointing at that
                            // category id are removed.
                            daoSession.getLnsCategoryDao().queryBuilder().where(LnsCategoryDao.Properties.Id.eq(idCategory)).buildDelete().executeDeleteWithoutDetachingEntities();
                            daoSession.getALnsEntityCategoryDao().queryBuilder().where(ALnsEntityCategoryDao.Properties.IdCategory.eq(idCategory)).buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                    }
                } else {
                    jp.skipChildren();
                }
                // Progress is reported once per key of the categories object, after that key's
                // value is fully consumed.
                reportProgress(jp);
            }
        }
    }

    private void parseCategory(JsonParser jp, LnsModule lnsModule) throws IOException {
        LnsCategory lnsCategory = new LnsCategory();
        // The category is tied to the module id known at this point, so "id" must precede
        // "categories".
        lnsCategory.setIdModule(lnsModule.getId());
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("_id".equals(currentName)) {
                    lnsCategory.setId(jp.getValueAsString());
                } else if ("name".equals(currentName)) {
                    lnsCategory.setName(jp.getValueAsString());
                } else if ("img".equals(currentName)) {
                    lnsCategory.setIcon(jp.getValueAsString());
                } else if ("clr".equals(currentName)) {
                    String color = jp.getValueAsString();
                    // TextUtils.isEmpty is true for null and for "", so a missing or blank "clr"
                    // leaves the color unset rather than parsing it.
                    if (!TextUtils.isEmpty(color)) {
                        lnsCategory.setColor(ColorParser.parseColor(color, 0, false));
                    }
                } else if ("parent".equals(currentName)) {
                    lnsCategory.setIdCategoryParent(jp.getValueAsString());
                } else if ("prio".equals(currentName)) {
                    // getLongValue requires a numeric token; a string prio throws
                    // JsonParseException.
                    lnsCategory.setPrio(jp.getLongValue());
                } else if ("type".equals(currentName)) {
                    lnsCategory.setType(jp.getValueAsString());
                } else if ("fdid".equals(currentName)) {
                    lnsCategory.setIdFieldDescription(jp.getValueAsString());
                } else {
                    jp.skipChildren();
                }
            }
        }
        if (replaceExisting) {
            daoSession.getLnsCategoryDao().insertOrReplace(lnsCategory);
        }
        else {
            daoSession.getLnsCategoryDao().insert(lnsCategory);
        }
    }

    /**
     * The elements value is an object with a "list" array of entity objects and a "delete" array
     * of entity ids.
     */
    private void parseElements(JsonParser jp, LnsModule lnsModule) throws JsonParseException, MappingException, IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("list".equals(currentName)) {
                    while (jp.nextValue() != JsonToken.END_ARRAY) {
                        try {
                            parseEntity(jp, lnsModule);
                        } catch (ParseException e) {
                            // ParseException is wrapped with a message naming the date keys, while
                            // IOException from the stream propagates unchanged.
                            throw new MappingException("Error while trying to parse a lns ElementEntity because of startDate or endDate", e);
                        }
                    }
                } else if ("delete".equals(currentName)) {
                    while (jp.nextValue() != JsonToken.END_ARRAY) {
                        // Only with replaceExisting is the entity deleted by its key together with
                        // all its category links; otherwise the ids are just read past.
                        if (replaceExisting) {
                            String idEntity = jp.getValueAsString();
                            daoSession.getLnsEntityDao().deleteByKey(idEntity);
                            daoSession.getALnsEntityCategoryDao().queryBuilder().where(ALnsEntityCategoryDao.Properties.IdEntity.eq(idEntity)).buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                    }

                } else {
                    jp.skipChildren();
                }
            }
        }
    }

    private void parseEntity(JsonParser jp, LnsModule lnsModule) throws JsonParseException, IOException, ParseException {
        LnsEntity lnsEntity = new LnsEntity();
        // The module id is copied in at creation, so "id" must precede "elements" in the module
        // object.
        lnsEntity.setIdModule(lnsModule.getId());

        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("_id".equals(currentName)) {
                    // "_id" must come before "cats" and "f", since both read lnsEntity.getId()
                    // when they are reached.
                    lnsEntity.setId(jp.getValueAsString());
                } else if ("name".equals(currentName)) {
                    lnsEntity.setName(jp.getValueAsString());
                } else if ("name2".equals(currentName)) {
                    lnsEntity.setName2(jp.getValueAsString());
                } else if ("desc".equals(currentName)) {
                    lnsEntity.setDescription(jp.getValueAsString());
                } else if ("desc2".equals(currentName)) {
                    lnsEntity.setDescription2(jp.getValueAsString());
                } else if ("img".equals(currentName)) {
                    lnsEntity.setIcon(jp.getValueAsString());
                } else if ("h_img".equals(currentName)) {
                    lnsEntity.setHeaderImage(jp.getValueAsString());
                } else if ("startD".equals(currentName)) {
                    // startD and endD are milliseconds since the Unix epoch, e.g. 0 gives
                    // 1970-01-01T00:00:00Z; a non-numeric token throws JsonParseException.
                    lnsEntity.setStartDate(new Date(jp.getLongValue()));
                } else if ("endD".equals(currentName)) {
                    lnsEntity.setEndDate(new Date(jp.getLongValue()));
                } else if ("h".equals(currentName)) {
                    // "h" must be a JSON boolean; getBooleanValue throws on any other token.
                    lnsEntity.setHighlighted(jp.getBooleanValue());
                } else if ("cats".equals(currentName)) {
                    parseEntityCategories(jp, lnsEntity);
                } else if ("f".equals(currentName)) {
                    parseFields(jp, lnsEntity);
                } else {
                    jp.skipChildren();
                }
            }
        }
        // The entity row is written after its fields and category links, so a failure inside them
        // leaves the entity itself unwritten.
        reportProgress(jp);
        if (replaceExisting) {
            daoSession.getLnsEntityDao().insertOrReplace(lnsEntity);
        }
        else {
            daoSession.getLnsEntityDao().insert(lnsEntity);
        }
    }

    /**
     * With replaceExisting, every stored field of this entity is deleted first, so fields missing
     * from the new array disappear.
     */
    private void parseFields(JsonParser jp, LnsEntity lnsEntity) throws IOException {
        if (replaceExisting) {
            daoSession.getLnsFieldDao().queryBuilder().where(LnsFieldDao.Properties.IdEntity.eq(lnsEntity.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            try {
                parseField(jp, lnsEntity);
            } catch (ParseException e) {
                // A ParseException from one field is logged instead of rethrown, so the remaining
                // fields and the entity still get stored.
                Timber.e(e, "Error while trying to parse LnsElementField because of date value" +
                        "");
                // skipChildren acts on the current token so the loop can move on to the next
                // element.
                jp.skipChildren();
            }
        }
    }

    private void parseField(JsonParser jp, LnsEntity lnsEntity) throws IOException, ParseException {
        LnsField lnsElementField = new LnsField();
        lnsElementField.setIdEntity(lnsEntity.getId());
        // fileObjects stays null unless "fo" or "foa" is seen; in that case the field's stored
        // file objects are left untouched.
        List<FileObject> fileObjects = null;
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if (currentName != null) {
                if ("fdid".equals(currentName)) {
                    lnsElementField.setIdFieldDescription(jp.getValueAsString());
                } else if ("s".equals(currentName)) {
                    lnsElementField.setStringValue(jp.getValueAsString());
                } else if ("d".equals(currentName)) {
                    // "d" is a millisecond epoch timestamp, as with the entity dates.
                    lnsElementField.setDateValue(new Date(jp.getLongValue()));
                } else if ("i".equals(currentName)) {
                    lnsElementField.setIntValue(jp.getValueAsInt());
                } else if ("b".equals(currentName)) {
                    lnsElementField.setBooleanValue(jp.getValueAsBoolean());
                } else if ("f".equals(currentName)) {
                    // Here "f" is a double value, unlike the "f" key of entities and sections,
                    // which holds a nested array.
                    lnsElementField.setDoubleValue(jp.getValueAsDouble());
                } else if ("sa".equals(currentName)) {
                    // array values are stored joined with the group separator character
                    String[] s = jp.readValueAs(String[].class);
                    String sArray = ArrayUtil.join(s, '\u001D');
                    lnsElementField.setStringArrayValue(sArray);
                } else if ("dup".equals(currentName)) {
                    // dup is stored with the same separator, e.g. ["a","b"] becomes "a" + U+001D +
                    // "b".
                    String[] dup = jp.readValueAs(String[].class);
                    String dupArray = ArrayUtil.join(dup, '\u001D');
                    lnsElementField.setDupValue(dupArray);

                } else if ("fo".equals(currentName)) {
                    // "fo" starts a fresh list holding one object, so a "foa" read before it is
                    // dropped, while a "foa" after it appends to the same list.
                    fileObjects = new ArrayList<>(1);
                    FileObject fileObject = parseFileObject(jp);
                    fileObjects.add(fileObject);
                } else if ("foa".equals(currentName)) {
                    // Each element of "foa" must be an object, consumed by parseFileObject.
                    while (jp.nextValue() != JsonToken.END_ARRAY) {
                        if (fileObjects == null) {
                            fileObjects = new ArrayList<>();
                        }
                        FileObject fileObject = parseFileObject(jp);
                        fileObjects.add(fileObject);
                    }
                } else {
                    jp.skipChildren();
                }
            }
        }
        // The field row is written before its file objects so they can be tagged with its id.
        if (replaceExisting) {
            daoSession.getLnsFieldDao().insertOrReplace(lnsElementField);
        }
        else {
            daoSession.getLnsFieldDao().insert(lnsElementField);
        }
        if (fileObjects != null) {
            // Old file objects are cleared only when replaceExisting is set, and new ones always
            // go in with a plain insert.
            deleteFileObjects(lnsElementField);
            for (FileObject fileObject : fileObjects) {
                fileObject.setFieldId(lnsElementField.getId());
                daoSession.getFileObjectDao().insert(fileObject);
            }
        }
    }

    /**
     * Without replaceExisting this does nothing, so earlier file objects of the field remain.
     */
    private void deleteFileObjects(LnsField lnsElementField) {
        if (replaceExisting) {
            daoSession.getFileObjectDao().queryBuilder().where(FileObjectDao.Properties.FieldId.eq(lnsElementField.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * This loop has no null-name check; a null name matches none of the literals and goes to
     * skipChildren.
     */
    private FileObject parseFileObject(JsonParser jp) throws IOException {
        FileObject fileObject = new FileObject();

        while (jp.nextValue() != JsonToken.END_OBJECT) {
            currentName = jp.getCurrentName();
            if ("tb".equals(currentName)) {
                fileObject.setThumb(jp.getValueAsString());
            } else if ("tp".equals(currentName)) {
                fileObject.setType(jp.getValueAsString());
            } else if ("url".equals(currentName)) {
                fileObject.setUrl(jp.getValueAsString());
            } else {
                jp.skipChildren();
            }
        }
        // The returned object has no field id yet; parseField sets it after the field row is
        // written.
        return fileObject;
    }

    /**
     * The cats array holds category ids as plain strings; with replaceExisting the entity's old
     * links are deleted first, so the links match the array.
     */
    private void parseEntityCategories(JsonParser jp, LnsEntity lnsEntity) throws IOException {
        if (replaceExisting) {
            daoSession.getALnsEntityCategoryDao().queryBuilder().where(ALnsEntityCategoryDao.Properties.IdEntity.eq(lnsEntity.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            ALnsEntityCategory aLnsEntityCategory = new ALnsEntityCategory();
            aLnsEntityCategory.setIdCategory(jp.getValueAsString());
            aLnsEntityCategory.setIdEntity(lnsEntity.getId());
            if (replaceExisting) {
                // Each link is written by its own call with one entity, so each one runs in its
                // own transaction.
                daoSession.getALnsEntityCategoryDao().insertOrReplaceInTx(aLnsEntityCategory);
            }
            else {
                daoSession.getALnsEntityCategoryDao().insertInTx(aLnsEntityCategory);
            }
        }
    }

    private void parseSettings(JsonParser jp, LnsModule lnsModule) throws IOException {
        if (replaceExisting) {
            // The module's old settings row is removed before the new one is written, whatever
            // keys the new object holds.
            daoSession.getLnsSettingsDao().queryBuilder().where(LnsSettingsDao.Properties.IdModule.eq(lnsModule.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        LnsSettings settings = new LnsSettings();
        settings.setIdModule(lnsModule.getId());

        // Unlike the other helpers, this one reads the whole settings object into a tree,
        // consuming its tokens through the matching END_OBJECT.
        JsonNode jsonNode = jp.readValueAsTree();
        // hasNonNull is true only if the key exists and is not JSON null, so a null value leaves
        // the setting unset.
        if (jsonNode.hasNonNull("filters")) {
            settings.setFilters(jsonNode.get("filters").asText());
        }
        if (jsonNode.hasNonNull("social_bar")) {
            JsonNode socialBar = jsonNode.get("social_bar");
            if (socialBar.hasNonNull("activated")) {
                settings.setSocialBarActivated(socialBar.get("activated").asBoolean());
            }
            if (socialBar.hasNonNull("params")) {
                settings.setSocialBarParams(socialBar.get("params").asText());
            }
        }
        if (jsonNode.hasNonNull("sort")) {
            JsonNode sort = jsonNode.get("sort");
            // The sort array is bound to LnsSort objects through the inherited objectMapper, then
            // each one is tagged with the module id.
            LnsSort[] sorts = objectMapper.treeToValue(sort, LnsSort[].class);
            for (LnsSort sorting : sorts) {
                sorting.setIdModule(lnsModule.getId());
            }
            // Old sort rows are removed only when a "sort" key is present, and the new ones always
            // go in with a plain insert in one transaction.
            if (replaceExisting) {
                daoSession.getLnsSortDao().queryBuilder().where(LnsSortDao.Properties.IdModule.eq(lnsModule.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            daoSession.getLnsSortDao().insertInTx(sorts);
        }
        if (jsonNode.hasNonNull("display_counter")) {
            // asBoolean(true) maps true and false as given and numbers to value != 0, and falls
            // back to true for text it does not recognize, e.g. "yes" gives true.
            settings.setDisplayCategoriesCounter(jsonNode.get("display_counter").asBoolean(true));
        }
        if (jsonNode.hasNonNull("highlightOnTop")) {
            // Here the fallback is false, so an unrecognized text value such as "yes" gives false.
            settings.setHighlightOnTop(jsonNode.get("highlightOnTop").asBoolean(false));
        }
        if (jsonNode.hasNonNull("defaultCat")) {
            settings.setDefaultCat(jsonNode.get("defaultCat").asText());
        }
        if (replaceExisting) {
            daoSession.getLnsSettingsDao().insertOrReplace(settings);
        }
        else {
            daoSession.getLnsSettingsDao().insert(settings);
        }
        // The module records the settings row's id once that row has been written.
        lnsModule.setIdSettings(settings.getId());
    }

}
