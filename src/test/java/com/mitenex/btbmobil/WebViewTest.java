/*
 * Opens a saved server's page from home and calls the page screen's WebViewClient directly, since
 * the Robolectric WebView only records loads. Page stands in for the browser in those callbacks,
 * so the test sees which URLs the client asks it to load after a page finishes or fails.
 * BarcodeTest also uses openFromHome.
 */
package com.mitenex.btbmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The chosen server's page, its login fields and the error page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Rule
    public final ExternalResource listServer = App.listServer();

    private final Context app = RuntimeEnvironment.getApplication();

    /** Plays the browser's part: records what the page is told to load and has the given title. */
    private static class Page extends WebView {
        /**
         * Every loadUrl call is recorded here in call order instead of being loaded.
         */
        final List<String> loaded = new ArrayList<>();
        private final String title;

        Page(Context context, String title) {
            super(context);
            this.title = title;
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }

        @Override
        public String getTitle() {
            // The fixed title lets a test make a finished page look like a 404 page.
            return title;
        }
    }

    /** Home: picks the saved server at {@code position} and presses the site button. */
    static Activity openFromHome(int position) throws InterruptedException {
        // Relies on the two saved rows: 0 is Merkez, and 1 is Depo with the barcode reader on.
        App.saveTwoServers();
        Activity home = App.launchOnline().get();
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(position);
        App.idle();
        home.findViewById(R.id.go_to_site).performClick();
        return App.next(home).get();
    }

    @Test
    public void pageLoadsWithSchemeAndGetsStoredLogin() throws Exception {
        Activity web = openFromHome(0);
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://localhost:18090/rapor/merkez", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // A progress dialog shows while loading, and the barcode button stays hidden because
        // Merkez has barcode reader 0.
        assertFalse(web.findViewById(R.id.barcodeButton).isShown());

        Page page = new Page(web, "Rapor");
        // On finish the client fills the kadi and sifre fields with the stored username and
        // password through two javascript URLs, then dismisses the progress dialog.
        shadowOf(view).getWebViewClient().onPageFinished(page, "http://localhost:18090/rapor/merkez");
        assertEquals(List.of("javascript:var x = document.getElementById('kadi').value = \"ali\";",
                "javascript:var x = document.getElementById('sifre').value = \"s1\";"), page.loaded);
        assertFalse(progress.isShowing());
    }

    @Test
    public void loadErrorAndNotFoundTitleShowNotFoundPage() throws Exception {
        Activity web = openFromHome(1);
        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://localhost:18090/rapor/depo", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String notFound = "file:///android_asset/not_found.html";
        // Opening the asset fails the test early if not_found.html is missing.
        app.getAssets().open("not_found.html").close();

        // A load error makes the view load the bundled not_found page and shows the page_not_found
        // toast.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "yok", "https://localhost:18090/rapor/depo");
        assertEquals(notFound, shadowOf(view).getLastLoadedUrl());
        assertEquals(app.getString(R.string.page_not_found), ShadowToast.getTextOfLatestToast());

        Page page = new Page(web, "404 Not Found");
        // A finished page titled 404 Not Found is also replaced by the not_found page, which is
        // loaded through the page passed to the callback.
        client.onPageFinished(page, "https://localhost:18090/baska");
        assertEquals(List.of(notFound), page.loaded);
    }
}
