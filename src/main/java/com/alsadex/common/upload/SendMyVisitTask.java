/*
 * Synchronizes the user's visit data for one event: execute builds a JSON body with a lastUpdate
 * cutoff, every locally changed entity and an optional report request, sends it, and imports the
 * server reply into the event database. The methods share two fields: addNotes fills
 * uploadNoteFileTasks with file uploads for new media notes, and sendRequest stores the reply in
 * response for parseResponse. So the cutoff must be chosen before notes are collected, and the
 * request must precede parsing. Only after a successful import are the file uploads queued and the
 * event's needs-sync flag cleared. Status codes follow the queue convention: 1 done, 2 failed, 3
 * retry later, 4 aborted.
 */
package com.alsadex.common.upload;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.dao.DaoSession;
import com.alsadex.lns.LnsRepository;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.exceptions.ServerSyncException;
import de.greenrobot.event.EventBus;
import com.alsadex.mappers.event.MyVisitResponseMapper;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.MvLns;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.models.MvLnsAudioNote;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.models.MvLnsVideoNote;
import com.alsadex.models.MvLnsWrittenNote;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.TimeUtils;

import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendMyVisitTask extends UploadTask {

    /**
     * When non-empty, each module id is sent as a report entry and the request is flagged as a
     * full update.
     */
    @JsonProperty("reportModuleList")
    private List<String> reportModuleIdList;

    /**
     * Passed as is to the client call alongside the body.
     */
    @JsonProperty("email")
    private String email;

    /**
     * When true, the cutoff is 0 instead of the stored last-update time.
     */
    @JsonProperty("getFullVisit")
    private boolean getFullVisit;

    /**
     * Reply of the latest sendRequest; not persisted, and read by parseResponse within the same
     * execute.
     */
    @JsonIgnore
    Response response;

    /**
     * File uploads collected while notes are serialized; not persisted, and rebuilt on every
     * execute.
     */
    @JsonIgnore
    private List<NoteUploadTask> uploadNoteFileTasks = new LinkedList<>();

    public SendMyVisitTask(long eventId, List<String> moduleIdList, String email, boolean getFullVisit) {
        super(eventId, false);
        this.reportModuleIdList = moduleIdList;
        this.email = email;
        this.getFullVisit = getFullVisit;
    }

    /**
     * Needed by Jackson to rebuild the task from the persisted queue.
     */
    public SendMyVisitTask() {
    }

    /**
     * Delta sync with no report and no email.
     */
    public SendMyVisitTask(long eventId) {
        this(eventId, null, null, false);
    }

    public SendMyVisitTask(long eventId, boolean fullVisit) {
        this(eventId, null, null, fullVisit);
    }

    @Override
    public int execute(Context context) {
        int status;

        long eventId = getEventId();

        // Event id 0 aborts with 4 before anything is read or sent.
        if (eventId == 0) {
            return 4;
        }

        ObjectNode jsonContent = JsonMapperProvider.getMapper().createObjectNode();
        // Cleared because a task can run execute more than once; without it, a retry would queue
        // the file uploads of the earlier attempt a second time.
        uploadNoteFileTasks.clear();

        // The cutoff both goes into the body and filters which notes addNotes includes, so the two
        // always agree.
        long lastUpdate = addLastUpdate(eventId, jsonContent);

        addNotes(eventId, jsonContent, lastUpdate);

        addReport(jsonContent);

        // Example: a report list of two module ids gives fullUpdate true; a null or empty list
        // gives false.
        boolean fullUpdate = !CollectionUtils.isEmpty(reportModuleIdList);

        status = sendRequest(context, eventId, jsonContent.toString(), fullUpdate);

        // If the reply cannot be imported, the collected file uploads are discarded and the visit
        // stays marked as needing sync.
        if (status == 1) {
            status = parseResponse();
            if (status == 1) {
                UploadTasksManager.getInstance().addAllTasks(uploadNoteFileTasks);
                Application.getInstance().setMyVisitNeedsSync(eventId, false);
            }
        }

        return status;
    }

    /**
     * Returns the cutoff and writes it as lastUpdate: 0 for a full visit, otherwise the event's
     * stored last-update time.
     */
    private long addLastUpdate(long eventId, ObjectNode jsonContent) {
        long lastUpdate;

        if (getFullVisit) {
            lastUpdate = 0;
        } else {
            lastUpdate = Application.getInstance().getMyVisitLastUpdate(eventId);
        }
        jsonContent.put("lastUpdate", lastUpdate);

        return lastUpdate;
    }

    /**
     * Example: module ids a and b become report: [{moduleId: a}, {moduleId: b}]; nothing is added
     * for a null or empty list.
     */
    private void addReport(ObjectNode jsonContent) {
        if (!CollectionUtils.isEmpty(reportModuleIdList)) {
            ArrayNode arrayNode = jsonContent.putArray("report");
            for (String moduleId : reportModuleIdList) {
                ObjectNode jsonReport = arrayNode.addObject();
                jsonReport.put("moduleId", moduleId);
            }

        }
    }

    /**
     * Serializes each entity that LnsRepository reports as changed since the cutoff as an object
     * under lns, with its id and module id. For an entity with a visit record, bookmark, check and
     * rating are sent only when their own timestamp is newer than the cutoff, each with that
     * timestamp. Note lists of every kind are filtered the same way, item by item, and a deleted
     * item sends only its id, timestamp and isDeleted. The lns array is omitted when nothing
     * changed.
     */
    private void addNotes(long eventId, ObjectNode jsonContent, long timestamp) {
        List<LnsEntity> entities = LnsRepository.getChangedEntities(eventId, timestamp);

        if (!CollectionUtils.isEmpty(entities)) {
            ArrayNode arrayNode = jsonContent.putArray("lns");

            for (LnsEntity ent : entities) {
                ObjectNode jsonEnt = arrayNode.addObject();
                jsonEnt.put("id", ent.getId());
                jsonEnt.put("modId", ent.getIdModule());

                MvLns mvLns = ent.getSingleVisit();
                // An entity without a visit record is sent with only its id and module id.
                if (mvLns != null) {
                    if (TimeUtils.isNewer(mvLns.getTimestampFavorite(), timestamp)) {
                        jsonEnt.putObject("bookmarked")
                                .put("val", BooleanUtils.isTrue(mvLns.getFavorite()))
                                .put("timestamp", mvLns.getTimestampFavorite());
                    }

                    if (TimeUtils.isNewer(mvLns.getTimestampChecked(), timestamp)) {
                        jsonEnt.putObject("checked")
                                .put("val", BooleanUtils.isTrue(mvLns.getChecked()))
                                .put("timestamp", mvLns.getTimestampChecked());
                    }

                    // Added for every entity with a visit record, so it can be empty when no note
                    // passed the cutoff.
                    ObjectNode jsonNotes = jsonEnt.putObject("notes");

                    Integer rating = mvLns.getNote5();
                    if (TimeUtils.isNewer(mvLns.getTimestampNote5(), timestamp)) {
                        ObjectNode jsonRating = jsonNotes.putObject("rating")
                                .put("timestamp", mvLns.getTimestampNote5());

                        // A newer rating timestamp with no value is how a cleared rating is
                        // reported: isDeleted true instead of val.
                        if (rating != null) {
                            jsonRating.put("val", rating);
                        } else {
                            jsonRating.put("isDeleted", true);
                        }
                    }

                    List<MvLnsWrittenNote> writtenNoteList = mvLns.getWrittenNotes();
                    // The array is created as soon as the list has items, so it can stay empty
                    // when none of them is newer than the cutoff.
                    if (!CollectionUtils.isEmpty(writtenNoteList)) {
                        ArrayNode jsonWrittenNotes = jsonNotes.putArray("written");

                        for (MvLnsWrittenNote wn : writtenNoteList) {
                            if (TimeUtils.isNewer(wn.getTimestamp(), timestamp)) {
                                ObjectNode jsonWrittenNote = jsonWrittenNotes
                                        .addObject()
                                        .put("id", wn.getId())
                                        .put("timestamp", wn.getTimestamp());

                                if (BooleanUtils.isTrue(wn.getIsDeleted())) {
                                    jsonWrittenNote.put("isDeleted", true);
                                } else {
                                    jsonWrittenNote.put("text", wn.getWrittenNote());
                                }
                            }
                        }
                    }

                    List<MvLnsAnnotationNote> annotationNoteList = mvLns.getAnnotations();
                    if (!CollectionUtils.isEmpty(annotationNoteList)) {
                        ArrayNode jsonAnnotationNotes = jsonNotes.putArray("annotations");

                        for (MvLnsAnnotationNote an : annotationNoteList) {
                            if (TimeUtils.isNewer(an.getTimestamp(), timestamp)) {
                                ObjectNode jsonAnnotationNote = jsonAnnotationNotes.addObject()
                                        .put("id", an.getId())
                                        .put("timestamp", an.getTimestamp());

                                if (BooleanUtils.isTrue(an.getIsDeleted())) {
                                    jsonAnnotationNote.put("isDeleted", true);
                                } else {
                                    jsonAnnotationNote.put("text", an.getText())
                                            .put("note", an.getNote());
                                }
                            }
                        }
                    }

                    List<MvLnsVideoNote> videoNotesList = mvLns.getVideos();
                    if (!CollectionUtils.isEmpty(videoNotesList)) {
                        ArrayNode jsonVideoNotes = jsonNotes.putArray("videos");

                        for (MvLnsVideoNote vn : videoNotesList) {
                            if (TimeUtils.isNewer(vn.getTimestamp(), timestamp)) {
                                ObjectNode jsonVideoNote = jsonVideoNotes.addObject()
                                        .put("id", vn.getId())
                                        .put("timestamp", vn.getTimestamp());

                                if (BooleanUtils.isTrue(vn.getIsDeleted())) {
                                    jsonVideoNote.put("isDeleted", true);
                                } else {
                                    // Media content is not inlined: the note id doubles as fileId,
                                    // and a separate NoteUploadTask carries the file, tagged video
                                    // here and audio or photo below. Deleted media queues no
                                    // upload.
                                    String fileId = vn.getId();
                                    jsonVideoNote.put("fileId", fileId);

                                    NoteUploadTask task = new NoteUploadTask(getEventId(), fileId, vn.getUri(), vn.getTimestamp(), "video");
                                    uploadNoteFileTasks.add(task);
                                }
                            }
                        }
                    }

                    List<MvLnsAudioNote> audioNoteList = mvLns.getAudioNotes();
                    if (!CollectionUtils.isEmpty(audioNoteList)) {
                        ArrayNode jsonAudioNotes = jsonNotes.putArray("audios");

                        for (MvLnsAudioNote an : audioNoteList) {
                            if (TimeUtils.isNewer(an.getTimestamp(), timestamp)) {
                                ObjectNode jsonAudioNote = jsonAudioNotes.addObject()
                                        .put("id", an.getId())
                                        .put("timestamp", an.getTimestamp());

                                if (BooleanUtils.isTrue(an.getIsDeleted())) {
                                    jsonAudioNote.put("isDeleted", true);
                                } else {
                                    String fileId = an.getId();
                                    jsonAudioNote.put("fileId", fileId);

                                    NoteUploadTask task = new NoteUploadTask(getEventId(), fileId, an.getUri(), an.getTimestamp(), "audio");
                                    uploadNoteFileTasks.add(task);
                                }
                            }
                        }
                    }

                    List<MvLnsPhotoNote> photoNoteList = mvLns.getPhotos();
                    if (!CollectionUtils.isEmpty(photoNoteList)) {
                        ArrayNode jsonPhotoNotes = jsonNotes.putArray("photos");

                        for (MvLnsPhotoNote pn : photoNoteList) {

                            if (TimeUtils.isNewer(pn.getTimestamp(), timestamp)) {
                                ObjectNode jsonPhotoNote = jsonPhotoNotes.addObject()
                                        .put("id", pn.getId())
                                        .put("timestamp", pn.getTimestamp());

                                if (BooleanUtils.isTrue(pn.getIsDeleted())) {
                                    jsonPhotoNote.put("isDeleted", true);
                                } else {
                                    String fileId = pn.getId();
                                    jsonPhotoNote.put("fileId", fileId);

                                    NoteUploadTask task = new NoteUploadTask(getEventId(), fileId, pn.getUri(), pn.getTimestamp(), "photo");
                                    uploadNoteFileTasks.add(task);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Imports the stored reply into the event's DAO session and returns 1. It returns 2 when there
     * is no reply or body, or when parsing throws.
     */
    private int parseResponse() {
        int status;
        if (response != null && response.getBody() != null) {

            // parse the response inside a single transaction

            final DaoSession session = Application.getInstance().getDaoSession(getEventId());

            // A parse failure rolls the transaction back.
            try {
                status = session.callInTx(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // The mapper receives the body length along with the session and event id,
                        // then reads the body stream.
                        MyVisitResponseMapper parser = new MyVisitResponseMapper(response.getBody().length(), session, getEventId());
                        parser.parse(response.getBody().in());
                        return 1;
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "Cannot parse myvisit response");
                status = 2;
            }
        } else {
            Timber.e("MyVisit response null for event %d", getEventId());
            status = 2;
        }

        return status;

    }

    /**
     * Sends the body with the fullUpdate flag and email, keeps the reply in response, and maps
     * each failure to a status.
     */
    private int sendRequest(Context context, long eventId, String body, boolean fullUpdate) {
        int status;

        // Read before the call so this exact token can be invalidated on expiry.
        String authToken = AuthAccounts.getAuthToken(context, eventId);

        Timber.d("Sending myvisit...");
        long start = System.nanoTime();
        try {
            response = Application.getInstance().getV4Client(eventId).sendMyVisit(body, fullUpdate, email);
            long end = System.nanoTime();
            Timber.d("myvisit successfully sent in %d ms", TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS));
            status = 1;
        } catch (ExpiredTokenException e) {
            Timber.w(e, "ExpiredTokenException error");
            logFailure(start);
            AuthAccounts.invalidateAuthToken(context, authToken);
            // Retries with the same body after invalidating the token; each further expiry
            // recurses again.
            status = sendRequest(context, eventId, body, fullUpdate);
        } catch (MissingTokenException e) {
            Timber.d("Missing Token...");
            logFailure(start);
            // Besides aborting, announces the missing token on the default event bus with this
            // event id.
            EventBus.getDefault().post(new MissingTokenEvent(eventId));
            status = 4;
        } catch (RetrofitError e) {
            // A socket timeout or no connectivity means retry later (3) and is not logged as a
            // timed failure; any other RetrofitError fails with 2.
            if (e.getCause() instanceof SocketTimeoutException || !NetworkUtils.isNetworkAvailable()) {
                Timber.w("Network error while sending myvisit, trying again later");
                status = 3;
            } else {
                logFailure(start);
                Timber.e(e, "Error while sending myvisit");
                status = 2;
            }
        } catch (ServerSyncException ex) {
            // A ServerSyncException, logged as an unknown event, aborts with 4, so the task is
            // dropped rather than retried.
            logFailure(start);
            Timber.e(ex, "Unknown event %d", eventId);
            status = 4;
        } catch (Throwable tx) {
            // Catches Errors as well as exceptions, so anything else thrown by the call ends as
            // status 2.
            logFailure(start);
            Timber.e(tx, "Unknown Exception");
            status = 2;
        }

        return status;
    }

    /**
     * Logs the time elapsed since start in milliseconds; for example, 1,500,000,000 ns elapsed is
     * logged as 1500 ms.
     */
    private void logFailure(long start) {
        long end;
        end = System.nanoTime();
        Timber.d("myvisit FAILED in %d ms", TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS));
    }

    /**
     * Compares the flag, email, report list, the reply and the collected file uploads. Two newly
     * built tasks with equal arguments are equal, since both have no reply and an empty upload
     * list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendMyVisitTask that = (SendMyVisitTask) o;

        if (getFullVisit != that.getFullVisit) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (reportModuleIdList != null ? !reportModuleIdList.equals(that.reportModuleIdList) : that.reportModuleIdList != null)
            return false;
        if (response != null ? !response.equals(that.response) : that.response != null)
            return false;
        //noinspection RedundantIfStatement
        if (uploadNoteFileTasks != null ? !uploadNoteFileTasks.equals(that.uploadNoteFileTasks) : that.uploadNoteFileTasks != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, folded with the multiplier 31, so equal tasks
        // hash alike.
        int result = (getFullVisit ? 1 : 0);
        result = 31 * result + (reportModuleIdList != null ? reportModuleIdList.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (response != null ? response.hashCode() : 0);
        result = 31 * result + (uploadNoteFileTasks != null ? uploadNoteFileTasks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The event id and the full-visit flag do not appear in this text.
        return "SendMyVisitTask{" +
                "mReportModuleIdList=" + reportModuleIdList +
                ", mEmail='" + email + '\'' +
                ", mResponse=" + response +
                ", mUploadNoteFileTasks=" + uploadNoteFileTasks +
                '}';
    }
}
