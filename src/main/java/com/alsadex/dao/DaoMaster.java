/*
 * Defines the app's database schema through greenDAO. createAllTables and dropAllTables call each
 * listed DAO's static createTable or dropTable on a raw SQLiteDatabase. OpenHelper hooks the
 * create path into Android's SQLiteOpenHelper lifecycle. The constructor registers the same DAO
 * classes so that newSession can hand their configurations to a DaoSession. The usual order is to
 * open the database through an OpenHelper subclass, wrap it in a DaoMaster, then take sessions
 * from it. The create, drop and register lists name the same DAO classes in the same order and
 * must be edited together.
 */
package com.alsadex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 61): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster. SQLiteOpenHelper compares it with
     * the version stored in the database file, so a file at 60 opened by this code triggers
     * onUpgrade(db, 60, 61). A file already at 62 reaches onDowngrade, which by default throws.
     * Raise it whenever a DAO's table layout changes, or existing installs keep their old tables.
     */
    public final static int SCHEMA_VERSION = 61;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call runs that DAO's CREATE TABLE on db. With ifNotExists true, greenDAO adds IF
        // NOT EXISTS, so re-running on a database that already has the table does nothing. With
        // false, an existing table makes the statement fail.
        InfoEventDao.createTable(db, ifNotExists);
        SplashDao.createTable(db, ifNotExists);
        DesignDao.createTable(db, ifNotExists);
        MenuTemplateDao.createTable(db, ifNotExists);
        HomeButtonDao.createTable(db, ifNotExists);
        HomeTopButtonDao.createTable(db, ifNotExists);
        InfoDao.createTable(db, ifNotExists);
        PartnerDao.createTable(db, ifNotExists);
        VisitDao.createTable(db, ifNotExists);
        EncounterDao.createTable(db, ifNotExists);
        BadgeDao.createTable(db, ifNotExists);
        StatDao.createTable(db, ifNotExists);
        NetworkItemDao.createTable(db, ifNotExists);
        MyAgendaDao.createTable(db, ifNotExists);
        MyAgendaFormDao.createTable(db, ifNotExists);
        MyAgendaGroupDao.createTable(db, ifNotExists);
        MyAgendaEventDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
        PushNotificationDao.createTable(db, ifNotExists);
        StartupDao.createTable(db, ifNotExists);
        EventsLauncherModuleDao.createTable(db, ifNotExists);
        ExternalEventDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        AdvertCampaignDao.createTable(db, ifNotExists);
        AdvertDao.createTable(db, ifNotExists);
        AdvertConfigDao.createTable(db, ifNotExists);
        PhotoboothDao.createTable(db, ifNotExists);
        StatisticDao.createTable(db, ifNotExists);
		LnsModuleDao.createTable(db, ifNotExists);
		LnsStructureDao.createTable(db, ifNotExists);
		LnsActionDao.createTable(db, ifNotExists);
		LnsSectionDao.createTable(db, ifNotExists);
		LnsFieldDescriptionDao.createTable(db, ifNotExists);
		LnsEntityDao.createTable(db, ifNotExists);
		LnsFieldDao.createTable(db, ifNotExists);
		LnsCategoryDao.createTable(db, ifNotExists);
        LnsSettingsDao.createTable(db, ifNotExists);
		MvLnsDao.createTable(db, ifNotExists);
		MvLnsAudioNoteDao.createTable(db, ifNotExists);
        MvLnsVideoNoteDao.createTable(db, ifNotExists);
        MvLnsPhotoNoteDao.createTable(db, ifNotExists);
		MvLnsAnnotationNoteDao.createTable(db, ifNotExists);
        MvLnsWrittenNoteDao.createTable(db, ifNotExists);
		FileObjectDao.createTable(db, ifNotExists);
        LnsSortDao.createTable(db, ifNotExists);
        ALnsEntityCategoryDao.createTable(db, ifNotExists);
        MapModuleDao.createTable(db, ifNotExists);
        PoiDao.createTable(db, ifNotExists);
        MapLocationDao.createTable(db, ifNotExists);
        PlanDao.createTable(db, ifNotExists);
        BoothDao.createTable(db, ifNotExists);
        WallDao.createTable(db, ifNotExists);
        WaypointDao.createTable(db, ifNotExists);
        BeaconModuleDao.createTable(db, ifNotExists);
        BeaconTriggerDao.createTable(db, ifNotExists);
        WebLinkModuleDao.createTable(db, ifNotExists);
        MediaModuleDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        CategoryMediaDao.createTable(db, ifNotExists);
        AMediaCateDao.createTable(db, ifNotExists);
        CreditsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, each statement becomes DROP TABLE IF EXISTS, so a table missing from
        // an older schema does not abort the sequence. Every row in these tables is lost, so
        // following this with createAllTables rebuilds an empty schema rather than migrating data.
        InfoEventDao.dropTable(db, ifExists);
        SplashDao.dropTable(db, ifExists);
        DesignDao.dropTable(db, ifExists);
        MenuTemplateDao.dropTable(db, ifExists);
        HomeButtonDao.dropTable(db, ifExists);
        HomeTopButtonDao.dropTable(db, ifExists);
        InfoDao.dropTable(db, ifExists);
        PartnerDao.dropTable(db, ifExists);
        VisitDao.dropTable(db, ifExists);
        EncounterDao.dropTable(db, ifExists);
        BadgeDao.dropTable(db, ifExists);
        StatDao.dropTable(db, ifExists);
        NetworkItemDao.dropTable(db, ifExists);
        MyAgendaDao.dropTable(db, ifExists);
        MyAgendaFormDao.dropTable(db, ifExists);
        MyAgendaGroupDao.dropTable(db, ifExists);
        MyAgendaEventDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
        PushNotificationDao.dropTable(db, ifExists);
        StartupDao.dropTable(db, ifExists);
        EventsLauncherModuleDao.dropTable(db, ifExists);
        ExternalEventDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        AdvertCampaignDao.dropTable(db, ifExists);
        AdvertDao.dropTable(db, ifExists);
        AdvertConfigDao.dropTable(db, ifExists);
        PhotoboothDao.dropTable(db, ifExists);
        StatisticDao.dropTable(db, ifExists);
		LnsModuleDao.dropTable(db, ifExists);
		LnsStructureDao.dropTable(db, ifExists);
		LnsActionDao.dropTable(db, ifExists);
		LnsSectionDao.dropTable(db, ifExists);
		LnsFieldDescriptionDao.dropTable(db, ifExists);
		LnsEntityDao.dropTable(db, ifExists);
		LnsFieldDao.dropTable(db, ifExists);
		LnsCategoryDao.dropTable(db, ifExists);
        LnsSettingsDao.dropTable(db, ifExists);
        MvLnsDao.dropTable(db, ifExists);
		MvLnsAudioNoteDao.dropTable(db, ifExists);
        MvLnsVideoNoteDao.dropTable(db, ifExists);
        MvLnsPhotoNoteDao.dropTable(db, ifExists);
		MvLnsAnnotationNoteDao.dropTable(db, ifExists);
        MvLnsWrittenNoteDao.dropTable(db, ifExists);
		FileObjectDao.dropTable(db, ifExists);
        LnsSortDao.dropTable(db, ifExists);
        ALnsEntityCategoryDao.dropTable(db, ifExists);
        MapModuleDao.dropTable(db, ifExists);
        PoiDao.dropTable(db, ifExists);
        MapLocationDao.dropTable(db, ifExists);
        PlanDao.dropTable(db, ifExists);
        BoothDao.dropTable(db, ifExists);
        WallDao.dropTable(db, ifExists);
        WaypointDao.dropTable(db, ifExists);
        BeaconModuleDao.dropTable(db, ifExists);
        BeaconTriggerDao.dropTable(db, ifExists);
        WebLinkModuleDao.dropTable(db, ifExists);
        MediaModuleDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        CategoryMediaDao.dropTable(db, ifExists);
        AMediaCateDao.dropTable(db, ifExists);
        CreditsDao.dropTable(db, ifExists);
    }
    
    /**
     * Subclasses must supply onUpgrade, which SQLiteOpenHelper leaves abstract; only first
     * creation is handled here. The file is opened, and onCreate or onUpgrade run, on the first
     * getWritableDatabase or getReadableDatabase call, not in the constructor.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper  {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Ties the helper's target version to SCHEMA_VERSION, so callers cannot open the file
            // at any other version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls onCreate only for a file with no stored version, so none of
            // these tables exist yet and plain CREATE TABLE (false) is enough. Because onCreate
            // runs inside the helper's transaction, a failure here leaves the version unset, and
            // creation is tried again on the next open.
            createAllTables(db, false);
        }

    }

    /**
     * AbstractDaoMaster keeps db, and every session from newSession shares it, so it must stay
     * open while those sessions are in use. Each registerDaoClass call builds that DAO's
     * configuration (table name, columns, key) and stores it in daoConfigMap keyed by the DAO
     * class. A DAO left out here has no configuration for DaoSession to build it from.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(InfoEventDao.class);
        registerDaoClass(SplashDao.class);
        registerDaoClass(DesignDao.class);
        registerDaoClass(MenuTemplateDao.class);
        registerDaoClass(HomeButtonDao.class);
        registerDaoClass(HomeTopButtonDao.class);
        registerDaoClass(InfoDao.class);
        registerDaoClass(PartnerDao.class);
        registerDaoClass(VisitDao.class);
        registerDaoClass(EncounterDao.class);
        registerDaoClass(BadgeDao.class);
        registerDaoClass(StatDao.class);
        registerDaoClass(NetworkItemDao.class);
        registerDaoClass(MyAgendaDao.class);
        registerDaoClass(MyAgendaFormDao.class);
        registerDaoClass(MyAgendaGroupDao.class);
        registerDaoClass(MyAgendaEventDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(PushNotificationDao.class);
        registerDaoClass(StartupDao.class);
        registerDaoClass(EventsLauncherModuleDao.class);
        registerDaoClass(ExternalEventDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(AdvertCampaignDao.class);
        registerDaoClass(AdvertDao.class);
        registerDaoClass(AdvertConfigDao.class);
        registerDaoClass(PhotoboothDao.class);
        registerDaoClass(StatisticDao.class);
		registerDaoClass(LnsModuleDao.class);
		registerDaoClass(LnsStructureDao.class);
		registerDaoClass(LnsActionDao.class);
		registerDaoClass(LnsSectionDao.class);
		registerDaoClass(LnsFieldDescriptionDao.class);
		registerDaoClass(LnsEntityDao.class);
		registerDaoClass(LnsFieldDao.class);
		registerDaoClass(LnsCategoryDao.class);
        registerDaoClass(LnsSettingsDao.class);
        registerDaoClass(MvLnsDao.class);
		registerDaoClass(MvLnsAudioNoteDao.class);
        registerDaoClass(MvLnsVideoNoteDao.class);
        registerDaoClass(MvLnsPhotoNoteDao.class);
		registerDaoClass(MvLnsAnnotationNoteDao.class);
        registerDaoClass(MvLnsWrittenNoteDao.class);
		registerDaoClass(FileObjectDao.class);
        registerDaoClass(LnsSortDao.class);
        registerDaoClass(ALnsEntityCategoryDao.class);
        registerDaoClass(MapModuleDao.class);
        registerDaoClass(PoiDao.class);
        registerDaoClass(MapLocationDao.class);
        registerDaoClass(PlanDao.class);
        registerDaoClass(BoothDao.class);
        registerDaoClass(WallDao.class);
        registerDaoClass(WaypointDao.class);
        registerDaoClass(BeaconModuleDao.class);
        registerDaoClass(BeaconTriggerDao.class);
        registerDaoClass(WebLinkModuleDao.class);
        registerDaoClass(MediaModuleDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(CategoryMediaDao.class);
        registerDaoClass(AMediaCateDao.class);
        registerDaoClass(CreditsDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same row twice in one
        // session returns the same object. Each session built here gets its own cache but shares
        // db and the config map.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // With IdentityScopeType.None the cache is skipped and each load builds a fresh entity
        // object.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
