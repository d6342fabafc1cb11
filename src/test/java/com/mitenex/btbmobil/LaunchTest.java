package com.mitenex.btbmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitenex.btbmobil.Activities.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ListServer;

/** The app's start from the launcher intent; it prints what the home screen shows (README). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private HttpServer server;

    @Before
    public void startListServer() throws Exception {
        server = ListServer.start();
    }

    @After
    public void stopListServer() {
        server.stop(0);
    }

    @Test
    public void launcherIntentOpensHomeScreen() throws Exception {
        Activity home = App.launch().get();
        View loader = home.findViewById(R.id.pageLoader);
        App.waitFor(() -> loader.getVisibility() == View.GONE);

        assertTrue(home.getApplication() instanceof BTBMobil);
        assertTrue(home instanceof HomeActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.settingsButton).getVisibility());
        assertNotNull(((ImageView) home.findViewById(R.id.logo)).getDrawable());
        assertNotNull((Spinner) home.findViewById(R.id.spinner));
        assertEquals(View.VISIBLE, home.findViewById(R.id.go_to_add_server).getVisibility());
        print(home.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
