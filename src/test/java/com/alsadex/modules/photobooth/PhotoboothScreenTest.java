/*
 * Takes the photobooth through a camera round trip. Setup waits for the home screen and registers
 * the processing service with the host. The module is dispatched with id pb1, and tapping "Take a
 * picture" must raise an image-capture request. The test answers that request with a 64 by 48
 * bitmap in the "data" extra and waits for the preparing message. It then polls the upload queue
 * kept as JSON in the app's preferences until a photobooth task appears. Finally it checks the
 * task's module and that its file decodes back to the same size. Native graphics mode gives
 * bitmaps real pixel data for that round trip.
 */
package com.alsadex.modules.photobooth;

import static com.alsadex.start.AndroidHost.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsadex.Application;
import com.alsadex.services.PhotoboothProcessingService;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.ScreenTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The photobooth as a person uses it from the home screen: the camera app's picture comes back to
 * the screen and is made and queued for the event's photobooth (the making: PhotoboothProcessingTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoboothScreenTest extends ScreenTest {

    @Before
    public void openTheSampleEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
        // Done in setup, before any screen uses PhotoboothProcessingService.
        host.bindable(PhotoboothProcessingService.class);
    }

    @Test
    public void theCameraAppsPictureIsQueuedForThePhotobooth() throws Exception {
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("photobooth", "pb1", null, true);
        assertTrue(host.runUntil(showing("Take a picture"), 10000));

        host.tap("Take a picture");
        // getRequest stays null until the screen asks another app for a result.
        assertTrue(host.runUntil(current -> host.getRequest() != null, 5000));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.getRequest().getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A plain fill of one colour; only the picture's width and height are checked later.
        picture.eraseColor(0xff3366cc);
        // Hands the result back to the screen as the camera app would, with the bitmap under
        // "data".
        host.answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(host.runUntil(showing("Your picture is being prepared and sent"), 5000));

        assertTrue(host.runUntil(current -> queued() != null, 20000));
        JsonNode task = queued();
        assertEquals("pb1", task.get("moduleId").asText());
        // filePath holds a URI string. Its path part is read as a local file.
        byte[] bytes = Files.readAllBytes(new File(Uri.parse(task.get("filePath").asText()).getPath()).toPath());
        Bitmap made = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(64, made.getWidth());
        assertEquals(48, made.getHeight());
    }

    /** The photobooth picture waiting in the upload queue, null when none. */
    private static JsonNode queued() {
        try {
            for (JsonNode task : new ObjectMapper().readTree(Application.getInstance().getPreferences()
                    .getString("preferences_upload_tasks", "[]"))) {
                // Only a task with a "layer" field counts as a photobooth task; the first one
                // found is returned.
                if (task.has("layer")) {
                    return task;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            // Unreadable JSON turns into an unchecked exception, so the wait lambda that calls
            // this needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
