/*
 * Reads a resources object whose "load" array lists URLs to add as downloads and whose "del" array
 * lists URLs whose downloads are removed; other fields are skipped. For each URL whose query
 * carries l, w and h, the tile variants from buildSizeVariants are handled along with the URL
 * itself. replaceExisting picks insertOrReplace over plain insert when loading, and deletion runs
 * only when it is set. parse returns null.
 */
package com.alsadex.mappers.event;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.DownloadDao;
import com.alsadex.utils.UriStreamUtils;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Download;

import de.greenrobot.dao.query.WhereCondition;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourcesParser extends BaseMapper {

    public ResourcesParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    @Override
    public Object parse(JsonParser jsonParser) throws MappingException {
        try {
            // Starts on the root object's token, whose name is null. At an unrelated field name
            // skipChildren does nothing; the next pass lands on its value, which still reports
            // that name, and a nested object or array is skipped there.
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                Timber.d("Parsing resources");
                currentName = jsonParser.getCurrentName();

                if (null == currentName) continue;

                if ("load".equals(currentName)) {
                    // Moves onto the array's start token so readValueAs consumes the whole array.
                    jsonParser.nextToken();
                    loadResources(jsonParser);

                } else if ("del".equals(currentName)) {
                    jsonParser.nextToken();
                    deleteResources(jsonParser);

                } else {
                    jsonParser.skipChildren();
                }
            }
        } catch (IOException e) {
            throw new MappingException("Error while parsing resources", e);
        }

        return null;
    }

    private void loadResources(JsonParser jsonParser) throws IOException {
        List<String> urls = jsonParser.readValueAs(new LoadUrlListType());
        if (null != urls) {
            for (String url : urls) {
                // Variants are written before the URL itself; this substring test is only a first
                // filter, because buildSizeVariants returns nothing when l, w or h is empty.
                if(isSizedUrl(url)) {
                    for(String sizedUrl : buildSizeVariants(url)) {
                        if (replaceExisting) {
                            daoSession.getDownloadDao().insertOrReplace(new Download(sizedUrl));
                        } else {
                            daoSession.getDownloadDao().insert(new Download(sizedUrl));
                        }
                    }
                }

                if (replaceExisting) {
                    daoSession.getDownloadDao().insertOrReplace(new Download(url));
                } else {
                    daoSession.getDownloadDao().insert(new Download(url));
                }
            }
        }
    }

    /**
     * Removes the downloads of the listed resources and of their size variants.
     */
    private void deleteResources(JsonParser jsonParser) throws IOException {
        // The array is read before the replaceExisting check so the parser moves past it even when
        // nothing is deleted.
        List<String> urls = jsonParser.readValueAs(new DeleteUrlListType());
        if (replaceExisting && null != urls) {
            List<WhereCondition> conditions = new ArrayList<WhereCondition>();
            for (String url : urls) {
                if(isSizedUrl(url)) {
                    for(String sizedUrl : buildSizeVariants(url)) {
                        conditions.add(DownloadDao.Properties.Url.eq(sizedUrl));
                    }
                }
                conditions.add(DownloadDao.Properties.Url.eq(url));
            }
            if(!conditions.isEmpty()) {
                WhereCondition[] cArray = conditions.toArray(new WhereCondition[conditions.size()]);
                // All conditions are joined with OR into one bulk delete that does not detach
                // cached entities.
                daoSession.getDownloadDao().queryBuilder().whereOr(cArray[0], cArray[0], cArray).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    private boolean isSizedUrl(String url) {
        return url != null && url.contains("h=") && url.contains("w=") && url.contains("l=");
    }

    private List<String> buildSizeVariants(String url) {
        Uri uri = Uri.parse(url);
        // Scheme, host and path only, so the query parameters do not appear in the variant names.
        String baseUrl = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        String baseName = UriStreamUtils.stripExtension(baseUrl);
        String ext = UriStreamUtils.getExtension(baseUrl);
        List<String> variants = new ArrayList<String>();

        if(TextUtils.isEmpty(uri.getQueryParameter("l")) || TextUtils.isEmpty(uri.getQueryParameter("w")) || TextUtils.isEmpty(uri.getQueryParameter("h")))
            return variants;

        // A non-numeric l, w or h throws NumberFormatException, which is not caught as an
        // IOException in parse.
        int levels = Integer.valueOf(uri.getQueryParameter("l"));
        float w = Float.valueOf(uri.getQueryParameter("w"));
        float h = Float.valueOf(uri.getQueryParameter("h"));

        // Each level is 1000/2^lvl truncated, rising to 1000, and needs ceil(level/1000 *
        // size/256) tiles per axis. For l=3, w=1024, h=512: level 250 gives 1x1 tiles, 500 gives
        // 2x1 and 1000 gives 4x2, so 11 names of the form base_250_0_0 plus the extension.
        for (int lvl = levels - 1; lvl >= 0; lvl--) {
            int level = (int)(((float)100/((float)Math.pow(2.0f, lvl))) * 10);
            int x_max = (int)Math.ceil((((float)level)/1000) * w/256);
            int y_max = (int)Math.ceil((((float)level)/1000) * h/256);
            for (int x = 0 ; x < x_max; x++) {
                for (int y = 0; y < y_max; y++) {
                    variants.add(new StringBuilder()
                            .append(baseName)
                            .append("_")
                            .append(level)
                            .append("_")
                            .append(String.valueOf(x))
                            .append("_")
                            .append(String.valueOf(y))
                            .append(ext)
                            .toString());
                }
            }
        }

        return variants;
    }
}
