/*
 * Exercises saved servers from both entry points, the home add button and the servers list reached
 * through settings. The tests use the stub list server's two entries and the two rows
 * App.saveTwoServers writes. Results are read back straight from the database through a new
 * DBHandler, and rows are addressed by position, so insertion order matters: index 0 is Merkez and
 * index 1 is Depo. The last test writes a version-1 database file by hand before anything opens
 * it, then checks what DBHandler reads from it.
 */
package com.mitenex.btbmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitenex.btbmobil.Activities.AddServerActivity;
import com.mitenex.btbmobil.Activities.RemoveServerActivity;
import com.mitenex.btbmobil.Activities.ServerDetailsActivity;
import com.mitenex.btbmobil.Activities.ServersActivity;
import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.Modals.Server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Add, list, edit and remove saved servers, and the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    @Rule
    public final ExternalResource listServer = App.listServer();

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Server> saved() {
        // Opens a new handler on every call and returns all rows in the order getAllServers gives
        // them.
        return new DBHandler(app, null, null, 1).getAllServers();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Home's settings button, then the servers list with its rows laid out. */
    private ListView serversList() throws InterruptedException {
        // Seeds the two rows before home launches, so the list screen shows both.
        App.saveTwoServers();
        Activity home = App.launchOnline().get();
        home.findViewById(R.id.settingsButton).performClick();
        Activity servers = App.next(home).get();
        assertTrue(servers instanceof ServersActivity);
        // idle lets the ListView lay out its rows; before that, getChildAt finds no children.
        App.idle();
        return servers.findViewById(R.id.scrollViewRecords);
    }

    @Test
    public void addStoresChosenServerFromDownloadedList() throws Exception {
        ActivityController<? extends Activity> homeController = App.launchOnline();
        Activity home = homeController.get();
        home.findViewById(R.id.go_to_add_server).performClick();
        Activity add = App.next(home).get();
        assertTrue(add instanceof AddServerActivity);

        Spinner spinner = add.findViewById(R.id.spinner);
        // The add screen offers the downloaded list's two entries, with the first selected by
        // default.
        assertEquals(2, spinner.getCount());
        assertEquals("Merkez Raporları", ((TextView) spinner.getSelectedView().findViewById(R.id.ColName)).getText());
        // Picking entry 1 supplies the server name, URL and barcode flag; the user types only the
        // app name and login.
        spinner.setSelection(1);
        App.idle();
        type(add, R.id.app_nameIn, "Depo");
        type(add, R.id.server_usernameIn, "veli");
        type(add, R.id.server_passwordIn, "s2");
        add.findViewById(R.id.save).performClick();

        assertEquals(app.getString(R.string.service_add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The new row takes its server name, https URL and barcode reader 1 from the chosen list
        // entry, not from any typed field.
        Server server = saved().get(0);
        assertEquals("Depo", server.getAppName());
        assertEquals("Depo Barkod", server.getServerName());
        assertEquals("https://localhost:18090/rapor/depo", server.getServerUrl());
        assertEquals("veli", server.getUsername());
        assertEquals("s2", server.getPassword());
        assertEquals(Integer.valueOf(1), server.getBarcodeReader());

        home.findViewById(R.id.go_to_add_server).performClick();
        Activity second = App.next(home).get();
        // With only an app name typed and entry 0 left selected, the save still succeeds, so
        // username and password may be empty, and the row gets barcode reader 0.
        type(second, R.id.app_nameIn, "Merkez");
        second.findViewById(R.id.save).performClick();
        assertEquals(Integer.valueOf(0), saved().get(1).getBarcodeReader());

        // Pausing and resuming home makes it read the rows again, so its spinner now counts both.
        homeController.pause().resume();
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner)).getCount());
    }

    @Test
    public void addRefusesEmptyAppName() throws Exception {
        Activity home = App.launchOnline().get();
        home.findViewById(R.id.go_to_add_server).performClick();
        Activity add = App.next(home).get();
        type(add, R.id.server_usernameIn, "veli");
        add.findViewById(R.id.save).performClick();

        // An empty app name sets an error on that field, shows the fill_all toast and keeps the
        // screen open with nothing stored.
        assertNotNull(((EditText) add.findViewById(R.id.app_nameIn)).getError());
        assertEquals(app.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void listShowsAppNamesAndOpensDetailsOrAdd() throws Exception {
        ListView list = serversList();
        Activity servers = (Activity) list.getContext();
        // There is one row per saved server in insertion order, each showing the app name rather
        // than the server name.
        assertEquals(2, list.getChildCount());
        assertEquals("Merkez", ((TextView) list.getChildAt(0).findViewById(R.id.server_name)).getText());
        assertEquals("Depo", ((TextView) list.getChildAt(1).findViewById(R.id.server_name)).getText());

        int depoId = saved().get(1).getId();
        // Both the name and the edit button open ServerDetailsActivity with the row's database id
        // passed as a string extra.
        list.getChildAt(1).findViewById(R.id.server_name).performClick();
        Intent byName = shadowOf(servers).getNextStartedActivity();
        assertEquals(ServerDetailsActivity.class.getName(), byName.getComponent().getClassName());
        assertEquals(String.valueOf(depoId), byName.getStringExtra("id"));
        list.getChildAt(1).findViewById(R.id.editButton).performClick();
        assertEquals(String.valueOf(depoId), shadowOf(servers).getNextStartedActivity().getStringExtra("id"));

        servers.findViewById(R.id.go_to_add_server).performClick();
        assertEquals(AddServerActivity.class.getName(),
                shadowOf(servers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editShowsRowAndUpdatesIt() throws Exception {
        ListView list = serversList();
        list.getChildAt(1).findViewById(R.id.editButton).performClick();
        Activity edit = App.next((Activity) list.getContext()).get();

        // The edit screen is filled from the row, and its spinner points at position 1, the entry
        // the row was saved from.
        assertEquals("Depo", ((EditText) edit.findViewById(R.id.app_nameIn)).getText().toString());
        assertEquals("veli", ((EditText) edit.findViewById(R.id.server_usernameIn)).getText().toString());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItemPosition());

        // Clearing the name is refused the same way as on add, and the stored row stays unchanged.
        type(edit, R.id.app_nameIn, "");
        edit.findViewById(R.id.save).performClick();
        assertNotNull(((EditText) edit.findViewById(R.id.app_nameIn)).getError());
        assertEquals(app.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertEquals("Depo", saved().get(1).getAppName());

        type(edit, R.id.app_nameIn, "Ana Depo");
        type(edit, R.id.server_passwordIn, "yeni");
        // A valid save rewrites name and password but keeps the server name and barcode flag, and
        // leaves the other row alone.
        edit.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.service_update_success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        Server server = saved().get(1);
        assertEquals("Ana Depo", server.getAppName());
        assertEquals("yeni", server.getPassword());
        assertEquals("Depo Barkod", server.getServerName());
        assertEquals(Integer.valueOf(1), server.getBarcodeReader());
        assertEquals("Merkez", saved().get(0).getAppName());
    }

    @Test
    public void withoutServerListEditKeepsServerAndAddRefuses() throws Exception {
        ListView list = serversList();
        Activity servers = (Activity) list.getContext();
        // Deleting the downloaded list after launch leaves the screens with no entries to choose
        // from.
        assertTrue(new File(app.getFilesDir(), "btbmobil/servers.json").delete());
        list.getChildAt(1).findViewById(R.id.editButton).performClick();
        Activity edit = App.next(servers).get();
        type(edit, R.id.app_nameIn, "Ana Depo");
        // Edit still saves and keeps the row's server name, while add refuses with fill_all and
        // stores no third row.
        edit.findViewById(R.id.save).performClick();
        assertEquals("Ana Depo", saved().get(1).getAppName());
        assertEquals("Depo Barkod", saved().get(1).getServerName());

        servers.findViewById(R.id.go_to_add_server).performClick();
        Activity add = App.next(servers).get();
        type(add, R.id.app_nameIn, "Yeni");
        add.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved().size());
    }

    @Test
    public void removeAsksThenDeletesAndForgetsSpinnerChoice() throws Exception {
        // A stored spinner choice pointing at Depo, which removal must clear.
        app.getSharedPreferences("btbPrefs", 0).edit().putInt("spinnerSelection", 1).commit();
        ListView list = serversList();
        Activity servers = (Activity) list.getContext();
        int depoId = saved().get(1).getId();

        list.getChildAt(1).findViewById(R.id.removeButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.are_you_sure), shadowOf(ask).getMessage());
        // The negative answer starts nothing and deletes nothing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertNull(shadowOf(servers).getNextStartedActivity());
        assertEquals(2, saved().size());

        list.getChildAt(1).findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // peekNextStartedActivity leaves the intent queued, so App.next can start the removal
        // screen from it.
        Intent remove = shadowOf(servers).peekNextStartedActivity();
        assertEquals(RemoveServerActivity.class.getName(), remove.getComponent().getClassName());
        // Starting RemoveServerActivity does the work: it deletes the row named by the id extra,
        // removes spinnerSelection, shows a toast and finishes.
        Activity removed = App.next(servers).get();

        assertEquals(1, saved().size());
        assertEquals("Merkez", saved().get(0).getAppName());
        assertFalse(app.getSharedPreferences("btbPrefs", 0).contains("spinnerSelection"));
        assertEquals(app.getString(R.string.service_removed_success), ShadowToast.getTextOfLatestToast());
        assertTrue(removed.isFinishing());
        assertEquals(String.valueOf(depoId), remove.getStringExtra("id"));
    }

    @Test
    public void upgradeFromVersionOneKeepsRowsAndAddsBarcodeColumn() {
        // A hand-made version-1 database holds the servers table without the barcode reader column
        // and one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("btbdatabase.db"), null);
        old.execSQL("CREATE TABLE servers(_id INTEGER PRIMARY KEY, app_name TEXT, server_name TEXT,"
                + " server_url TEXT, username TEXT, password TEXT)");
        old.execSQL("INSERT INTO servers(app_name, server_name, server_url, username, password)"
                + " VALUES ('Eski', 'Merkez Raporları', 'localhost:18090/rapor/merkez', 'ali', 's1')");
        old.setVersion(1);
        old.close();

        // Opening through DBHandler must keep the row and read its barcode reader as 0.
        List<Server> servers = saved();
        assertEquals(1, servers.size());
        assertEquals("Eski", servers.get(0).getAppName());
        assertEquals(Integer.valueOf(0), servers.get(0).getBarcodeReader());
    }
}
