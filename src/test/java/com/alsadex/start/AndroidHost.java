package com.alsadex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.alsadex.update.EventListLoader;
import com.alsadex.update.MenuLoader;
import com.alsadex.update.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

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

    /** Holds while the activity on show shows all the texts. */
    public static Condition showing(final String... texts) {
        return new Condition() {
            @Override
            public boolean holds(Activity current) {
                return current != null && texts(current).containsAll(Arrays.asList(texts));
            }
        };
    }

    private ActivityController<? extends Activity> current;
    // the activities below the one on show, as Android's task keeps them
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private int startId;
    private final List<Intent> forOtherApps = new ArrayList<>();
    // those started for a result, which the one below gets when they finish
    private final Set<Activity> forResult = new HashSet<>();

    /** A new host runs a new process of the app. */
    public AndroidHost() {
        newProcess();
    }

    /**
     * The app's singletons that an earlier test in this JVM filled start anew, as in a new process;
     * among them the event bus: a delivery to the main thread that the end of that test cut off would
     * hold back every later one, and it keeps the subscribers never unregistered (each DesignContext).
     */
    private static void newProcess() {
        UpdateManager.resetInstance();
        MenuLoader.reset();
        EventListLoader.reset();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Closes the activities, as Android does when the app goes: paused, stopped and destroyed. */
    public void close() {
        if (current != null) {
            current.pause().stop().destroy();
            current = null;
        }
        while (!below.isEmpty()) {
            below.pop().destroy();
        }
        newProcess();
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

    /** What the app last asked of another app (the camera...); null when nothing. */
    public Intent getRequest() {
        return forOtherApps.isEmpty() ? null : forOtherApps.get(forOtherApps.size() - 1);
    }

    /** Gives the other app's result back to the activity that asked for it, as Android does. */
    public void answer(int resultCode, Intent data) {
        shadowOf(getCurrent()).receiveResult(getRequest(), resultCode, data);
        forOtherApps.clear();
        shadowOf(Looper.getMainLooper()).idle();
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
                settle();
                boolean resultWanted = startedForResult(activity);
                start(activity);
                if (resultWanted) {
                    forResult.add(getCurrent());
                }
            } else if (returnToPrevious()) {
                continue;
            } else if (condition.holds(getCurrent())) {
                return true;
            } else {
                Thread.sleep(50);
            }
        }
        return false;
    }

    /**
     * As on Android, where the activity on show stops well after it starts another, the starter's
     * work runs out first: a task that started it from its worker posts its end to the main thread.
     */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 500;
        while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses back: a dialog on show takes it, else the activity on show; when that finishes, the
     * one below it shows again.
     */
    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            getCurrent().onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
        returnToPrevious();
    }

    private boolean returnToPrevious() {
        if (current == null || !current.get().isFinishing() || below.isEmpty()) {
            return false;
        }
        Activity finished = current.get();
        current.pause().stop().destroy();
        current = below.pop();
        current.restart();
        if (forResult.remove(finished)) {
            shadowOf(current.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        current.resume().postResume();
        return true;
    }

    /** Whether the activity on show asked for this one's result (startActivityForResult). */
    private boolean startedForResult(Intent intent) {
        ShadowActivity.IntentForResult asked = getCurrent() == null ? null : shadowOf(getCurrent()).peekNextStartedActivityForResult();
        return asked != null && asked.intent.filterEquals(intent) && shadowOf(getCurrent()).getNextStartedActivityForResult() != null;
    }

    /**
     * Taps the view on show whose text is the given one, as a finger would: a list's row is chosen
     * as its item, any other view goes to its nearest clickable parent; a dialog on show takes the tap.
     * False when no such text shows.
     */
    public boolean tap(String text) {
        for (View v = shown(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (v.isClickable()) {
                v.performClick();
            } else if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                continue;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        return false;
    }

    /** The view on show (a dialog on show first) whose text is the given one; null when none. */
    public View shown(String text) {
        return find(screen(), text);
    }

    /** Types into the field on show (a dialog on show first) whose hint is the given one; null: the first field. */
    public void type(String hint, String text) {
        find(screen(), EditText.class, hint).setText(text);
    }

    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : getCurrent().getWindow().getDecorView();
    }

    /**
     * Chooses the item with the given title in the options menu of the toolbar on show, or in one of
     * its submenus; false when there is none.
     */
    public boolean menu(String title) {
        Toolbar toolbar = find(getCurrent().getWindow().getDecorView(), Toolbar.class, null);
        return toolbar != null && choose(toolbar.getMenu(), title);
    }

    private static boolean choose(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            if (menu.getItem(i).hasSubMenu() && choose(menu.getItem(i).getSubMenu(), title)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type, String hint) {
        if (type.isInstance(view) && (hint == null || hint.equals(String.valueOf(((TextView) view).getHint())))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(type)) {
                // the stopped activity cleared down to takes the intent and shows again
                current.newIntent(intent).restart().resume().postResume();
                return current.get();
            }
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
                    below.push(current);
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

    /** As Android's CLEAR_TOP: the activities above one of that type in the task are destroyed. */
    private boolean clearTop(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> found : below) {
            if (found.get().getClass() == type) {
                current.pause().stop().destroy();
                while (below.peek() != found) {
                    below.pop().destroy();
                }
                current = below.pop();
                return true;
            }
        }
        return false;
    }

    /** Makes the app's service that the app binds to, as Android does on its first binding. */
    public void bindable(Class<? extends Service> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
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

    /** The texts shown in the activity's window, in layout order, then those of a dialog on show. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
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

