package com.alsadex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The host's part of running the app under Robolectric, as Android would: it starts the manifest's
 * launcher activity with the intent Android gives it, then starts each activity and service the app
 * asks for, and lets the main looper's time run.
 */
public class AndroidHost {

    public interface Condition {
        boolean holds(Activity current);
    }

    private ActivityController<? extends Activity> current;
    private int startId;
    private final List<Intent> forOtherApps = new ArrayList<>();

    /**
     * A new host runs a new process of the app, so the event bus of an earlier test is left behind:
     * a delivery to the main thread that the end of that test cut off would hold back every later one.
     */
    public AndroidHost() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the manifest declares MAIN/LAUNCHER. */
    public Activity launch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return start(main);
    }

    /** What the app handed to other apps (contacts, browser...); the host starts none of them. */
    public List<Intent> getIntentsForOtherApps() {
        return forOtherApps;
    }

    public Activity getCurrent() {
        return current == null ? null : current.get();
    }

    /** Runs the app until the condition holds for the activity on show; false when the time is up. */
    public boolean runUntil(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // taken only when no service is waiting, so that neither is lost
            Intent activity = service != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (service != null) {
                startService(service);
            } else if (activity != null && activity.getComponent() == null) {
                forOtherApps.add(activity);
            } else if (activity != null) {
                start(activity);
            } else if (condition.holds(getCurrent())) {
                return true;
            } else {
                Thread.sleep(50);
            }
        }
        return false;
    }

    /** Presses back on the activity on show. */
    public void back() {
        getCurrent().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity with the intent Android would give it (a link, a tag, a notification). */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        // Under Robolectric the design-aware Resources would load the platform's progress drawable
        // class through another class loader than a device's; made once through the application,
        // it is cached for every window.
        new ProgressBar(RuntimeEnvironment.getApplication());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (current != null && current.get().isFinishing()) {
                current.pause().stop().destroy();
                current = null;
            }
            if (current != null && current.get().getClass() == type && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || current.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                // a single-top activity on show gets the intent between a pause and a resume
                current.pause().newIntent(intent).resume();
            } else {
                if (current != null) {
                    current.pause().stop();
                }
                current = Robolectric.buildActivity(type, intent).create();
                // one that finishes in onCreate goes no further: Android destroys it at once
                if (!current.get().isFinishing()) {
                    current.start().postCreate(null).resume().visible().topActivityResumed(true);
                }
            }
            return current.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

