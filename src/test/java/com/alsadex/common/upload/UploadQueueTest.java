/*
 * Runs the upload queue end to end under Robolectric. Each test queues tasks through
 * UploadTasksManager, waits until the queue has been written to preferences, and then starts
 * UploadTaskService until it stops itself. A ReplacementServer on port 8765 acts as the backend,
 * so tests check both the app's database and what the server received. restartQueue clears the
 * manager's singleton by reflection, so the next getInstance reads the queue back from preferences
 * as a new process would. Network state is set on the shadow ConnectivityManager, and
 * MissingTokenEvent posts land in a bounded blocking queue that tests poll.
 */
package com.alsadex.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MvLnsDao;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.MvLns;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.services.UploadTaskService;
import com.alsadex.start.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;
import server.UploadCalls;

/** The upload queue run by UploadTaskService against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadQueueTest {

    /**
     * The event id that every task, DAO session and stored account in these tests is tied to.
     */
    private static final long EVENT = 42;
    private static final String USER = "user@example.com";

    /**
     * Capacity 100; add throws IllegalStateException when full, so a flood of events fails the
     * test instead of blocking.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(100);
    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it unless a test has already stopped it and
        // nulled the field.
        server = ReplacementServer.start(8765);
        app = Application.getInstance();
        // Dropping any manager left over from an earlier test makes this test start from a manager
        // built from the current preferences.
        restartQueue();
        // Wi-Fi is the default; the retry test switches the network off and on again.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // This EventBus finds subscriber methods by their onEvent name, so the handler below needs
        // no annotation.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Collects MissingTokenEvent posts so withoutATokenMyVisitIsDropped can wait up to 30 s for
     * one.
     */
    public void onEvent(MissingTokenEvent event) {
        events.add(event);
    }

    @Test
    public void everyKindOfTaskComesBackFromPreferences() throws Exception {
        // One task of each of the four kinds; the later equality check relies on each task class's
        // equals and on the order of the list.
        List<UploadTask> tasks = Arrays.asList(
                new SendMyVisitTask(EVENT, Arrays.asList("exh"), "me@example.com", true),
                new NoteUploadTask(EVENT, "p1", "file:///p1.jpg", 1700000000000L, "photo"),
                BlobKeys.create(EVENT, "blob1", "a1", "audio"),
                new PhotoboothPictureUploadTask(EVENT, "pb1", "file:///pic.jpg", "frame", 1700000000000L));
        for (UploadTask task : tasks) {
            UploadTasksManager.getInstance().addTask(task);
        }
        // Waits only for the last added task's class name to appear in the saved string before
        // restarting.
        awaitSaved(PhotoboothPictureUploadTask.class);

        // After the restart, uploadTasks holds only what was parsed back from preferences, so this
        // compares the round trip.
        assertEquals(tasks, new ArrayList<>(restartQueue().uploadTasks));
    }

    @Test
    public void myVisitIsSentAndTheServersVisitComesBack() throws Exception {
        signIn();
        DaoSession session = app.getDaoSession(EVENT);
        // A minute in the past, so the check is older than the other device's favourite at
        // checkedAt + 1000.
        long checkedAt = System.currentTimeMillis() - 60000;
        visitOf(session, "e1").setChecked(true);
        visitOf(session, "e1").setTimestampChecked(checkedAt);
        visitOf(session, "e1").update();
        entity(session, "e2");
        // the same user favourites e2 on another device
        long favouredAt = checkedAt + 1000;
        // Seeds the server with a favourite for e2, posted with lastUpdate 0 and timestamped one
        // second after e1's check.
        otherDevice("{\"lastUpdate\":0,\"lns\":[{\"id\":\"e2\",\"modId\":\"exh\",\"bookmarked\":{\"val\":true,\"timestamp\":" + favouredAt + "}}]}");

        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(EVENT));
        awaitSaved(SendMyVisitTask.class);
        // Restarting between the save and the run makes the service work on the queue as read from
        // preferences.
        restartQueue();
        runService();

        assertTrue(UploadTasksManager.getInstance().hasNoTasks());
        // e2's local visit now carries the server's favourite flag and its exact timestamp, so the
        // send's response was merged into the database.
        MvLns e2 = session.getMvLnsDao().queryBuilder().where(MvLnsDao.Properties.EntId.eq("e2")).unique();
        assertTrue(e2.getFavorite());
        assertEquals(Long.valueOf(favouredAt), e2.getTimestampFavorite());
        // The stored last-update mark has moved past zero after the sync.
        assertTrue(app.getMyVisitLastUpdate(EVENT) > 0);

        // Posting lastUpdate 0 with no items returns the server's full visit; its first item must
        // be e1 as the app sent it, with check flag and timestamp intact.
        JsonNode e1 = otherDevice("{\"lastUpdate\":0}").path("lns").get(0);
        assertEquals("e1", e1.path("id").asText());
        assertTrue(e1.path("checked").path("val").asBoolean());
        assertEquals(checkedAt, e1.path("checked").path("timestamp").asLong());
    }

    @Test
    public void aPhotoNotesFileGoesUpAndComesBackOnAFullVisit() throws Exception {
        signIn();
        DaoSession session = app.getDaoSession(EVENT);
        // A real file under the app's files directory, so the upload reads actual bytes that are
        // compared after the download.
        File photo = new File(app.getFilesDir(), "p1.jpg");
        Files.write(photo.toPath(), "photo bytes".getBytes(StandardCharsets.UTF_8));
        MvLnsPhotoNote note = new MvLnsPhotoNote();
        note.setId("p1");
        note.setVisit(visitOf(session, "e1"));
        note.setUri(Uri.fromFile(photo).toString());
        note.setTimestamp(System.currentTimeMillis() - 60000);
        session.getMvLnsPhotoNoteDao().insert(note);

        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(EVENT));
        awaitSaved(SendMyVisitTask.class);
        // The first run uploads the note together with its file.
        runService();
        assertTrue(UploadTasksManager.getInstance().hasNoTasks());

        // as on a new device: the note comes with the full visit, then its file with its blob
        session.getMvLnsPhotoNoteDao().deleteByKey("p1");
        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(EVENT, true));
        awaitSaved(SendMyVisitTask.class);
        runService();
        // Fetching the file may be queued as a further task rather than done in the same run, so
        // wait until either a runnable task exists or the note has a uri.
        await(() -> UploadTasksManager.getInstance().hasRunnableTask() || photoUri(session) != null);
        // If the uri is still missing, a second run processes the queued file task.
        if (photoUri(session) == null) {
            runService();
        }

        // The note came back with its blob reference, and its uri points to a local file holding
        // the original bytes.
        assertNotNull(session.getMvLnsPhotoNoteDao().load("p1").getAzureBlob());
        assertEquals("photo bytes", new String(Files.readAllBytes(new File(Uri.parse(photoUri(session)).getPath()).toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aPhotoboothPictureGoesUpResized() throws Exception {
        signIn();
        // An 1800 by 900 picture, aspect ratio 2:1.
        queuePicture(1800, 900);
        runService();

        assertTrue(UploadTasksManager.getInstance().hasNoTasks());
        List<UploadCalls.Picture> pictures = UploadCalls.of(server).getPictures();
        assertEquals(1, pictures.size());
        // The server recorded the module id, the signed-in user, the layer and the timestamp given
        // to queuePicture.
        assertEquals("pb1", pictures.get(0).moduleId);
        assertEquals(USER, pictures.get(0).user);
        assertEquals("frame1", pictures.get(0).layer);
        assertEquals(1700000000000L, pictures.get(0).timestamp);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pictures.get(0).bytes, 0, pictures.get(0).bytes.length, bounds);
        // 1800×900 arrives as 900×450: both sides halved, aspect ratio kept; only the bounds are
        // decoded, not the pixels.
        assertArrayEquals(new int[]{900, 450}, new int[]{bounds.outWidth, bounds.outHeight});
    }

    @Test
    public void anExpiredTokenIsRenewedOnTheQueuesThreadAndTheUploadSent() throws Exception {
        signIn();
        // The token stored at sign-in, compared with the stored one after the run.
        String expired = AuthAccounts.getAuthToken(app, EVENT);
        // The server now rejects USER's current token, so the first upload attempt has to renew
        // it.
        server.tokens.expire(USER);
        queuePicture(90, 60);

        // Started through the app rather than a ServiceController, so the wait is on the server
        // side: runUntil gets a condition on the received pictures and a 30000 ms limit, and must
        // return true.
        UploadTaskService.start(app);
        AndroidHost host = new AndroidHost();
        assertTrue(host.runUntil(current -> UploadCalls.of(server).getPictures().size() == 1, 30000));
        host.close();

        assertEquals(USER, UploadCalls.of(server).getPictures().get(0).user);
        // A different token is now stored for EVENT, so the renewed token was saved.
        assertFalse(expired.equals(AuthAccounts.getAuthToken(app, EVENT)));
    }

    @Test
    public void withoutTheServerTheUploadIsRetriedThenGivenUp() throws Exception {
        signIn();
        server.stop();
        // Nulled so tearDown does not stop the server a second time.
        server = null;
        // No active network at all.
        setNetwork(null);
        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(EVENT));
        awaitSaved(SendMyVisitTask.class);

        // no network: the service stops, the connectivity receiver waits
        runService();
        // The service left a connectivity receiver registered to resume once the network comes
        // back.
        assertTrue(shadowOf(app).hasReceiverForIntent(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        // the network drops during the call: retry in an hour
        UploadTasksManager.getInstance().runNextTask(app);
        assertTrue(UploadTasksManager.getInstance().hasRunnableTask());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // An ELAPSED_REALTIME alarm whose PendingIntent starts UploadTaskService.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(UploadTaskService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // back on Wi-Fi, the server still down: failed twice, given up
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi on but no server, the run fails again; afterwards the queue is empty in
        // memory, saved as the JSON empty array, and the connectivity receiver is unregistered.
        runService();
        assertTrue(UploadTasksManager.getInstance().hasNoTasks());
        assertEquals("[]", app.getPreferences().getString("preferences_upload_tasks", null));
        assertFalse(shadowOf(app).hasReceiverForIntent(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void withoutATokenMyVisitIsDropped() throws Exception {
        // No signIn here, so no token is stored for EVENT.
        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(EVENT));
        awaitSaved(SendMyVisitTask.class);
        runService();

        // poll returns null after 30 s; the cast keeps the null and event.eventId then throws
        // NullPointerException, which fails the test.
        MissingTokenEvent event = (MissingTokenEvent) events.poll(30, TimeUnit.SECONDS);
        assertEquals(EVENT, event.eventId);
        assertTrue(UploadTasksManager.getInstance().hasNoTasks());
    }

    /** A new process: the queue is read again from preferences. */
    private static UploadTasksManager restartQueue() throws Exception {
        // Nulling the static field named instance makes the next getInstance build a new manager.
        Field instance = UploadTasksManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UploadTasksManager.getInstance();
    }

    /** A photobooth picture of that size, queued for upload. */
    private void queuePicture(int width, int height) throws Exception {
        // The same cache file each call, overwritten every time.
        File picture = new File(app.getCacheDir(), "snap.jpg");
        OutputStream out = new FileOutputStream(picture);
        // A blank ARGB_8888 bitmap compressed as JPEG at quality 90; width and height set the
        // bounds that the resize test checks.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        UploadTasksManager.getInstance().addTask(
                new PhotoboothPictureUploadTask(EVENT, "pb1", Uri.fromFile(picture).toString(), "frame1", 1700000000000L));
        awaitSaved(PhotoboothPictureUploadTask.class);
    }

    /** Waits until the queue kept in preferences holds a task of that class. */
    private void awaitSaved(final Class<?> type) throws Exception {
        // Matches the class's full name inside the saved queue string; before the first save the
        // default "" makes contains false, so the wait goes on.
        await(() -> app.getPreferences().getString("preferences_upload_tasks", "").contains(type.getName()));
    }

    private void runService() throws Exception {
        // create runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1.
        final ServiceController<UploadTaskService> service = Robolectric.buildService(UploadTaskService.class,
                UploadTaskService.createIntent(app)).create().startCommand(0, 1);
        // Returns only once the service has stopped itself; destroy then runs onDestroy before the
        // next start.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // A 30 s limit, checked every 20 ms; a timeout fails through assertTrue with "timed out",
        // and exceptions from the condition propagate.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void setNetwork(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null leaves no active network; otherwise a connected NetworkInfo of the given type, with
        // subtype 0 and availability true.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void signIn() {
        // Issues a token pair on the server and stores the account with both tokens for EVENT,
        // which uploads then read through AuthAccounts.
        JsonNode tokens = server.tokens.issue(USER);
        AuthAccounts.storeAccount(app, USER, "secret", tokens.get("access_token").asText(), tokens.get("refresh_token").asText(), EVENT);
    }

    /**
     * Loads the entity or creates it in module exh, so repeated calls for the same id never insert
     * twice.
     */
    private static LnsEntity entity(DaoSession session, String id) {
        LnsEntity entity = session.getLnsEntityDao().load(id);
        if (entity == null) {
            entity = new LnsEntity(id);
            entity.setIdModule("exh");
            session.getLnsEntityDao().insert(entity);
        }
        return entity;
    }

    private static MvLns visitOf(DaoSession session, String id) {
        LnsEntity entity = entity(session, id);
        // createVisitIfNeeded runs first, so getSingleVisit has a visit to return.
        entity.createVisitIfNeeded();
        return entity.getSingleVisit();
    }

    private static String photoUri(DaoSession session) {
        MvLnsPhotoNote note = session.getMvLnsPhotoNoteDao().load("p1");
        // null when the note row is gone, as after deleteByKey, or before it has been stored
        // again.
        return note == null ? null : note.getUri();
    }

    /** My visit posted by the same user from another device. */
    private JsonNode otherDevice(String body) throws Exception {
        // A new access token for the same USER, so the server treats the post as coming from that
        // user's other device.
        String token = server.tokens.issue(USER).get("access_token").asText();
        // Event id and token go in the query string; setDoOutput turns the request into a POST
        // with the body below.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getEndpoint() + "/v4/myvisit?eventId=" + EVENT
                + "&access_token=" + token).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Status 200 is required before the response body is parsed as JSON.
        assertEquals(200, connection.getResponseCode());
        return new ObjectMapper().readTree(connection.getInputStream());
    }
}
