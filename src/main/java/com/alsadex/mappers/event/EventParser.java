/*
 * Drives the import of a whole event payload by streaming its top-level fields and handing each
 * known field to the matching section parser, in the order the fields arrive. All section writes
 * run inside one DAO-session callInTx call, which returns the integer from the "version" field.
 * Any exception cancels the event's content sync through ContentSyncManager, is logged, and is
 * rethrown, wrapped in a MappingException unless it already is one or a V4ServerException. After a
 * pass completes, a version of 0 is also treated as a failure, and a higher version is saved on
 * the Application instance.
 */
package com.alsadex.mappers.event;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.lns.ModulesParser;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.exception.V4ServerException;
import com.alsadex.update.ContentSyncManager;

import java.util.concurrent.Callable;

import timber.log.Timber;

public class EventParser extends BaseMapper {

    public EventParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    @Override
    public Object parse(final JsonParser parser) throws MappingException {
        int version = 0;
        try {
            // The whole event is parsed inside a single transaction
            version = (daoSession.callInTx(new Callable<Integer>() {
                public Integer call() throws Exception {
                    return parseEvent();
                }

                public Integer parseEvent() throws Exception {
                    Timber.i("Parsing Event...");

                    int version = 0;
                    // Each pass sits on a field name. The section parsers consume their whole
                    // value, so the next token is the following field name or the closing brace.
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String fieldName = parser.getCurrentName();
                        if (!TextUtils.isEmpty(fieldName)) {
                            if ("modules".equals(fieldName)) { // module
                                // Advancing to the value token before each section parser lets
                                // that parser read the object or array starting there.
                                parser.nextToken();
                                new ModulesParser(totalSize,daoSession,eventId,replaceExisting).parse(parser);
                            } else if ("version".equals(fieldName)) { // Version
                                parser.nextToken();
                                version = parser.getIntValue();
                            } else if ("startup".equals(fieldName)) { // startup
                                parser.nextToken();
                                new StartupParser(totalSize, daoSession, eventId, replaceExisting).parseStartup(parser);
                            } else if ("design".equals(fieldName)) { // design
                                parser.nextToken();
                                new DesignParser(totalSize,daoSession,eventId,replaceExisting).parse(parser);
                            } else if ("infos".equals(fieldName)) { // infos
                                parser.nextToken();
                                new InfoParser(totalSize,daoSession,eventId,replaceExisting).parseInfo(parser);
                            } else if ("resources".equals(fieldName)) { // resources
                                parser.nextToken();
                                new ResourcesParser(totalSize,daoSession,eventId,replaceExisting).parse(parser);
                            } else if ("advert".equals(fieldName)) { // adverts
                                parser.nextToken();
                                new AdvertParser(totalSize,daoSession,eventId,replaceExisting).parse(parser);
                            } else if ("credits".equals(fieldName)) { // credits
                                parser.nextToken();
                                new CreditsParser(totalSize,daoSession,eventId,replaceExisting).parseCredits(parser);
                            } else if ("error".equals(fieldName)) { // server error
                                parser.nextToken();
                                // A server "error" field aborts the pass by throwing the exception
                                // parsed from its value.
                                throw new ServerErrorParser().parseError(parser);
                            } else {
                                // For an unknown field, the first pass sits on the name, where
                                // skipChildren does nothing. The next pass lands on the value
                                // under the same current name, and skipChildren then skips a whole
                                // object or array.
                                parser.skipChildren();
                            }
                            // Called once per named token visited, which includes both passes over
                            // an unknown field.
                            reportProgress(parser);
                        }
                    }
                    return version;
                }
            })).intValue();
        } catch (V4ServerException v4e) {
            final String action = replaceExisting ? "updating" : "initializing";
            final String message = new StringBuilder()
                    .append("Error while ")
                    .append(action)
                    .append(" event ")
                    .append(eventId)
                    .append("\nCode ")
                    .append(v4e.getCode())
                    .append("\nDev Message ")
                    .append(v4e.getDevMessage())
                    .append("\nUser Message ")
                    .append(v4e.getUserMessage())
                    .toString();
            Timber.e(v4e, message);
            // Each handler cancels the event's sync before rethrowing, so callers see the failure
            // only after the cancel has been requested.
            ContentSyncManager.getInstance().cancel(eventId);
            throw v4e;
        } catch (MappingException mapE) {
            ContentSyncManager.getInstance().cancel(eventId);
            final String action = replaceExisting ? "updating" : "initializing";
            final String message = "Error while " + action;
            Timber.w(mapE, message);
            throw mapE;
        } catch (Exception e) {
            ContentSyncManager.getInstance().cancel(eventId);
            final String action = replaceExisting ? "updating" : "initializing";
            final String message = "Error while " + action;
            Timber.w(e, message);
            throw new MappingException(e);
        }
        // A version of 0 means the payload had no "version" field, or it was 0, and counts as a
        // failed import. Otherwise the stored version only moves up: with 3 stored, a parsed 5
        // stores 5, while a parsed 2 keeps 3 without error.
        if (version == 0)
        {
            ContentSyncManager.getInstance().cancel(eventId);
            throw new MappingException();
        }
        else if (version > Application.getInstance().getVersion(eventId)) {
            Application.getInstance().setVersion(eventId, version);
        }
        return null;
    }
}
