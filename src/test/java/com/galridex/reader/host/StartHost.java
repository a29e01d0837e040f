package com.galridex.reader.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import backend.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the host's part of starting the app, as Android would: Robolectric creates the manifest's
 * application; this starts the server stand-in (stubs/backend) on 127.0.0.1, points the app at it
 * (system property reader.backend), starts the launcher activity (or the activity class / deep link given in the
 * system property start.target), follows the activities it hands on to, prints the visible text of
 * the screen that stays and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        String server = "http://127.0.0.1:" + BackendServer.start(0);
        System.setProperty("reader.backend", server + "/");
        // The meeting kit's servers: the meeting stand-in on the same backend and its room socket.
        System.setProperty("reader.meeting.api", server);
        System.setProperty("reader.meeting.collector", server + "/api/v1/message");
        System.setProperty("reader.meeting.location", server + "/location");
        System.setProperty("reader.meeting.socket", backend.MeetingSocket.url());
        System.setProperty("reader.community.socket", backend.CommunitySocket.url());
        System.setProperty("reader.liveclass.socket", backend.LiveClassSocket.url());
        Activity activity = launch(startIntent(System.getProperty("start.target", "")));
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : visibleText(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        savePng(activity.getWindow().getDecorView(), png);
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** Starts the intent's activity, then each activity it starts while it finishes, as the system would. */
    public static Activity launch(Intent intent) {
        Activity activity = null;
        for (int hop = 0; hop < 8 && intent != null; hop++) {
            ActivityController<? extends Activity> controller = start(intent);
            activity = controller.get();
            Intent next = awaitNextStarted(activity);
            if (next == null || !isAppActivity(next)) {
                break; // what the system shows over the screen (a permission request, another app) is not followed
            }
            if (!activity.isFinishing()) {
                controller.pause().stop();
            }
            intent = next;
        }
        return activity;
    }

    private static boolean isAppActivity(Intent intent) {
        Context context = ApplicationProvider.getApplicationContext();
        if (intent.getComponent() != null) {
            return context.getPackageName().equals(intent.getComponent().getPackageName());
        }
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Runs the main looper until the activity starts another (its calls run on real threads) or a few seconds pass. */
    private static Intent awaitNextStarted(Activity activity) {
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 4000L);
        Intent next;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The launcher intent, an explicit activity class, or a VIEW intent for a URL. */
    public static Intent startIntent(String target) {
        Context context = ApplicationProvider.getApplicationContext();
        if (target.isEmpty()) {
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            return launcher;
        }
        if (target.contains("://")) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(context.getPackageName());
            if (context.getPackageManager().resolveActivity(view, 0) == null) {
                throw new IllegalStateException("no activity of the manifest handles " + target);
            }
            return view;
        }
        return new Intent().setClassName(context, target);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) {
        Context context = ApplicationProvider.getApplicationContext();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such activity: " + name, e);
        }
    }

    /** The text of every shown TextView (buttons and fields included) under the view, in order. */
    public static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void savePng(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
