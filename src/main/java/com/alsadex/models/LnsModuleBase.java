package com.alsadex.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsModuleDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Module entity: JSON mapping for the feed (the type comes from key "tp") plus relations resolved
 * lazily through a DaoSession.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class LnsModuleBase {
    /** Module id */
    @JsonProperty("id")
    protected String id;
    /** Module name */
    @JsonProperty("name")
    protected String name;
    /** Module type */
    @JsonProperty("tp")
    protected String type;
    /** Settings id */
    protected Long idSettings;
    /** Structure id */
    protected String idStructure;
    /** Enabled or not */
    @JsonProperty("isAvailable")
    protected Boolean isEnabled;
    /** If this is a sub module */
    @JsonProperty("subModule")
    protected Boolean isSubModule;

    /**
     * Cached to-one target. The resolvedKey beside it records which foreign key the cache was
     * loaded for, so a new id triggers a reload.
     */
    @JsonIgnore
    protected LnsSettings lnsSettings;
    @JsonIgnore
    protected Long lnsSettings__resolvedKey;

    @JsonIgnore
    protected LnsStructure lnsStructure;
    @JsonIgnore
    protected String lnsStructure__resolvedKey;

    @JsonIgnore
    protected List<LnsSort> lnsSortList;
    @JsonIgnore
    protected List<LnsEntity> lnsEntityList;
    @JsonIgnore
    protected List<LnsCategory> lnsCategoryList;

    /**
     * Transient: session and DAO are not kept when serialized, so a rebuilt entity stays detached
     * until __setDaoSession is called again.
     */
    @JsonIgnore
    protected transient DaoSession daoSession;
    @JsonIgnore
    protected transient LnsModuleDao myDao;

    public LnsModuleBase() {
    }

    public LnsModuleBase(String id) {
	this.id = id;
    }

    public LnsModuleBase(String id, String name, String type, Long idSettings, String idStructure, Boolean enabled, Boolean subModule) {
	this.id = id;
	this.name = name;
	this.type = type;
	this.idSettings = idSettings;
	this.idStructure = idStructure;
	this.isEnabled = enabled;
	this.isSubModule = subModule;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// A null session also clears myDao, after which delete, update and refresh throw DaoException.
	myDao = daoSession != null ? daoSession.getLnsModuleDao() : null;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public Long getIdSettings() {
	return idSettings;
    }

    public void setIdSettings(Long idSettings) {
	this.idSettings = idSettings;
    }

    public String getIdStructure() {
	return idStructure;
    }

    public void setIdStructure(String idStructure) {
	this.idStructure = idStructure;
    }

    public Boolean getIsEnabled() {
	return isEnabled;
    }

    public void setIsEnabled(Boolean enabled) {
	this.isEnabled = enabled;
    }

    public Boolean getIsSubModule() {
	return isSubModule;
    }

    public void setIsSubModule(Boolean subModule) {
	this.isSubModule = subModule;
    }

    /** To-one relationship, resolved on first access. */
    public LnsSettings getLnsSettings() {
	// Reloads when nothing is resolved yet or idSettings changed since the last load. While
	// idSettings is null the key stays null, so every call goes back to the DAO.
	if (lnsSettings__resolvedKey == null || !lnsSettings__resolvedKey.equals(idSettings)) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    LnsSettings lnsSettingsNew = daoSession.getLnsSettingsDao().load(idSettings);
	    lnsSettings = lnsSettingsNew;
	    lnsSettings__resolvedKey = idSettings;
	}
	return lnsSettings;
    }

    public void setLnsSettings(LnsSettings lnsSettings) {
	this.lnsSettings = lnsSettings;
	// Setting the object rewrites the foreign key and marks it resolved, so the next get returns
	// it without a load. Passing null clears both.
	idSettings = lnsSettings == null ? null : lnsSettings.getId();
    	lnsSettings__resolvedKey = idSettings;
    }

    /** To-one relationship, resolved on first access. */
    public LnsStructure getLnsStructure() {
	// Reloads when unresolved or when idStructure is not the same String reference as the cached
	// key.
	if (lnsStructure__resolvedKey == null || lnsStructure__resolvedKey != idStructure) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    LnsStructure lnsStructureNew = daoSession.getLnsStructureDao().load(idStructure);
	    lnsStructure = lnsStructureNew;
	    lnsStructure__resolvedKey = idStructure;
	}
	return lnsStructure;
    }

    public void setLnsStructure(LnsStructure lnsStructure) {
	this.lnsStructure = lnsStructure;
	// Rewrites idStructure and marks it resolved. Null clears both.
	idStructure = lnsStructure == null ? null : lnsStructure.getId();
    	lnsStructure__resolvedKey = idStructure;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<LnsSort> getLnsSortList() {
	// The list is cached until reset. synchronized keeps concurrent first calls on one instance
	// from racing to assign the field.
	if (lnsSortList == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    // Queried by this module's id. Changing id does not clear the cache, so call the matching
	    // reset.
	    List<LnsSort> lnsSortListNew = daoSession.getLnsSortDao()._queryLnsModule_LnsSortList(id);
	    lnsSortList = lnsSortListNew;
	}
	return lnsSortList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLnsSortList() {
	// Only drops the cache. The next get needs an attached session.
	lnsSortList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<LnsEntity> getLnsEntityList() {
	if (lnsEntityList == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    List<LnsEntity> lnsEntityListNew = daoSession.getLnsEntityDao()._queryLnsModule_LnsEntityList(id);
	    lnsEntityList = lnsEntityListNew;
	}
	return lnsEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLnsEntityList() {
	lnsEntityList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<LnsCategory> getLnsCategoryList() {
	if (lnsCategoryList == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    List<LnsCategory> lnsCategoryListNew = daoSession.getLnsCategoryDao()._queryLnsModule_LnsCategoryList(id);
	    lnsCategoryList = lnsCategoryListNew;
	}
	return lnsCategoryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLnsCategoryList() {
	lnsCategoryList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
	// Requires an earlier __setDaoSession with a non-null session. The cast throws
	// ClassCastException for any subclass other than LnsModule.
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.delete((LnsModule) this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.update((LnsModule) this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.refresh((LnsModule) this);
    }

    public void onBeforeSave() {
    }

    /**
     * Copies only non-null values, so a partial update never clears existing data. Passing the
     * same instance does nothing. Passing null throws NullPointerException.
     */
    public void updateNotNull(LnsModule lnsModule) {
	if (this == lnsModule) {
	    return;
	}

	if (lnsModule.id != null) {
	    this.id = lnsModule.id;
	}

	if (lnsModule.name != null) {
	    this.name = lnsModule.name;
	}

	if (lnsModule.type != null) {
	    this.type = lnsModule.type;
	}

	if (lnsModule.idSettings != null) {
	    this.idSettings = lnsModule.idSettings;
	}

	if (lnsModule.idStructure != null) {
	    this.idStructure = lnsModule.idStructure;
	}

	if (lnsModule.isEnabled != null) {
	    this.isEnabled = lnsModule.isEnabled;
	}

	if (lnsModule.isSubModule != null) {
	    this.isSubModule = lnsModule.isSubModule;
	}

	// These getters resolve lazily on the source. An unresolved relation there needs an attached
	// session, or DaoException is thrown.
	if (lnsModule.getLnsSettings() != null) {
	    this.setLnsSettings(lnsModule.getLnsSettings());
	}

	if (lnsModule.getLnsStructure() != null) {
	    this.setLnsStructure(lnsModule.getLnsStructure());
	}

	// The list reference is shared, not copied: both modules then hold the same list object.
	if (lnsModule.getLnsSortList() != null) {
	    this.lnsSortList = lnsModule.getLnsSortList();
	}

	if (lnsModule.getLnsEntityList() != null) {
	    this.lnsEntityList = lnsModule.getLnsEntityList();
	}

	if (lnsModule.getLnsCategoryList() != null) {
	    this.lnsCategoryList = lnsModule.getLnsCategoryList();
	}
    }
}
