/*
 * Starts the app from its launcher intent with the stub list server up and checks the application
 * class, the home screen class and that each home view exists. It then prints the visible view
 * tree, the logo size and the stored server list to standard output.
 */
package com.mitenex.btbmobil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenex.btbmobil.Activities.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The app's start from the launcher intent; it prints what the home screen shows (README). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final ExternalResource listServer = App.listServer();

    @Test
    public void launcherIntentOpensHomeScreen() throws Exception {
        Activity home = App.launchOnline().get();

        assertTrue(home.getApplication() instanceof BTBMobil);
        assertTrue(home instanceof HomeActivity);
        // Only that each view exists is checked here; the printed tree shows which ones are
        // visible.
        for (int id : new int[] {R.id.settingsButton, R.id.logo, R.id.spinner, R.id.hiddenServerId,
                R.id.services_label, R.id.go_to_site, R.id.go_to_add_server}) {
            assertNotNull(home.findViewById(id));
        }

        print(home.getWindow().getDecorView(), "");
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) home.findViewById(R.id.logo)).getDrawable();
        System.out.println("logo: " + logo.getBitmap().getWidth() + "x" + logo.getBitmap().getHeight());
        // The stored list path is built from the api_path_name and api_file_name string resources,
        // the same file other tests read as btbmobil/servers.json.
        File list = new File(home.getFilesDir(), home.getString(R.string.api_path_name) + "/"
                + home.getString(R.string.api_file_name));
        System.out.println(list + ":\n" + new String(Files.readAllBytes(list.toPath()), "UTF-8"));
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree, so hidden and
        // gone branches never print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no id, others print their resource entry name after '#', and
        // TextViews add their text in quotes.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
