/*
 * start binds from the application context with a Client, and onServiceConnected hands that Client
 * to process. process gives it a picture id and runs PhotoboothImageTask on the executor with the
 * main-thread handler. The task's result comes back to the handler, which looks the Client up by
 * id, queues the upload and releases that binding.
 */
package com.alsadex.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.alsadex.Application;
import com.alsadex.common.upload.PhotoboothPictureUploadTask;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.lns.PhotoboothModule;
import com.alsadex.models.HomeButton;
import com.alsadex.modules.photobooth.PhotoboothImageTask;
import com.alsadex.modules.photobooth.PhotoboothParams;
import com.alsadex.update.MenuLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Processes photobooth pictures one after the other (PhotoboothImageTask: the layer over the
 * picture, resized), then queues each one made for upload to the event's photobooth module. start
 * binds to the service through its ProcessingBinder and hands it the picture; the binding ends
 * with the picture's processing, so the service stops once none is left.
 */
public class PhotoboothProcessingService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by the picture id process hands out; pictureCount only grows, so ids from 1 stay
     * distinct for the service's life.
     */
    private final SparseArray<Client> clients = new SparseArray<>();
    private int pictureCount;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // what 1 is a progress note and only logged; what 2 carries the PhotoboothResult in
            // obj for the picture id in arg1.
            if (message.what == 1) {
                Timber.d("Processing photobooth picture %d", message.arg1);
            } else if (message.what == 2) {
                final Client client = clients.get(message.arg1);
                clients.remove(message.arg1);
                queueUpload((PhotoboothResult) message.obj, client.takenAt);
                // Unbinding ends this picture's binding; once none is left the service, which is
                // only bound, is destroyed and its executor shut down.
                client.context.unbindService(client);
            }
        }
    };

    public static void start(Context context, PhotoboothParams params) {
        // Binding from the application context keeps the binding alive when the calling screen
        // goes away.
        final Context app = context.getApplicationContext();
        app.bindService(new Intent(app, PhotoboothProcessingService.class), new Client(app, params), Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ProcessingBinder(this);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    final void process(Client client) {
        // Runs on the main thread, like the handler, so the count and the map are not shared
        // across threads; the third picture handed in gets id 3.
        final int pictureId = ++pictureCount;
        clients.put(pictureId, client);
        executor.execute(new PhotoboothImageTask(this, handler, client.params, pictureId));
    }

    private void queueUpload(PhotoboothResult result, long takenAt) {
        // A null uri is how the task reports a failed picture; nothing is uploaded then.
        if (result.getUri() == null) {
            Timber.e("Photobooth picture could not be made");
            return;
        }
        final HomeButton button = MenuLoader.getInstance().findButton(PhotoboothModule.getModuleKey());
        UploadTasksManager.getInstance().addTask(new PhotoboothPictureUploadTask(Application.getInstance().getCurrentEventId(),
                button == null ? null : button.getModuleId(), result.getUri().toString(), result.getLayer(), takenAt));
    }

    /** A picture to process, handed over once bound. */
    static final class Client implements ServiceConnection {
        final Context context;
        final PhotoboothParams params;
        /**
         * Set when start builds the Client, not when processing ends, so the upload keeps the
         * moment the picture was handed in.
         */
        final long takenAt = System.currentTimeMillis();

        Client(Context context, PhotoboothParams params) {
            this.context = context;
            this.params = params;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ((ProcessingBinder) binder).service.process(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
