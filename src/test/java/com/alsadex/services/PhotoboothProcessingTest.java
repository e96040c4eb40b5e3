/*
 * Checks the photobooth processing service end to end with Robolectric's native graphics. A
 * 200x100 layer, red on its left half, goes over a 400x200 blue JPEG shot, with a target size of
 * 100x50. The service's binder is registered with the shadow application before start(), so the
 * binding reaches this service instance. The test then polls the upload-task JSON list in
 * preferences until a task with this layer's URI appears. It decodes that task's output file and
 * samples one pixel under each half of the layer.
 */
package com.alsadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.Application;
import com.alsadex.models.HomeButton;
import com.alsadex.modules.photobooth.PhotoboothParams;
import com.alsadex.update.MenuLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** A photobooth picture: the layer over the picture taken, resized, queued for upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoboothProcessingTest {

    @Test
    public void theLayerGoesOverThePictureWhichIsQueuedForUpload() throws Exception {
        Application app = Application.getInstance();
        // The service is expected to find the photobooth home button in the current event's
        // session, so the event is set and the MenuLoader reset before the button is inserted.
        app.setCurrentEventId(42);
        MenuLoader.reset();
        app.getCurrentDaoSession().getHomeButtonDao().insert(new HomeButton(null, "photobooth", "pb1", "Photobooth", null, null, null, 1));
        // the layer: opaque red on its left half, clear on its right half
        Bitmap layerBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Paints columns 0 to 99 of every row red and leaves columns 100 to 199 untouched, so only
        // the left half of the layer covers the shot.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                layerBitmap.setPixel(x, y, Color.RED);
            }
        }
        File layer = save(layerBitmap, "layer.png", Bitmap.CompressFormat.PNG);
        // The shot, the layer and the 100x50 target all have a 2:1 aspect, so one scale factor per
        // image maps them onto each other.
        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        File picture = save(shot, "shot.jpg", Bitmap.CompressFormat.JPEG);
        PhotoboothParams params = new PhotoboothParams(Uri.fromFile(layer), Uri.fromFile(picture),
                android.R.layout.simple_list_item_1, false);
        // Scales the shot by 1/4 and the layer by 1/2 in each axis.
        params.setTargetSize(100, 50);
        PhotoboothProcessingService service = Robolectric.buildService(PhotoboothProcessingService.class).create().get();
        // Creates the service directly and hands its binder to the shadow application, so
        // bindService from start() connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhotoboothProcessingService.class),
                service.onBind(new Intent()));

        PhotoboothProcessingService.start(app, params);

        JsonNode task = null;
        // A 30 s deadline. Each pass idles the main looper for 20 ms so posted callbacks run, and
        // then sleeps so background threads can move on.
        long end = System.currentTimeMillis() + 30000;
        while (task == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // The upload queue is a JSON array string in preferences; "[]" is read when nothing
            // has been queued yet.
            for (JsonNode queued : new ObjectMapper().readTree(app.getPreferences().getString("preferences_upload_tasks", "[]"))) {
                // Picks the task by its layer URI string, the same form the assertion below
                // expects.
                if (queued.path("layer").asText().equals(Uri.fromFile(layer).toString())) {
                    task = queued;
                }
            }
        }
        assertEquals("pb1", task.get("moduleId").asText());
        assertEquals(Uri.fromFile(layer).toString(), task.get("layer").asText());
        // The task stores the output as a URI string, so it is parsed back to a file path before
        // reading.
        byte[] bytes = Files.readAllBytes(new File(Uri.parse(task.get("filePath").asText()).getPath()).toPath());
        Bitmap made = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(100, made.getWidth());
        assertEquals(50, made.getHeight());
        // Output x 20 maps to layer x 40, inside the red half, so red must dominate.
        assertTrue(Integer.toHexString(made.getPixel(20, 25)), Color.red(made.getPixel(20, 25)) > 200 && Color.blue(made.getPixel(20, 25)) < 50);
        // Output x 80 maps to layer x 160, inside the clear half, so the blue of the shot shows
        // through.
        assertTrue(Integer.toHexString(made.getPixel(80, 25)), Color.blue(made.getPixel(80, 25)) > 200 && Color.red(made.getPixel(80, 25)) < 50);
        // The taken picture's file is expected to be deleted once the composite is written.
        assertFalse(picture.exists());
        // The service connection must have been unbound after the work.
        assertNotNull(shadowOf(app).getUnboundServiceConnections().get(0));
    }

    /**
     * Writes at quality 100 into the app's cache directory: PNG keeps the layer's alpha, and JPEG
     * is used for the shot.
     */
    private static File save(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(Application.getInstance().getCacheDir(), name);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }
}
