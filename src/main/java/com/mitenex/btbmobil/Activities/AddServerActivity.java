package com.mitenex.btbmobil.Activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.Modals.Server;
import com.mitenex.btbmobil.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists servers from the downloaded JSON file and saves the chosen one, with credentials, to the
 * database.
 */
public class AddServerActivity extends BaseActivity {

    //Database sınıfı
    SQLiteDatabase db;

    //Servislerin listelendiği spinner
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_server);

        //sunucu listesinin çekileceği dosya
        File ServersFile = new File(getFilesDir(), getString(R.string.api_path_name) + "/" + getString(R.string.api_file_name));

        // Relaxes StrictMode for this thread so the file read below runs on the UI thread without
        // being flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Gerekli modu (network) al
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            //moduna göre thread seç.
            StrictMode.setThreadPolicy(policy);
        }

        //spinner kaydı.
        final Spinner spin = (Spinner) findViewById(R.id.spinner);


        // If the file has not been downloaded yet or is not valid JSON, the exception is printed
        // and the spinner stays empty.
        try {
            // Json dosyasını içeri aktarıyor
            FileInputStream stream = new FileInputStream(ServersFile);
            String jsonStr=null;
            try {
                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only; fc.size() sets the length.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                // Decodes with the device's default charset, so the file bytes must be in that
                // encoding.
                jsonStr = Charset.defaultCharset().decode(bb).toString();

            }
            finally {
                stream.close();
            }
            // The top level must be a JSON array of objects.
            final JSONArray data = new JSONArray(jsonStr);
            // Şimdi json'u ayrıştıracağız.
            final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
            // Json'daki tüm verilere tekrar ediyor.
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                // Sunucu adı değerini set ediyor.
                //response nesnesine koyuyor.
                HashMap<String, String> map = new HashMap<String, String>();
                // getString throws when a key is missing, which drops the whole list through the
                // outer catch.
                map.put("RAPORAD", c.getString("RAPORAD"));
                map.put("RAPORADRES", c.getString("RAPORADRES"));
                map.put("BARCODEREADER", c.getString("BARCODEREADER"));
                MyArrList.add(map);
            }
            SimpleAdapter sAdap;
            // Only RAPORAD is displayed. The other keys stay in each map for the selection
            // listener.
            sAdap = new SimpleAdapter(AddServerActivity.this, MyArrList, R.layout.servers_spinner_item,
                    new String[]{"RAPORAD"}, new int[]{R.id.ColName});
            sAdap.setDropDownViewResource(R.layout.servers_spinner_dropdown_item);
            spin.setAdapter(sAdap);
            // servis listesine veriyi yükle ve spinner'a aktar.

            // Spinner'da bir sunucu seçildiğinde çağırılıyor
            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // position indexes MyArrList because the adapter was built from that same list, in
                // the same order. Fills the hidden fields that addServer reads later.
                public void onItemSelected(AdapterView<?> arg0,
                                           View arg1, int position, long id) {
                    // Sectiğimiz sunucunun adını ve adresini hiddenlara bildiriyor.
                    String sRAPORAD = MyArrList.get(position).get("RAPORAD");
                    String sRAPORADRES = MyArrList.get(position).get("RAPORADRES");
                    String sBARCODEREADER = MyArrList.get(position).get("BARCODEREADER");

                    EditText hiddenServerName = (EditText) findViewById(R.id.hiddenServerName);
                    EditText hiddenServerUrl = (EditText) findViewById(R.id.hiddenServerUrl);
                    EditText barcode_reader = (EditText) findViewById(R.id.barcode_reader);
                    // veriyi alıp gerekli editlere veriliyor.

                    hiddenServerName.setText(sRAPORAD);
                    hiddenServerUrl.setText(sRAPORADRES);
                    barcode_reader.setText(sBARCODEREADER);


                }

                public void onNothingSelected(AdapterView<?> arg0) {
                    // Hiçbir şey seçilmediğinde
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Spinner'da seçilen değerin verilerini alıyor ve veritabanına kaydediyor
     */
    public void addServer(View v) {
        //database class'ını çağırıyoruz
        DBHandler dbHandler = new DBHandler(this, null, null, 1);


        // The hidden fields are also FormEditText in the layout, so the same cast applies.
        FormEditText app_nameIn = (FormEditText) findViewById(R.id.app_nameIn);
        FormEditText server_nameIn = (FormEditText) findViewById(R.id.hiddenServerName);
        FormEditText server_urlIn = (FormEditText) findViewById(R.id.hiddenServerUrl);
        FormEditText server_usernameIn = (FormEditText) findViewById(R.id.server_usernameIn);
        FormEditText server_passwordIn = (FormEditText) findViewById(R.id.server_passwordIn);
        FormEditText barcode_readerIn = (FormEditText) findViewById(R.id.barcode_reader);


        //formu editlere göre değiştiriyoruz ! verileri işlenebilir hale getiriyoruz.
        String app_name = app_nameIn.getText().toString();
        String server_name = server_nameIn.getText().toString();
        String server_url = server_urlIn.getText().toString();
        String username = server_usernameIn.getText().toString();
        String password = server_passwordIn.getText().toString();

        //Sunucuyu kaydediyoruz. Sunucunun verisi ile ilişkilendirilmiş bir object oluşturuyoruz.

        if (validate()) {
            // Server name, URL and barcode reader come from the spinner selection. validate()
            // refuses an empty barcode_reader, which means no server was selected.
            Integer barcode_reader = Integer.parseInt(String.valueOf(barcode_readerIn.getText()));
            Server server = new Server(app_name, server_name, server_url, username, password, barcode_reader);

            //Sunucuyu veri tabanımıza kaydediyoruz.
            dbHandler.addServer(server);

            //Toast mesajı ile kullanıcıya servisin başarılı bir şekilde eklendiğini gösteriyoruz.
            Toast.makeText(this, getString(R.string.service_add_success), Toast.LENGTH_SHORT).show();

            // Returns to the previous screen. HomeActivity reloads its spinner in onResume.
            finish(); //Activity'i bitiriyoruz.

        } else {
            Toast.makeText(this, getString(R.string.fill_all), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks app_nameIn, and barcode_reader, which stays empty when no server was selected.
     */
    private boolean validate() {
        FormEditText app_nameIn = (FormEditText) findViewById(R.id.app_nameIn);
        FormEditText barcode_readerIn = (FormEditText) findViewById(R.id.barcode_reader);
        FormEditText[] allFields = { app_nameIn, barcode_readerIn};
        boolean allValid = true;
        for (FormEditText field: allFields) {
            // testValidity is called first, so every field shows its own error even after one has
            // already failed.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }


}
