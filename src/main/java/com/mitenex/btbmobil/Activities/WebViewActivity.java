/*
 * Opens a server URL in a WebView and interacts with the loaded page through JavaScript. The URL,
 * username, password and barcode flag arrive as Intent extras. After a matching page loads, the
 * credentials are written into the 'kadi' and 'sifre' elements. A code scanned in BarcodeActivity
 * is written into 'codesonuc' when its result returns. Load errors and pages titled "Not Found"
 * are replaced by the bundled not_found.html.
 */
package com.mitenex.btbmobil.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mitenex.btbmobil.R;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent i = getIntent();

        WebView webview = (WebView) findViewById(R.id.webView);
        String url = i.getStringExtra("url_path");
        String username = i.getStringExtra("username");
        String password = i.getStringExtra("password");
        // Defaults to 0 when the extra is absent; only the value 1 makes the barcode button
        // visible below.
        Integer barcode_reader = i.getIntExtra("barcode_reader",0);
        ImageButton barcodeButton = (ImageButton)findViewById(R.id.barcodeButton);

        if(barcode_reader==1){
            barcodeButton.setVisibility(View.VISIBLE);
        }

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                barcodeButton.startAnimation(animFadein);
                Intent intent = new Intent(getApplicationContext(), BarcodeActivity.class);
                // onActivityResult checks for request code 1 to recognise the scan result.
                startActivityForResult(intent, 1);
            }
        });


        if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8))
        {
            url = "http://" + url;
        }
        final String url_path = url;
        webview.loadUrl(url_path);

        webview.getSettings().setJavaScriptEnabled(true);
        final ProgressDialog progress;
        // The dialog is indeterminate, and both the error callback and the finish callback dismiss
        // it.
        progress = ProgressDialog.show(this, "", getString(R.string.page_loading), true);
        progress.show();

        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.page_not_found), Toast.LENGTH_SHORT).show();
                view.loadUrl("file:///android_asset/not_found.html");
                progress.dismiss();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // fill the login form with the stored credentials
                if(url.contains(url_path)) {
                    // Runs for any finished page whose URL contains url_path, which includes
                    // longer URLs under it. JSONObject.quote wraps the value in double quotes and
                    // escapes quotes and backslashes, so a password a"b goes in as the literal
                    // "a\"b". A missing extra becomes the text "null".
                    view.loadUrl("javascript:var x = document.getElementById('kadi').value = " + JSONObject.quote(String.valueOf(username)) + ";");
                    view.loadUrl("javascript:var x = document.getElementById('sifre').value = " + JSONObject.quote(String.valueOf(password)) + ";");
                }

                // getTitle can return null before the page has a title, which is why it is checked
                // before contains.
                if (view.getTitle() != null && view.getTitle().contains("Not Found")){
                    Toast.makeText(getApplicationContext(), getString(R.string.page_not_found), Toast.LENGTH_SHORT).show();
                    view.loadUrl("file:///android_asset/not_found.html");
                }
                progress.dismiss();

                super.onPageFinished(view, url);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==1) {
            if(resultCode == Activity.RESULT_OK){
                String Code=data.getStringExtra("code");
                final WebView webview = (WebView) findViewById(R.id.webView);
                // Sets the value of the 'codesonuc' element and then calls its onchange handler,
                // so the page's change logic runs for the scanned code.
                webview.loadUrl("javascript: {document.getElementById('codesonuc').value = "+JSONObject.quote(String.valueOf(Code))+"; document.getElementById('codesonuc').onchange(); };");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
