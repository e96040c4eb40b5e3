/*
 * Builds the greenDAO schema of an event's database in code, generates its Java sources, then
 * edits the output. main first sets the shared static schema. It then declares every entity
 * through small helpers that append columns and relations in call order; entity() looks up or
 * creates a table by class name. Next the generator runs, and keepHandWritten matches its output
 * against the hand-kept folder. Last, main patches text in the generated Visit and LnsEntity
 * sources, which exist in their final form only after both earlier steps have run.
 */
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Schema of an event's database (version 61), run at build time (generate-sources) with greenDAO's
 * generator: args are the output folder and the hand-kept source folder. It writes each DAO, the
 * DaoSession and each entity. Where the hand-kept sources already hold a class (DaoMaster,
 * LnsSettingsDao, an entity) the generated one is dropped; where a hand-kept entity X extends XBase
 * and XBase is not kept, the generated X becomes the abstract XBase with protected fields.
 * Column orders follow the raw SQL in LnsRepository, which reads some tables by index.
 */
public class EventSchema {

    /**
     * Shared by every helper below; main must assign it before the first entity() call, since
     * entity() both searches and extends it.
     */
    private static Schema schema;

    public static void main(String[] args) throws Exception {
        schema = new Schema(61, "com.alsadex.models");
        // DAOs go to com.alsadex.dao and entities to com.alsadex.models, the folders the
        // post-edits below resolve under out.
        schema.setDefaultJavaPackageDao("com.alsadex.dao");
        // Active entities hold their DaoSession, so they can update, delete and refresh themselves
        // and load relations through their getters; those generated methods pass this to the DAO,
        // which keepHandWritten later casts.
        schema.enableActiveEntitiesByDefault();

        // Properties become columns in the order they are added, so each entity's add calls below
        // fix its column indices.
        Entity infoEvent = entity("InfoEvent");
        // InfoEvent keys on an ID column given by the event, unlike entities using addIdProperty,
        // which greenDAO maps to a Long key in the _id column.
        infoEvent.addLongProperty("id").primaryKey();
        // strings appends one String column per name in argument order, so these sit at indices 1
        // to 7, after the key.
        strings(infoEvent, "name", "place", "timezone", "spimg", "icon", "splash", "banner");
        infoEvent.addDateProperty("start");
        infoEvent.addDateProperty("end");
        infoEvent.addBooleanProperty("spreload");
        infoEvent.addBooleanProperty("splashSponsorReload");
        infoEvent.addBooleanProperty("authRequired");

        Entity splash = entity("Splash");
        splash.addIdProperty();
        splash.addLongProperty("eventId");
        strings(splash, "img");

        Entity design = entity("Design");
        design.addIdProperty();
        design.addLongProperty("mod_id");
        design.addIntProperty("type");
        strings(design, "hbgColor", "htxtColor", "cevenColor", "coddColor", "cselColor", "ctxtColor",
                "defaultFont", "menuFont", "headerFont", "sectionFont");

        Entity menuTemplate = entity("MenuTemplate");
        menuTemplate.addIdProperty();
        strings(menuTemplate, "name", "description", "type", "layerColor", "selectedColor", "image");
        menuTemplate.addFloatProperty("blurMin");
        menuTemplate.addFloatProperty("blurMax");
        menuTemplate.addFloatProperty("opacityMin");
        menuTemplate.addFloatProperty("opacityMax");
        menuTemplate.addIntProperty("position");
        strings(menuTemplate, "bgColor", "textColor", "bgImage");
        menuTemplate.addIntProperty("linesCount");

        Entity homeButton = entity("HomeButton");
        homeButton.addIdProperty();
        strings(homeButton, "module", "moduleId", "title", "subtitle", "icon", "colorFilter");
        homeButton.addIntProperty("prio");

        Entity homeTopButton = entity("HomeTopButton");
        homeTopButton.addIdProperty();
        strings(homeTopButton, "module", "moduleId", "title", "icon");
        homeTopButton.addIntProperty("prio");

        // idOnly declares a table holding just the _id key.
        idOnly("Info");
        idOnly("Partner");

        Entity visit = entity("Visit");
        // Visit's lnsModulesEnabled column has its accessors renamed after generation, further
        // down in main.
        visit.addStringProperty("id").primaryKey();
        strings(visit, "name", "lnsModulesEnabled");
        visit.addBooleanProperty("enabled");

        Entity encounter = entity("Encounter");
        encounter.addIdProperty();
        strings(encounter, "firstname", "lastname", "company", "function", "mail", "phone", "site", "address", "badge");
        encounter.addDateProperty("date");
        encounter.addBooleanProperty("myCarte");

        Entity badge = entity("Badge");
        badge.addIdProperty();
        strings(badge, "input", "params", "method", "url");

        idOnly("Stat");
        idOnly("NetworkItem");
        idOnly("MyAgenda");
        idOnly("MyAgendaForm");
        idOnly("MyAgendaGroup");
        idOnly("MyAgendaEvent");
        idOnly("Account");

        Entity download = entity("Download");
        // Keyed on the URL itself, so there is one row per URL.
        download.addStringProperty("url").primaryKey();

        Entity pushNotification = entity("PushNotification");
        pushNotification.addIdProperty();
        strings(pushNotification, "title", "message", "module", "moduleId");
        pushNotification.addDateProperty("date");
        pushNotification.addIntProperty("status");

        idOnly("Startup");

        Entity eventsLauncherModule = entity("EventsLauncherModule");
        eventsLauncherModule.addStringProperty("id").primaryKey();
        strings(eventsLauncherModule, "name");
        eventsLauncherModule.addBooleanProperty("addCode");

        Entity externalEvent = entity("ExternalEvent");
        externalEvent.addLongProperty("eventId").primaryKey();
        strings(externalEvent, "moduleId", "name", "place", "icon", "splash", "timezone");
        externalEvent.addDateProperty("start");
        externalEvent.addDateProperty("end");
        externalEvent.addBooleanProperty("manuallyAdded");
        externalEvent.addBooleanProperty("authRequired");

        Entity comment = entity("Comment");
        comment.addIdProperty();
        strings(comment, "idLnsEntity", "author", "text");
        comment.addDateProperty("date");

        Entity advertCampaign = entity("AdvertCampaign");
        advertCampaign.addStringProperty("id").primaryKey();
        strings(advertCampaign, "name");

        Entity advert = entity("Advert");
        advert.addStringProperty("id").primaryKey();
        advert.addLongProperty("configId");
        strings(advert, "img", "link");

        Entity advertConfig = entity("AdvertConfig");
        advertConfig.addLongProperty("id").primaryKey();
        strings(advertConfig, "type");

        Entity photobooth = entity("Photobooth");
        photobooth.addIdProperty();
        strings(photobooth, "shareText");

        Entity statistic = entity("Statistic");
        statistic.addIdProperty();
        strings(statistic, "code", "data");

        // LNS: lists and structures
        Entity lnsModule = entity("LnsModule");
        lnsModule.addStringProperty("id").primaryKey();
        strings(lnsModule, "name", "type");
        // Kept to wire the to-one to LnsSettings once that entity is declared; a Long to match its
        // _id key.
        Property moduleSettings = lnsModule.addLongProperty("idSettings").getProperty();
        Property moduleStructure = lnsModule.addStringProperty("idStructure").getProperty();
        lnsModule.addBooleanProperty("isEnabled");
        lnsModule.addBooleanProperty("isSubModule");

        Entity lnsStructure = entity("LnsStructure");
        lnsStructure.addStringProperty("id").primaryKey();

        Entity lnsAction = entity("LnsAction");
        lnsAction.addIdProperty();
        strings(lnsAction, "idStructure", "type", "jsonParams", "icon", "name");
        lnsAction.addIntProperty("prio");
        lnsAction.addIntProperty("where");

        Entity lnsSection = entity("LnsSection");
        lnsSection.addIdProperty();
        lnsSection.addStringProperty("idStructure");
        lnsSection.addIntProperty("prio");
        lnsSection.addIntProperty("columns");
        lnsSection.addStringProperty("name");

        Entity lnsFieldDescription = entity("LnsFieldDescription");
        lnsFieldDescription.addStringProperty("id").primaryKey();
        // A Long because LnsSection uses the Long _id key; it backs the to-one added at the end of
        // this entity.
        Property fieldSection = lnsFieldDescription.addLongProperty("idSection").getProperty();
        strings(lnsFieldDescription, "name");
        lnsFieldDescription.addBooleanProperty("mandatory");
        strings(lnsFieldDescription, "type", "displayType", "description", "helpText");
        lnsFieldDescription.addIntProperty("prio");
        strings(lnsFieldDescription, "format");
        lnsFieldDescription.addBooleanProperty("searchable");
        strings(lnsFieldDescription, "icon", "target", "targetModule");
        lnsFieldDescription.addBooleanProperty("hidden");
        lnsFieldDescription.addToOne(lnsSection, fieldSection);

        Entity lnsEntity = entity("LnsEntity");
        lnsEntity.addStringProperty("id").primaryKey();
        strings(lnsEntity, "name", "description", "description2", "icon");
        lnsEntity.addDateProperty("startDate");
        lnsEntity.addDateProperty("endDate");
        lnsEntity.addBooleanProperty("highlighted");
        strings(lnsEntity, "headerImage");
        lnsEntity.addIntProperty("likeCount");
        lnsEntity.addIntProperty("checkInCount");
        // One column serves two relations: LnsModule's lnsEntityList and LnsEntity's own to-one
        // back to its module.
        Property entityModule = lnsEntity.addStringProperty("idModule").getProperty();
        strings(lnsEntity, "name2");

        Entity lnsField = entity("LnsField");
        lnsField.addIdProperty();
        Property fieldEntity = lnsField.addStringProperty("idEntity").getProperty();
        Property fieldDescription = lnsField.addStringProperty("idFieldDescription").getProperty();
        lnsField.addDateProperty("dateValue");
        strings(lnsField, "stringValue", "stringArrayValue");
        lnsField.addIntProperty("intValue");
        lnsField.addDoubleProperty("doubleValue");
        lnsField.addBooleanProperty("booleanValue");
        strings(lnsField, "dupValue");
        lnsField.addToOne(lnsFieldDescription, fieldDescription);
        // setName fixes the list accessor as getLnsFieldList; each LnsField joins through its
        // idEntity.
        lnsEntity.addToMany(lnsField, fieldEntity).setName("lnsFieldList");

        Entity lnsSort = entity("LnsSort");
        lnsSort.addStringProperty("id").primaryKey();
        // idModule is the key side of LnsModule's lnsSortList.
        Property sortModule = lnsSort.addStringProperty("idModule").getProperty();
        strings(lnsSort, "fieldDescriptionId", "name", "type");
        lnsSort.addBooleanProperty("defaultSort");
        lnsSort.addBooleanProperty("orderAsc");

        Entity lnsCategory = entity("LnsCategory");
        lnsCategory.addStringProperty("id").primaryKey();
        strings(lnsCategory, "name", "icon");
        lnsCategory.addIntProperty("color");
        Property categoryParent = lnsCategory.addStringProperty("idCategoryParent").getProperty();
        lnsCategory.addLongProperty("prio");
        strings(lnsCategory, "type", "idFieldDescription");
        Property categoryModule = lnsCategory.addStringProperty("idModule").getProperty();
        lnsCategory.addIntProperty("count");
        strings(lnsCategory, "target");
        Property categorySort = lnsCategory.addStringProperty("idDefaultSort").getProperty();
        // Naming these defaultSort and categoryParent gives accessors that say what each is,
        // rather than names derived from LnsSort and LnsCategory; the self relation walks up the
        // category tree.
        lnsCategory.addToOne(lnsSort, categorySort, "defaultSort");
        lnsCategory.addToOne(lnsCategory, categoryParent, "categoryParent");
        // The same idModule column also backs LnsModule's lnsCategoryList.
        lnsCategory.addToOne(lnsModule, categoryModule);

        // LnsSettings (hand-kept, with its DAO) is declared for the relations and DaoSession only.
        Entity lnsSettings = entity("LnsSettings");
        lnsSettings.addIdProperty();
        Property settingsModule = lnsSettings.addStringProperty("idModule").getProperty();
        strings(lnsSettings, "filters");
        lnsSettings.addBooleanProperty("socialBarActivated");
        strings(lnsSettings, "socialBarParams");
        lnsSettings.addBooleanProperty("displayCategoriesCounter");
        lnsSettings.addBooleanProperty("highlightOnTop");
        strings(lnsSettings, "defaultCat");
        // Settings point to their module by its string id, while the module points to settings by
        // the Long idSettings.
        lnsSettings.addToOne(lnsModule, settingsModule);

        // These need the Entity objects of LnsSettings and the other targets, so they come after
        // all of them are declared.
        lnsModule.addToOne(lnsSettings, moduleSettings);
        lnsModule.addToOne(lnsStructure, moduleStructure);
        lnsModule.addToMany(lnsSort, sortModule).setName("lnsSortList");
        lnsModule.addToMany(lnsEntity, entityModule).setName("lnsEntityList");
        lnsModule.addToMany(lnsCategory, categoryModule).setName("lnsCategoryList");
        lnsEntity.addToOne(lnsModule, entityModule);

        // My visit
        Entity mvLns = entity("MvLns");
        // autoincrement makes SQLite use AUTOINCREMENT, so a deleted visit's id is not handed out
        // again; the notes' Long visitId refers to this key.
        mvLns.addIdProperty().autoincrement();
        Property visitEntity = mvLns.addStringProperty("entId").getProperty();
        mvLns.addBooleanProperty("favorite");
        mvLns.addBooleanProperty("checked");
        mvLns.addIntProperty("note5");
        mvLns.addLongProperty("timestampChecked");
        mvLns.addLongProperty("timestampFavorite");
        mvLns.addLongProperty("timestampNote5");
        lnsEntity.addToMany(mvLns, visitEntity).setName("visits");

        // note() puts id at index 0 and visitId at index 1; audio then runs uri 2, timestamp 3,
        // isDeleted 4, azureBlob 5.
        Entity audio = note("MvLnsAudioNote", mvLns);
        strings(audio, "uri");
        noteTail(audio);
        strings(audio, "azureBlob");

        Entity video = note("MvLnsVideoNote", mvLns);
        strings(video, "uri");
        noteTail(video);
        // Video adds thumb after azureBlob, at index 6, a column audio and photo lack.
        strings(video, "azureBlob", "thumb");

        Entity photo = note("MvLnsPhotoNote", mvLns);
        strings(photo, "uri");
        noteTail(photo);
        strings(photo, "azureBlob");

        Entity annotation = note("MvLnsAnnotationNote", mvLns);
        // Annotation columns run id 0, visitId 1, fieldId 2, note 3, text 4, offsetStart 5, length
        // 6, stabilo 7; noteTail then adds timestamp 8 and isDeleted 9.
        annotation.addLongProperty("fieldId");
        strings(annotation, "note", "text");
        annotation.addIntProperty("offsetStart");
        annotation.addIntProperty("length");
        annotation.addBooleanProperty("stabilo");
        noteTail(annotation);

        Entity written = note("MvLnsWrittenNote", mvLns);
        strings(written, "writtenNote");
        noteTail(written);
        // Index 1 is visitId in each note because note() adds it right after id; if note() changed
        // that order, these lists would key on the wrong column.
        mvLns.addToMany(written, written.getProperties().get(1)).setName("writtenNotes");
        mvLns.addToMany(annotation, annotation.getProperties().get(1)).setName("annotations");
        mvLns.addToMany(video, video.getProperties().get(1)).setName("videos");
        mvLns.addToMany(audio, audio.getProperties().get(1)).setName("audioNotes");
        mvLns.addToMany(photo, photo.getProperties().get(1)).setName("photos");

        Entity fileObject = entity("FileObject");
        fileObject.addIdProperty();
        fileObject.addLongProperty("fieldId");
        strings(fileObject, "type", "url", "thumb");

        Entity entityCategory = entity("ALnsEntityCategory");
        // Pairs an entity id with a category id under its own autoincrement key; no relation is
        // declared on it.
        entityCategory.addIdProperty().autoincrement();
        strings(entityCategory, "idEntity", "idCategory");

        // Map
        Entity mapModule = entity("MapModule");
        mapModule.addStringProperty("id").primaryKey();
        strings(mapModule, "name");
        mapModule.addBooleanProperty("isEnabled");

        Entity poi = entity("Poi");
        poi.addStringProperty("id").primaryKey();
        strings(poi, "name", "icon", "iconSelected");
        // moduleOf appends moduleId as the last column and a to-one named module to MapModule.
        moduleOf(poi, mapModule);

        Entity plan = entity("Plan");
        plan.addStringProperty("id").primaryKey();
        // Unlike moduleOf, Plan adds moduleId second, right after id, and wires the to-one by hand
        // at the end.
        Property planModule = plan.addStringProperty("moduleId").getProperty();
        strings(plan, "name", "type");
        plan.addBooleanProperty("is3dDefaultEnabled");
        plan.addFloatProperty("wallHeight");
        strings(plan, "hall");
        plan.addIntProperty("sort");
        strings(plan, "thumbUrl", "imageUrl");
        // ints works like strings, but for int columns.
        ints(plan, "imageWidth", "imageHeight", "lod", "colorGlobalFill", "colorGlobalStroke", "colorGlobalText",
                "colorHoverFill", "colorHoverStroke", "colorHoverText", "colorHighlightFill", "colorHighlightStroke",
                "colorHighlightText", "colorFavoriteFill", "colorFavoriteStroke", "colorFavoriteText");
        // Six double columns in this order, between the int colors and geolocType.
        for (String name : new String[] {"latLonBoxNorth", "latLonBoxSouth", "latLonBoxWest", "latLonBoxEast",
                "latLonBoxAltitude", "latLonBoxRotation"}) {
            plan.addDoubleProperty(name);
        }
        strings(plan, "geolocType");
        plan.addFloatProperty("pathfindingScale");
        ints(plan, "pathfindingHeight", "pathfindingWidth", "pathfindingX", "pathfindingY");
        plan.addToOne(mapModule, planModule, "module");

        Entity mapLocation = entity("MapLocation");
        mapLocation.addStringProperty("id").primaryKey();
        strings(mapLocation, "name", "targetType", "targetId", "boothId");
        Property locationMap = mapLocation.addStringProperty("mapId").getProperty();
        ints(mapLocation, "x", "y");
        moduleOf(mapLocation, mapModule);
        mapLocation.addToOne(plan, locationMap, "map");

        Entity booth = entity("Booth");
        booth.addIdProperty();
        // Booth and Wall keep Long _id keys but refer to their Plan by its string id through
        // mapId.
        Property boothMap = booth.addStringProperty("mapId").getProperty();
        strings(booth, "link", "name");
        ints(booth, "colorStroke", "colorFill");
        strings(booth, "innerBox");
        booth.addIntProperty("shapeType");
        strings(booth, "shapeValues");
        booth.addToOne(plan, boothMap, "map");

        Entity wall = entity("Wall");
        wall.addIdProperty();
        Property wallMap = wall.addStringProperty("mapId").getProperty();
        wall.addIntProperty("shapeType");
        strings(wall, "shapeValues");
        wall.addToOne(plan, wallMap, "map");

        Entity waypoint = entity("Waypoint");
        waypoint.addStringProperty("id").primaryKey();
        strings(waypoint, "name");
        moduleOf(waypoint, mapModule);

        // Beacons, web links, media, credits
        Entity beaconModule = entity("BeaconModule");
        beaconModule.addStringProperty("id").primaryKey();
        strings(beaconModule, "name");

        Entity beaconTrigger = entity("BeaconTrigger");
        beaconTrigger.addStringProperty("id").primaryKey();
        // Named beaconModuleId rather than moduleId, so the to-one is added directly instead of
        // through moduleOf.
        Property triggerModule = beaconTrigger.addStringProperty("beaconModuleId").getProperty();
        strings(beaconTrigger, "uuid", "message", "action");
        ints(beaconTrigger, "major", "minor", "maxCount", "currentCount");
        beaconTrigger.addLongProperty("lastTriggerTimestamp");
        beaconTrigger.addToOne(beaconModule, triggerModule, "beaconModule");

        Entity webLinkModule = entity("WebLinkModule");
        webLinkModule.addStringProperty("id").primaryKey();
        strings(webLinkModule, "name", "url");

        Entity mediaModule = entity("MediaModule");
        mediaModule.addStringProperty("id").primaryKey();
        strings(mediaModule, "name");
        mediaModule.addBooleanProperty("isEnabled");
        strings(mediaModule, "pictureName", "movieName", "fileName");

        Entity media = entity("Media");
        media.addStringProperty("id").primaryKey();
        strings(media, "name");
        media.addIntProperty("prio");
        strings(media, "type", "path", "thumb");
        moduleOf(media, mediaModule);

        Entity categoryMedia = entity("CategoryMedia");
        categoryMedia.addStringProperty("id").primaryKey();
        strings(categoryMedia, "name");
        moduleOf(categoryMedia, mediaModule);

        Entity mediaCategory = entity("AMediaCate");
        mediaCategory.addIdProperty().autoincrement();
        // mediaId backs the to-one to Media; cateId has no relation.
        Property mediaOfCategory = mediaCategory.addStringProperty("mediaId").getProperty();
        strings(mediaCategory, "cateId");
        mediaCategory.addToOne(media, mediaOfCategory, "media");

        Entity credits = entity("Credits");
        credits.addIdProperty();
        strings(credits, "icon", "text", "link", "banner", "bannerLink", "bannerColor");

        // args[0] is the output root and args[1] the hand-kept source root; with fewer than two
        // arguments the array access throws.
        Path out = Paths.get(args[0]);
        new DaoGenerator().generateAll(schema, out.toString());
        // Must precede the patches: VisitBase.java exists only after keepHandWritten turns the
        // generated Visit into it. A hand-kept LnsEntityDao would be deleted here and then be
        // missing below.
        keepHandWritten(out, Paths.get(args[1]));
        // Visit's own getLnsModulesEnabled() gives the list; the column's accessors take another name.
        for (String file : new String[] {"models/VisitBase.java", "dao/VisitDao.java"}) {
            // Reading a file that is not there throws NoSuchFileException and stops the build.
            Path path = out.resolve("com/alsadex/" + file);
            String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            // Matching without the leading g or s renames getter and setter together:
            // getLnsModulesEnabled( becomes getLnsModulesEnabledValue(, and setLnsModulesEnabled(
            // becomes setLnsModulesEnabledValue(. This covers the base class and the DAO's reads
            // and binds.
            Files.write(path, text.replace("etLnsModulesEnabled(", "etLnsModulesEnabledValue(").getBytes(StandardCharsets.UTF_8));
        }
        // LnsRepository runs LnsListQueryBuilder's clauses (what follows the select-all) through LnsEntityDao.
        Path entityDao = out.resolve("com/alsadex/dao/LnsEntityDao.java");
        String text = new String(Files.readAllBytes(entityDao), StandardCharsets.UTF_8);
        // Cuts at the last closing brace, the one ending the class, then appends two methods and a
        // new brace. queryLazy passes the clause to queryRawCreate, which puts the select-all in
        // front and lists rows lazily. queryCursor joins the same two strings but returns the raw
        // Cursor. Nothing is inserted between them, so the clause needs its own leading space,
        // e.g. " WHERE ...".
        Files.write(entityDao, (text.substring(0, text.lastIndexOf('}'))
                + "    public List<LnsEntity> queryLazy(String where, String[] args) {\n"
                + "        return queryRawCreate(where, (Object[]) args).listLazy();\n    }\n\n"
                + "    public Cursor queryCursor(String where, String[] args) {\n"
                + "        return getDatabase().rawQuery(statements.getSelectAll() + where, args);\n    }\n}\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the entity already in the schema with this class name, or adds a new one. A repeated
     * name therefore adds columns to the same table rather than a second entity.
     */
    private static Entity entity(String name) {
        for (Entity entity : schema.getEntities()) {
            if (entity.getClassName().equals(name)) {
                return entity;
            }
        }
        return schema.addEntity(name);
    }

    /**
     * Meant once per name: a second call would find the same entity and add another id property.
     */
    private static void idOnly(String name) {
        entity(name).addIdProperty();
    }

    /**
     * Appends in argument order; with no names it adds nothing.
     */
    private static void strings(Entity entity, String... names) {
        for (String name : names) {
            entity.addStringProperty(name);
        }
    }

    private static void ints(Entity entity, String... names) {
        for (String name : names) {
            entity.addIntProperty(name);
        }
    }

    /**
     * Appends a String moduleId column at the entity's current end, plus a to-one named module on
     * it. The target must therefore key on a String id, as MapModule and MediaModule do.
     */
    private static void moduleOf(Entity entity, Entity module) {
        entity.addToOne(module, entity.addStringProperty("moduleId").getProperty(), "module");
    }

    /** A note of a visit: ID, VISIT_ID, then its own columns, then noteTail. */
    private static Entity note(String name, Entity mvLns) {
        // Goes through entity(), so a note name must be new, or its columns would be appended to
        // an existing table.
        Entity note = entity(name);
        note.addStringProperty("id").primaryKey();
        // visitId is a Long to match MvLns's autoincrement key; naming the relation visit gives
        // getVisit().
        note.addToOne(mvLns, note.addLongProperty("visitId").getProperty(), "visit");
        return note;
    }

    /**
     * Adds timestamp then isDeleted wherever the caller places it. Audio, video and photo add
     * columns after it, while the annotation and written notes end with it.
     */
    private static void noteTail(Entity note) {
        note.addLongProperty("timestamp");
        note.addBooleanProperty("isDeleted");
    }

    /** Drops generated classes that the sources keep, and turns X into XBase where a kept X extends it. */
    private static void keepHandWritten(Path out, Path src) throws IOException {
        // try-with-resources closes the directory handles Files.walk opens.
        try (Stream<Path> files = Files.walk(out)) {
            // Casting the method reference to Iterable lets a plain for-each run over the stream.
            // That way the checked IOException from the Files calls inside can propagate, which a
            // forEach lambda would not allow.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // rel is the path below out, e.g. com/alsadex/dao/DaoMaster.java; the same rel
                // under src is the kept copy.
                Path rel = out.relativize(file);
                Path kept = src.resolve(rel);
                // Generated files with no kept twin stay as generated.
                if (!Files.exists(kept)) {
                    continue;
                }
                // The bare class name, e.g. Visit for Visit.java.
                String name = rel.getFileName().toString().replace(".java", "");
                String keptText = new String(Files.readAllBytes(kept), StandardCharsets.UTF_8);
                Path base = file.resolveSibling(name + "Base.java");
                // Example: generated models/Visit.java, a kept Visit.java containing extends
                // VisitBase, and no kept VisitBase.java, so VisitBase.java is written from the
                // generated file. When a kept XBase exists, the generated code is not needed at
                // all.
                if (keptText.contains("extends " + name + "Base") && !Files.exists(src.resolve(rel).resolveSibling(name + "Base.java"))) {
                    // Renames the class and its constructors, opens class-level private members to
                    // the subclass, and casts this where it is passed in a call. For example,
                    // myDao.delete(this); becomes myDao.delete((Visit) this);, since the DAO takes
                    // Visit, not VisitBase.
                    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                            .replace("public class " + name + " ", "public abstract class " + name + "Base ")
                            .replace("public " + name + "(", "public " + name + "Base(")
                            .replace("    private ", "    protected ")
                            .replace("(this);", "((" + name + ") this);");
                    // If the walk later reaches the new XBase.java, it has no kept twin under src,
                    // so it is skipped.
                    Files.write(base, text.getBytes(StandardCharsets.UTF_8));
                }
                // Runs for every file with a kept twin, so the generated copy goes whether or not
                // a base was written.
                Files.delete(file);
            }
        }
    }
}
