/*
 * Covers the home screen against the stub list server or with no network. It checks what an online
 * start downloads and stores, the offline warning and fallbacks, the intent the site button builds
 * from the chosen saved server, the two-press exit and the settings button. Each test launches
 * fresh through App, and state kept in preferences, such as the shortcut flag and spinner choice,
 * is checked by a second launch within the same test.
 */
package com.mitenex.btbmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.mitenex.btbmobil.Activities.ServersActivity;
import com.mitenex.btbmobil.Activities.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The home screen: online and offline start, opening a server, leaving, and its way to the servers list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final ExternalResource listServer = App.listServer();

    private final Context app = RuntimeEnvironment.getApplication();

    private long shortcutBroadcasts() {
        // Counts every broadcast the application has sent with the launcher's install-shortcut
        // action, whatever its extras.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void onlineStartDownloadsListAndLogoAndRequestsShortcutOnce() throws Exception {
        Activity home = App.launchOnline().get();

        // The downloaded server list must match the stub's published file byte for byte; that file
        // is read relative to the test's working directory.
        File list = new File(app.getFilesDir(), "btbmobil/servers.json");
        String published = new String(Files.readAllBytes(Paths.get("stubs/servers.json")), "UTF-8");
        assertEquals(published, new String(Files.readAllBytes(list.toPath()), "UTF-8"));
        // A failed download keeps the list from the last one.
        ((BTBMobil) app).DownloadFromUrl("http://localhost:18090/yok.json");
        assertEquals(published, new String(Files.readAllBytes(list.toPath()), "UTF-8"));
        // A 240 px wide bitmap shows the logo came from the download, not the bundled drawable
        // used offline.
        Bitmap logo = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.logo)).getDrawable()).getBitmap();
        assertEquals(240, logo.getWidth());
        // With no saved servers the spinner and site button are hidden while the add button stays
        // visible.
        assertEquals(View.GONE, home.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.go_to_site).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.go_to_add_server).getVisibility());
        assertEquals(1, shortcutBroadcasts());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAppInstalled", false));

        // A second launch finds isAppInstalled set and sends no further shortcut broadcast.
        App.launchOnline().get();
        assertEquals(1, shortcutBroadcasts());
    }

    @Test
    public void offlineStartWarnsAndListsSavedServers() throws Exception {
        App.saveTwoServers();
        // A null active network makes the app start offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity home = App.launch().get();

        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Offline nothing is downloaded, so no list file exists, the site button is disabled, the
        // logo falls back to R.drawable.btbmobil and the spinner still lists both saved rows.
        assertFalse(new File(app.getFilesDir(), "btbmobil/servers.json").exists());
        assertFalse(home.findViewById(R.id.go_to_site).isEnabled());
        assertEquals(R.drawable.btbmobil,
                shadowOf(((ImageView) home.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner)).getCount());

        // The positive button only dismisses the warning; the negative one finishes home, which
        // the test waits for.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(warning.isShowing());
        assertFalse(home.isFinishing());
        warning.show();
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.waitFor(home::isFinishing);
    }

    @Test
    public void siteButtonOpensChosenServerAndRemembersIt() throws Exception {
        App.saveTwoServers();
        Activity home = App.launchOnline().get();
        Spinner spinner = home.findViewById(R.id.spinner);
        // Position 1 is Depo; idle lets the selection be delivered before the button is clicked.
        spinner.setSelection(1);
        App.idle();
        home.findViewById(R.id.go_to_site).performClick();

        // Every field of the chosen row travels as an extra, including the stored password and
        // barcode reader flag, with the https URL unchanged.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Depo", web.getStringExtra("app_name"));
        assertEquals("Depo Barkod", web.getStringExtra("server_name"));
        assertEquals("https://localhost:18090/rapor/depo", web.getStringExtra("url_path"));
        assertEquals("veli", web.getStringExtra("username"));
        assertEquals("s2", web.getStringExtra("password"));
        assertEquals(1, web.getIntExtra("barcode_reader", 0));

        // The next launch restores the spinner to position 1, so the choice is kept across
        // launches.
        Spinner again = App.launchOnline().get().findViewById(R.id.spinner);
        assertEquals(1, again.getSelectedItemPosition());
    }

    @Test
    public void firstBackToastsSecondLeaves() throws Exception {
        Activity home = App.launchOnline().get();
        // The first back press only shows the press_back_again toast; a second one right after
        // finishes the screen.
        home.onBackPressed();
        assertEquals(app.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsButtonOpensServersList() throws Exception {
        Activity home = App.launchOnline().get();
        home.findViewById(R.id.settingsButton).performClick();
        assertEquals(ServersActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
