/*
 * Home screen that lists the saved servers from DBHandler in a spinner and opens the chosen one in
 * WebViewActivity. The spinner's listener copies the selected server's id into the hidden field
 * hiddenServerId, and goToWebViewActivity reads that id back, loads the row and passes its fields
 * on as extras. When a network is available, one AsyncTask refreshes the cached server-list file
 * through BTBMobil.DownloadFromUrl and another loads the remote logo; after the logo task, the
 * spinner is filled and the shortcut is added. Offline, a warning dialog is shown and the same
 * setup runs at once with the bundled logo. The spinner position is saved to "btbPrefs" and
 * restored every time loadSpinnerData runs, including in each onResume.
 */
package com.mitenex.btbmobil.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenex.btbmobil.BTBMobil;
import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.Modals.Server;
import com.mitenex.btbmobil.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Default shared preferences that hold only the one-time isAppInstalled flag; they are
     * separate from "btbPrefs".
     */
    SharedPreferences appPreferences;

    boolean isAppInstalled = false;

    /**
     * Written by BackgroundTask on its worker thread and read in onPostExecute on the UI thread.
     */
    Bitmap logo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run before BackgroundTask calls ImageLoader.getInstance(), because the loader has
        // to be initialised before use.
        initImageLoader(getApplicationContext());

        final ImageButton settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        settingsButton.setVisibility(View.VISIBLE);

        // True only when an active network is connected or connecting.
        if (((BTBMobil) getApplication()).networkControl()) {
            new DownloadBackgroundTask().execute();
            new BackgroundTask().execute();
        }
        else {
            //Eğer internet bağlantısı yoksa alert göster.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can't be cancelled, so only its two buttons close it: continue leaves the
            // screen usable offline, and close finishes the activity.
            builder.setMessage(getString(R.string.offline_warning_message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.do_continue, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            //buraya hiçbir işlem verme.
                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            //eğer uygulamayı kapat dersek uygulamayı kapatmış oluyoruz.
                            HomeActivity.this.finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            // No BackgroundTask runs offline, so the spinner, the shortcut and the logo are set up
            // here directly.
            loadSpinnerData();
            addShortcutToHomepage();
            ImageView imageView = (ImageView) findViewById(R.id.logo);
            imageView.setImageResource(R.drawable.btbmobil);

            Button gotosite = (Button) findViewById(R.id.go_to_site);
            gotosite.setEnabled(false);
            // Greyed text marks the button as disabled.
            gotosite.setTextColor(Color.parseColor("#ffd7d7d7"));
        }
    }

    /**
     * Set by the first back press so that a second press leaves the screen; it is never cleared
     * again.
     */
    private Boolean exit = false;

    public static void initImageLoader(Context context) {
        // Loads run below normal thread priority, and with LIFO the newest request is served
        // first. The disk cache is capped at 50 MB, with file names made from an MD5 hash of the
        // image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSpinnerData();
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.press_back_again),
                    Toast.LENGTH_SHORT).show();
            exit = true;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    //Servislerin yüklendiği webview sayfasına geçiş yapıyoruz.

    public void goToWebViewActivity(View v) {
        String app_name = null;
        String server_name = null;
        String server_url = null;
        String username = null;
        String password = null;
        // If no row matches the id, these nulls and 0 are what reach WebViewActivity.
        Integer barcode_reader = 0;

        EditText hiddenServerId = (EditText) findViewById(R.id.hiddenServerId);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE).edit();
        Spinner spin = (Spinner) findViewById(R.id.spinner);
        int selectedPosition = spin.getSelectedItemPosition();
        // Saved so that loadSpinnerData can select this server again on return.
        editor.putInt("spinnerSelection", selectedPosition);
        editor.commit();
        // Id placed in the hidden field by the spinner listener in loadSpinnerData.
        String serverId = hiddenServerId.getText().toString();

        //database class'ını çağırıyoruz
        DBHandler dbHandler = new DBHandler(this, null, null, 1);
        SQLiteDatabase database = dbHandler.getReadableDatabase();
        String selectQuery = "SELECT * FROM servers WHERE _id = ?";
        // Columns are read by position below, so they depend on the column order of the servers
        // table; if several rows matched, the last one's values would be sent.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{serverId});
        if (cursor.moveToFirst()) {
            do {
                app_name = cursor.getString(1);
                server_name = cursor.getString(2);
                server_url = cursor.getString(3);
                username = cursor.getString(4);
                password = cursor.getString(5);
                barcode_reader = cursor.getInt(6);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        // Sunucu bilgilerini WebViewActivity'e gönderiyoruz.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("app_name", app_name);
        intent.putExtra("server_name", server_name);
        intent.putExtra("url_path", server_url);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("barcode_reader", barcode_reader);
        startActivity(intent);
    }

    public void addServer(View v) {
        Intent intent = new Intent(this, AddServerActivity.class);
        startActivity(intent);
    }

    //Spinner'ımıza verileri yerleştiriyoruz.

    private void loadSpinnerData() {
        Spinner spin = (Spinner) findViewById(R.id.spinner);
        TextView services_label = (TextView) findViewById(R.id.services_label);
        Button go_to_add_server = (Button) findViewById(R.id.go_to_add_server);
        Button go_to_site = (Button) findViewById(R.id.go_to_site);

        //Detabase classımızı çağırıyoruz.
        DBHandler db = new DBHandler(this, null, null, 1);

        //Sunucuları ve sunucu id'lerini java listine ekliyoruz.
        List<Server> servers = db.getAllDbServers();
        // Parallel lists in which one index means one server: the spinner shows field_servers, and
        // a selected position is mapped to its database id through field_key.
        List<String> field_servers = new ArrayList<String>();
        final ArrayList<Integer> field_key = new ArrayList<Integer>();

        //Sunucu isimlerini list'imize ekliyoruz.
        for (Server server : servers) {
            field_servers.add(server.getAppName());
            field_key.add(server.getId());
        }

        //Sunucu isimlerini spinner'a set ediyoruz.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, field_servers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE);
        Log.i("spins", String.valueOf(prefs.getInt("spinnerSelection", 0)));
        // Restores the position saved in goToWebViewActivity, or 0 if none was saved.
        spin.setSelection(prefs.getInt("spinnerSelection", 0));

        //Spinner'da, servislerin isim değerleri listelenirken arkada id değerlerinide bir yere atıyoruz.
        //Diğer sınıflarda bu id değerini kullanarak, sunucuyu bulup getiriyoruz.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the id list: with servers of ids 3 and 7, position 1 gives "7".
                String key = field_key.get(position).toString();
                EditText server_id = (EditText) findViewById(R.id.hiddenServerId);
                server_id.setText(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // eğer data listemiz sıfırdan büyükse yani eleman varsa listemizi gösteriyor, ekle servis butonunu saklıyoruz.
        // Eğer ekleneli bir veri bulunmuyorsa da listemizi gizliyoruz ve ekle servis butonunu görünür yapıyoruz.
        if (servers.size() > 0) {
            // With at least one server, the spinner and the site button are shown and the
            // add-server button is hidden; with none, the reverse.
            spin.setVisibility(View.VISIBLE);
            services_label.setVisibility(View.VISIBLE);
            go_to_site.setVisibility(View.VISIBLE);
            go_to_add_server.setVisibility(View.GONE);
        } else {
            spin.setVisibility(View.GONE);
            services_label.setVisibility(View.GONE);
            go_to_site.setVisibility(View.GONE);
            go_to_add_server.setVisibility(View.VISIBLE);
        }
    }

    //Kısayol daha önce eklenmediyse ana ekrana kısayol koy
    private void addShortcutToHomepage() {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag makes the shortcut broadcast happen only once per install of these preferences.
        isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
        if (!isAppInstalled) {
            Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            Intent installShortcutIntent = new Intent();
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));

            // Launchers that handle this action add the icon; the flag is written afterwards, so
            // the broadcast isn't sent again.
            installShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(installShortcutIntent);
            Toast.makeText(this, getString(R.string.shortcut_added), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putBoolean("isAppInstalled", true);
            editor.commit();
        }
    }

    public class DownloadBackgroundTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Arka planda yapacağımız işler. Config dosyamızda belirtilen konuma, belirtilen konumdaki dosyayı
         * indiriyoruz
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Failures inside DownloadFromUrl are logged there, so this catch sees only errors
            // thrown outside its own try.
            try {
                ((BTBMobil) getApplication()).DownloadFromUrl(getString(R.string.api_url));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
// Arka planda yapılacak işleri yapıyoruz.
    public class BackgroundTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LinearLayout pageLoader = (LinearLayout) findViewById(R.id.pageLoader);
            // The loader covers the screen until onPostExecute or onCancelled hides it.
            pageLoader.setVisibility(View.VISIBLE);
        }

        /**
         * Arka planda logo resmini yüklüyoruz.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Blocks this worker thread until the image has loaded or has failed.
            logo_image = ImageLoader.getInstance().loadImageSync(getString(R.string.app_image));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LinearLayout pageLoader = (LinearLayout) findViewById(R.id.pageLoader);
            // The spinner and the shortcut are set up only once the logo task has finished, on the
            // UI thread.
            loadSpinnerData();
            addShortcutToHomepage();
           ImageView imageView = (ImageView) findViewById(R.id.logo);
            // loadImageSync returns null when the logo can't be loaded; the bundled logo is shown then.
            if (logo_image != null) imageView.setImageBitmap(logo_image);
            else imageView.setImageResource(R.drawable.btbmobil);
            pageLoader.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled(Void result) {
            // A cancelled task skips onPostExecute, so the loader is hidden here instead.
            super.onCancelled(result);
            LinearLayout pageLoader = (LinearLayout) findViewById(R.id.pageLoader);
            pageLoader.setVisibility(View.GONE);
        }
    }

}
