/*
 * Streams one media module JSON object and stores its medias, media categories and the links
 * between them through the DAO session. Every loop here advances with nextValue, which steps over
 * FIELD_NAME tokens and stops on values, so getCurrentName gives the owning field and is null for
 * array elements. Medias and categories are written while the object is read; the module row comes
 * last and is written only if an id was found.
 */
package com.alsadex.mappers.lns;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.alsadex.dao.AMediaCateDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.AMediaCate;
import com.alsadex.models.CategoryMedia;
import com.alsadex.models.Media;
import com.alsadex.models.MediaModule;
import com.alsadex.utils.CollectionUtils;

import timber.log.Timber;

import java.io.IOException;

/**
 * Parses a media module with its medias and media categories.
 */
public class MediaModuleMapper extends BaseMapper {

  static String legacyMediaTag = "media-legacy";

  public MediaModuleMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
    super(totalSize, daoSession, eventId, replaceExisting);
  }

  @Override
  public Object parse(JsonParser jsonParser) throws MappingException {
    return parseMediaModule(jsonParser);
  }

  /**
   * Opens and parse the MediaModule
   * @return the MediaModule created
   * @throws com.alsadex.mappers.exception.MappingException if something goes wrong during parsing
   */
  public MediaModule parseMediaModule(JsonParser jsonParser) throws MappingException {
    try {
      //get the media module
      final MediaModule mediaModule = new MediaModule();

      while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
        if(jsonParser.getCurrentName() == null) {
          continue;
        }
        switch (jsonParser.getCurrentName()) {
          case "id":
            mediaModule.setId(jsonParser.getText());
            break;
          case "name":
            mediaModule.setName(jsonParser.getText());
            break;
          case "isAvailable":
            // getValueAsBoolean(true) leaves the module enabled when the value cannot be read as a
            // boolean.
            mediaModule.setIsEnabled(jsonParser.getValueAsBoolean(true));
            break;
          case "picturename":
            mediaModule.setPictureName(jsonParser.getText());
            break;
          case "moviename":
            mediaModule.setMovieName(jsonParser.getText());
            break;
          case "filename":
            mediaModule.setFileName(jsonParser.getText());
            break;
          case "categories":
            parseCategories(jsonParser, mediaModule);
            break;
          case "medias":
            parseMediaEntries(jsonParser, mediaModule);
            break;
          default:
            jsonParser.skipChildren();
            break;
        }
      }
      // Without an id, no module row is stored and null is returned, even though medias and
      // categories read above are already in the database.
      if(mediaModule.getId() == null) {
        Timber.w("Found a Media Module without ID");
        return null;
      }

      if (replaceExisting) {
        daoSession.getMediaModuleDao().insertOrReplace(mediaModule);
      } else {
        daoSession.getMediaModuleDao().insert(mediaModule);
      }

      return mediaModule;
    } catch (IOException e) {
      throw new MappingException(e);
    }
  }

  private void parseMediaEntries(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    // Entered on the medias START_OBJECT; list and delete run in input order, and other fields get
    // no case of their own.
    while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
      if(jsonParser.getCurrentName() == null) {
        continue;
      }
      switch (jsonParser.getCurrentName()) {
        case "list":
          parseMediaList(jsonParser, mediaModule);
          break;
        case "delete":
          deleteMedia(jsonParser, mediaModule);
          break;
      }
    }
  }

  private void parseMediaList(JsonParser jsonParser, MediaModule mediaModule) throws IOException {

    // Only object elements become medias; scalar elements in the list are passed over.
    while (jsonParser.nextValue() != JsonToken.END_ARRAY) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        parseMedia(jsonParser, mediaModule);
      }
    }
  }

  private void parseMedia(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    Media media = new Media();
    media.setModule(mediaModule);
    // Fields may come in any order, but the categories case deletes join rows by media.getId(), so
    // id must come before categories for that replace to target this media.
    while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
      if (jsonParser.getCurrentName() == null) {
        continue;
      }
      switch (jsonParser.getCurrentName()) {
        case "id":
          media.setId(jsonParser.getText());
          break;
        case "name":
          media.setName(jsonParser.getText());
          break;
        case "prio":
          media.setPrio(jsonParser.getValueAsInt());
          break;
        case "type":
          media.setType(jsonParser.getText());
          break;
        case "path":
          media.setPath(jsonParser.getText());
          break;
        case "thumb":
          media.setThumb(jsonParser.getText());
          break;
        case "categories":
          parseMediaCategories(jsonParser, media);
          break;
        default:
          jsonParser.skipChildren();
          break;
      }
    }
    if (media.getId() == null) {
      Timber.w("Found a null ID on a media");
      return;
    }
    // The type value image is stored as picture, so both spellings end up as one type.
    if ("image".equals(media.getType())) {
      media.setType("picture");
    }
    if(replaceExisting) {
      daoSession.getMediaDao().insertOrReplace(media);
    } else {
      daoSession.getMediaDao().insert(media);
    }
  }

  private void parseMediaCategories(JsonParser jsonParser, Media media) throws IOException {
    // Join rows for this media are always cleared first, whatever replaceExisting is, so the new
    // list replaces the old one; an empty list leaves the media with no categories.
    String[] categories = jsonParser.readValueAs(String[].class);
    //delete all the media cate for that media
    daoSession.getAMediaCateDao().queryBuilder().where(AMediaCateDao.Properties.MediaId.eq(media.getId())).buildDelete()
            .executeDeleteWithoutDetachingEntities();
    if (CollectionUtils.isEmpty(categories)) {
      return;
    }
    //reinsert all the new categories
    for (String category : categories) {
      //create the amediacate object
      AMediaCate mediaCate = new AMediaCate();
      mediaCate.setMedia(media);
      mediaCate.setCateId(category);
      // One AMediaCate row is inserted per category id, so a repeated id in the array produces
      // repeated rows.
      daoSession.getAMediaCateDao().insert(mediaCate);
    }
  }

  private void deleteMedia(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    String[] toDelete = jsonParser.readValueAs(String[].class);
    // An empty list deletes nothing. Unlike plan deletion, this runs whether or not replaceExisting is
    // set.
    if (CollectionUtils.isEmpty(toDelete)) {
      return;
    }
    for(String mediaId : toDelete) {
      // Removes the media row by primary key, then every join row that points at it.
      daoSession.getMediaDao().deleteByKey(mediaId);
      daoSession.getAMediaCateDao().queryBuilder().where(AMediaCateDao.Properties.MediaId.eq(mediaId)).buildDelete()
              .executeDeleteWithoutDetachingEntities();
      }
  }

  private void parseCategories(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
      if(jsonParser.getCurrentName() == null) {
        continue;
      }

      switch (jsonParser.getCurrentName()) {
        case "list":
          parseCategoryMedia(jsonParser, mediaModule);
          break;
        case "delete":
          deleteCategories(jsonParser, mediaModule);
          break;
      }
    }
  }

  private void deleteCategories(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    // Like deleteMedia, this runs whatever replaceExisting is; each category is removed by key
    // together with all join rows that reference it.
    final String[] toDelete = jsonParser.readValueAs(String[].class);
    if(CollectionUtils.isEmpty(toDelete)) {
      return;
    }
    // loop through all the categories to delete
    for(String categoryId : toDelete) {
      daoSession.getCategoryMediaDao().deleteByKey(categoryId);
      // delete association with media cate
      daoSession.getAMediaCateDao().queryBuilder().where(AMediaCateDao.Properties.CateId.eq(categoryId)).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
  }

  private void parseCategoryMedia(JsonParser jsonParser, MediaModule mediaModule) throws IOException {
    // Binds the whole list onto CategoryMedia objects in one read, tags each with this module, and
    // writes them in one transaction, overwriting rows with the same key only when replaceExisting
    // is set.
    final CategoryMedia[] categories = jsonParser.readValueAs(CategoryMedia[].class);
    if(CollectionUtils.isEmpty(categories)) {
      return;
    }
    for (CategoryMedia category : categories) {
      category.setModule(mediaModule);
    }
    if(replaceExisting) {
      daoSession.getCategoryMediaDao().insertOrReplaceInTx(categories);
    } else {
      daoSession.getCategoryMediaDao().insertInTx(categories);
    }
  }
}
