/*
 * Static helpers used in a fixed order: startServer, then startApp, then open for each activity,
 * with settle and settleUntil letting time pass in between. settle is the only way time advances:
 * it steps Robolectric's main looper by 250 ms and sleeps the real thread so the app's own threads
 * make progress. nextStarted reads the activities the app asked to start, one at a time, from the
 * Application's shadow.
 */
package com.jalrovik.flo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flo.stubs.FloServer;
import flo.stubs.Stubs;

/**
 * Brings the app up as Android would, for the start and the tests: the server stand-in first, with the
 * app's server setting pointed at it, then the manifest's Application, the services it starts, and each
 * activity in turn. The class using it is @LazyApplication(ON), so the setting is in place before
 * FloApplication.onCreate builds its REST clients.
 */
public final class FloHost {

    private FloHost() {
    }

    public static FloServer startServer() throws Exception {
        // pointAppAt must run before startApp, as the Application reads the server setting when it
        // is created.
        FloServer server = Stubs.startServer();
        Stubs.pointAppAt(server);
        return server;
    }

    /**
     * Creates the Application and runs the services it started. As on a device, the manifest's providers
     * are up (Robolectric creates none by itself) and the app's ring tone can be played.
     */
    @SuppressWarnings("unchecked")
    public static Application startApp() throws Exception {
        // Media info for the ring resource: 3000 ms long and ready with no preparation delay, so a
        // MediaPlayer given that resource can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Stubs.APP_PACKAGE + "/" + R.raw.ring),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // With lazy loading the Application is created here, so its onCreate runs after the server
        // setting is in place.
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Each pass takes the next queued start, so services started while earlier ones are
        // created are run as well, until the queue is empty.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and start id 1, as for a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("started " + type.getName());
        }
        // Five seconds of app time for the work posted during start-up.
        settle(5000);
        return app;
    }

    /** Drives the main looper and clock for millis, giving the app's background threads real time too. */
    public static void settle(long millis) throws InterruptedException {
        // Each step sleeps 100 ms and advances 250 ms: settle(5000) takes 20 steps and about 2 s
        // of real time, and a millis under 250 still runs one step.
        for (long t = 0; t < millis; t += 250) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Settles until the condition holds, for at most millis of app time; returns whether it held. */
    public static boolean settleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before each 250 ms step and once more at the end: with millis
        // 1000, at most four steps run.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 250) {
            settle(250);
        }
        return condition.getAsBoolean();
    }

    /** Brings up the activity of the intent; settles it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getName());
        settle(3000);
        return activity;
    }

    /** The next activity that the app started, skipping implicit intents; null if none. */
    public static Intent nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }
}
