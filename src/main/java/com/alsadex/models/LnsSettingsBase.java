/*
 * Holds one module's display settings, mapped from JSON by Jackson and persisted through a
 * greenDAO session. Once __setDaoSession attaches the entity, getLnsModule lazily loads the owning
 * module by idModule, and delete, update and refresh forward to the settings DAO; before
 * attaching, these throw DaoException. updateNotNull merges another instance field by field,
 * keeping this instance's values wherever the other's are null, and also copies its module link.
 */
package com.alsadex.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsSettingsDao;

import de.greenrobot.dao.DaoException;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class LnsSettingsBase {
    /**
     * Primary key used by the settings DAO; unlike the other data fields it carries no
     * JsonProperty annotation.
     */
    protected Long id;
    /**
     * Foreign key to the owning module; setLnsModule keeps it in step with lnsModule and
     * lnsModule__resolvedKey.
     */
    protected String idModule;
    /** filters preselected by default, as a json string */
    @JsonProperty("filters")
    protected String filters;
    /** display social tools bar */
    @JsonProperty("socialBarActivated")
    protected Boolean socialBarActivated;
    /** social tools bar parameters, as a json string */
    @JsonProperty("socialBarParams")
    protected String socialBarParams;
    /** display the counter by categories */
    @JsonProperty("display_counter")
    protected Boolean displayCategoriesCounter;
    /** highlighted items are on top of the list */
    @JsonProperty("highlightOnTop")
    protected Boolean highlightOnTop;
    /** Default category */
    @JsonProperty("defaultCat")
    protected String defaultCat;

    @JsonIgnore
    protected LnsModule lnsModule;
    /**
     * Value of idModule at the last load or assignment of lnsModule; getLnsModule checks it
     * against idModule to decide whether to reload.
     */
    @JsonIgnore
    protected String lnsModule__resolvedKey;

    /**
     * Transient, so neither field survives Java serialization; both are set only through
     * __setDaoSession.
     */
    @JsonIgnore
    protected transient DaoSession daoSession;
    @JsonIgnore
    protected transient LnsSettingsDao myDao;

    public LnsSettingsBase() {
    }

    public LnsSettingsBase(Long id) {
	this.id = id;
    }

    public LnsSettingsBase(Long id, String idModule, String filters, Boolean socialBarActivated, String socialBarParams, Boolean displayCategoriesCounter, Boolean highlightOnTop, String defaultCat) {
	this.id = id;
	this.idModule = idModule;
	this.filters = filters;
	this.socialBarActivated = socialBarActivated;
	this.socialBarParams = socialBarParams;
	this.displayCategoriesCounter = displayCategoriesCounter;
	this.highlightOnTop = highlightOnTop;
	this.defaultCat = defaultCat;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// Passing null detaches the entity: myDao becomes null and the DAO-forwarding methods throw.
	myDao = daoSession != null ? daoSession.getLnsSettingsDao() : null;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public String getIdModule() {
	return idModule;
    }

    public void setIdModule(String idModule) {
	this.idModule = idModule;
    }

    public String getFilters() {
	return filters;
    }

    public void setFilters(String filters) {
	this.filters = filters;
    }

    public Boolean getSocialBarActivated() {
	return socialBarActivated;
    }

    public void setSocialBarActivated(Boolean socialBarActivated) {
	this.socialBarActivated = socialBarActivated;
    }

    public String getSocialBarParams() {
	return socialBarParams;
    }

    public void setSocialBarParams(String socialBarParams) {
	this.socialBarParams = socialBarParams;
    }

    public Boolean getDisplayCategoriesCounter() {
	return displayCategoriesCounter;
    }

    public void setDisplayCategoriesCounter(Boolean displayCategoriesCounter) {
	this.displayCategoriesCounter = displayCategoriesCounter;
    }

    public Boolean getHighlightOnTop() {
	return highlightOnTop;
    }

    public void setHighlightOnTop(Boolean highlightOnTop) {
	this.highlightOnTop = highlightOnTop;
    }

    public String getDefaultCat() {
	return defaultCat;
    }

    public void setDefaultCat(String defaultCat) {
	this.defaultCat = defaultCat;
    }

    /** To-one relationship, resolved on first access. */
    public LnsModule getLnsModule() {
	if (lnsModule__resolvedKey == null || lnsModule__resolvedKey != idModule) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }
	    // A missing row leaves lnsModule null.
	    LnsModule lnsModuleNew = daoSession.getLnsModuleDao().load(idModule);
	    lnsModule = lnsModuleNew;
	    lnsModule__resolvedKey = idModule;
	}
	return lnsModule;
    }

    public void setLnsModule(LnsModule lnsModule) {
	this.lnsModule = lnsModule;
	// For a non-null module, setting the key here means the next getLnsModule returns this object
	// without a query, even when the session is detached.
	idModule = lnsModule == null ? null : lnsModule.getId();
	lnsModule__resolvedKey = idModule;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
	// Requires a prior __setDaoSession call with a non-null session.
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.delete((LnsSettings) this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.update((LnsSettings) this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
	if (myDao == null) {
	    throw new DaoException("Entity is detached from DAO context");
	}
	myDao.refresh((LnsSettings) this);
    }

    public void onBeforeSave() {
    }

    public void updateNotNull(LnsSettings lnsSettings) {
	// Merging with itself does nothing; a null argument fails on the first field access with
	// NullPointerException.
	if (this == lnsSettings) {
	    return;
	}

	// Example: if the other instance has filters null and defaultCat "c2", this instance keeps its
	// own filters and takes "c2".
	if (lnsSettings.id != null) {
	    this.id = lnsSettings.id;
	}

	if (lnsSettings.idModule != null) {
	    this.idModule = lnsSettings.idModule;
	}

	if (lnsSettings.filters != null) {
	    this.filters = lnsSettings.filters;
	}

	if (lnsSettings.socialBarActivated != null) {
	    this.socialBarActivated = lnsSettings.socialBarActivated;
	}

	if (lnsSettings.socialBarParams != null) {
	    this.socialBarParams = lnsSettings.socialBarParams;
	}

	if (lnsSettings.displayCategoriesCounter != null) {
	    this.displayCategoriesCounter = lnsSettings.displayCategoriesCounter;
	}

	if (lnsSettings.highlightOnTop != null) {
	    this.highlightOnTop = lnsSettings.highlightOnTop;
	}

	if (lnsSettings.defaultCat != null) {
	    this.defaultCat = lnsSettings.defaultCat;
	}

	// Calling getLnsModule on the other instance may query its session, or throw DaoException if
	// it is detached and its module is not resolved; a non-null result also replaces this
	// instance's idModule with that module's id.
	if (lnsSettings.getLnsModule() != null) {
	    this.setLnsModule(lnsSettings.getLnsModule());
	}
    }
}
