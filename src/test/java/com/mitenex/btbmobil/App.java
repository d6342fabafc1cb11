/*
 * Drives the app's screens under Robolectric in the order a user reaches them. A test starts from
 * the package's launcher intent, and each later screen is built from the explicit intent the
 * previous screen recorded, so a test walks home, list and details in sequence. Helpers that wait
 * pump the main looper between checks while background work runs on real threads. The list server
 * rule starts the stub server before each test and stops it after.
 */
package com.mitenex.btbmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.Modals.Server;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.ListServer;

/** Starts screens as the app joins them: the launcher intent first, then the intents they start. */
final class App {
    private App() {
    }

    /** The stand-in list server, started around each test. */
    static ExternalResource listServer() {
        // The server is created in before and stopped in after, so every test starts with a
        // freshly started stub server.
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws Exception {
                server = ListServer.start();
            }

            @Override
            protected void after() {
                server.stop(0);
            }
        };
    }

    static ActivityController<? extends Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // The class is looked up by the name in the intent's component, so the intent must be
            // explicit; an unknown name ends the test with an AssertionError.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup moves the activity through create, start and resume and makes it visible.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches online and waits for the server list and logo downloads to end. */
    static ActivityController<? extends Activity> launchOnline() throws InterruptedException {
        ActivityController<? extends Activity> home = launch();
        View loader = home.get().findViewById(R.id.pageLoader);
        waitFor(() -> loader.getVisibility() == View.GONE);
        return home;
    }

    static void saveTwoServers() {
        // Rows are added in this order, so the first row is Merkez with no scheme and barcode
        // reader 0, and the second is Depo with https and barcode reader 1; tests pick them by
        // these positions.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
        db.addServer(new Server("Merkez", "Merkez Raporları", "localhost:18090/rapor/merkez", "ali", "s1", 0));
        db.addServer(new Server("Depo", "Depo Barkod", "https://localhost:18090/rapor/depo", "veli", "s2", 1));
    }

    /** The screen that {@code from} started last, started in turn. */
    static ActivityController<? extends Activity> next(Activity from) {
        // getNextStartedActivity takes the intent off the recorded list, so the same start is not
        // returned twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing was started");
        return start(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code done} holds; AsyncTasks run on real threads meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle, check and a 50 ms sleep, so about ten seconds of waiting
        // before the test fails.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
