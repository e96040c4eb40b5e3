package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.AMediaCateDao;
import com.alsadex.dao.CategoryMediaDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MediaDao;
import com.alsadex.models.AMediaCate;
import com.alsadex.models.CategoryMedia;
import com.alsadex.models.Media;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A media module: its medias (pictures, movies, files) by category. An id the event does not
 * hold (such as "default_module_id") stands for its first media module.
 */
public class MediaModule extends BaseModule {

    private final long eventId;
    private final String moduleId;
    private com.alsadex.models.MediaModule mediaModule;
    private Map<CategoryMedia, List<Media>> sections;

    public MediaModule(long eventId, String moduleId) {
        this.eventId = eventId;
        this.moduleId = moduleId;
    }

    /** The module key of the media home button. */
    public static String getModuleKey() {
        return "media";
    }

    /**
     * Reads the module, then its sections: the medias of no category first (under a null key),
     * then each category by name with its medias; medias by prio.
     */
    @Override
    public void load() {
        DaoSession session = Application.getInstance().getDaoSession(eventId);
        mediaModule = moduleId == null ? null : session.getMediaModuleDao().load(moduleId);
        if (mediaModule == null) {
            List<com.alsadex.models.MediaModule> modules = session.getMediaModuleDao().queryBuilder().limit(1).list();
            mediaModule = modules.isEmpty() ? null : modules.get(0);
        }
        sections = new LinkedHashMap<>();
        if (mediaModule == null) {
            return;
        }
        List<Media> medias = session.getMediaDao().queryBuilder()
                .where(MediaDao.Properties.ModuleId.eq(mediaModule.getId())).orderAsc(MediaDao.Properties.Prio).list();
        List<CategoryMedia> categories = session.getCategoryMediaDao().queryBuilder()
                .where(CategoryMediaDao.Properties.ModuleId.eq(mediaModule.getId())).orderAsc(CategoryMediaDao.Properties.Name).list();
        List<Media> uncategorized = new ArrayList<>(medias);
        Map<CategoryMedia, List<Media>> filed = new LinkedHashMap<>();
        for (CategoryMedia category : categories) {
            Set<String> mediaIds = new HashSet<>();
            for (AMediaCate link : session.getAMediaCateDao().queryBuilder()
                    .where(AMediaCateDao.Properties.CateId.eq(category.getId())).list()) {
                mediaIds.add(link.getMediaId());
            }
            List<Media> inCategory = new ArrayList<>();
            for (Media media : medias) {
                if (mediaIds.contains(media.getId())) {
                    inCategory.add(media);
                    uncategorized.remove(media);
                }
            }
            filed.put(category, inCategory);
        }
        if (!uncategorized.isEmpty()) {
            sections.put(null, uncategorized);
        }
        sections.putAll(filed);
    }

    /** Null before load() and while the event has no media module. */
    public com.alsadex.models.MediaModule getMediaModule() {
        return mediaModule;
    }

    /** Empty while the module holds no media; null before load(). */
    public Map<CategoryMedia, List<Media>> getSections() {
        return sections;
    }

    /** The module's name for the kind of the media: its picture, movie or file name. */
    public String getTypeName(Media media) {
        if (mediaModule == null) {
            return null;
        }
        if ("picture".equals(media.getType())) {
            return mediaModule.getPictureName();
        }
        if ("movie".equals(media.getType()) || "video".equals(media.getType())) {
            return mediaModule.getMovieName();
        }
        return mediaModule.getFileName();
    }

    @Override
    public String getModuleName() {
        return mediaModule != null ? mediaModule.getName() : null;
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }
}
