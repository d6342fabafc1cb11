/*
 * Shows one stored server for editing and saves the changes back. onCreate first fills a spinner
 * from a JSON list in app storage; picking an entry copies its RAPORAD, RAPORADRES and
 * BARCODEREADER values into the name, URL and barcode fields. It then loads the servers row named
 * by the "id" extra into all the fields and selects the spinner entry that matches the stored
 * name. The spinner must have its adapter before the row is loaded, or SelectSpinnerItemByValue
 * has nothing to search. updateServer reads the fields back and writes them through DBHandler once
 * validate passes.
 */
package com.mitenex.btbmobil.Activities;

import android.content.Intent;
import android.database.Cursor;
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

public class ServerDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_server);
        Intent i = getIntent();
        String id = i.getStringExtra("id");

        File ServersFile = new File(getFilesDir(), getString(R.string.api_path_name) + "/" + getString(R.string.api_file_name));

        // Relaxes the main thread's StrictMode policy so that the file read and the database query
        // below, both run on the UI thread, raise no StrictMode penalties.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        final Spinner spin = (Spinner)findViewById(R.id.spinner);

        try {
            FileInputStream stream = new FileInputStream(ServersFile);
            String jsonStr = "";
            try {
                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset;
                // the decoded String exists before the finally block closes the stream.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } finally {
                stream.close();
            }
            JSONArray data = new JSONArray(jsonStr);
            final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

            for (int idx =0; idx < data.length(); idx++) {
                JSONObject c = data.getJSONObject(idx);

                HashMap<String, String> map = new HashMap<String, String>();

                // getString throws JSONException when an object lacks one of these keys, which
                // jumps to the catch below and leaves the spinner with no adapter.
                map.put("RAPORAD", c.getString("RAPORAD"));
                map.put("RAPORADRES", c.getString("RAPORADRES"));
                map.put("BARCODEREADER", c.getString("BARCODEREADER"));
                MyArrList.add(map);
            }
            SimpleAdapter sAdap;
            // Each spinner row shows only RAPORAD; the other two values stay in the map for the
            // selection listener.
            sAdap = new SimpleAdapter(this, MyArrList, R.layout.servers_spinner_item,
                    new String[] {"RAPORAD"}, new int[] {R.id.ColName});
            sAdap.setDropDownViewResource(R.layout.servers_spinner_dropdown_item);
            spin.setAdapter(sAdap);
            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int position, long id) {
                    String sRAPORAD = MyArrList.get(position).get("RAPORAD");
                    String sRAPORADRES = MyArrList.get(position).get("RAPORADRES");
                    String sBARCODEREADER = MyArrList.get(position).get("BARCODEREADER");

                    EditText hiddenServerName = (EditText) findViewById(R.id.hiddenServerName);
                    EditText hiddenServerUrl = (EditText) findViewById(R.id.hiddenServerUrl);
                    EditText barcode_reader = (EditText) findViewById(R.id.barcode_reader);

                    hiddenServerName.setText(sRAPORAD);
                    hiddenServerUrl.setText(sRAPORADRES);
                    barcode_reader.setText(sBARCODEREADER);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            // A missing file or malformed JSON only prints the stack trace; the stored row is
            // still loaded below, and the spinner stays empty.
            e.printStackTrace();
        }

        SQLiteDatabase database = new DBHandler(this,null,null,1).getReadableDatabase();

        String selectQuery = "SELECT * FROM servers WHERE _id = ?";
        // String.valueOf turns a missing extra into the text "null", so the query still runs with
        // that text as its argument.
        Cursor cursor = database.rawQuery(selectQuery, new String[] {String.valueOf(id)});

        if(cursor.moveToFirst()){
            do{
                EditText editAppName = (EditText)findViewById(R.id.app_nameIn);
                // Columns are read by position, 1 to 6, into app_nameIn, hiddenServerName,
                // hiddenServerUrl, server_usernameIn, server_passwordIn and barcode_reader in that
                // order, so this depends on the column order of the servers table.
                editAppName.setText(cursor.getString(1));

                EditText editServerName = (EditText)findViewById(R.id.hiddenServerName);
                editServerName.setText(cursor.getString(2));

                EditText editServerUrl = (EditText)findViewById(R.id.hiddenServerUrl);
                editServerUrl.setText(cursor.getString(3));

                EditText editUsername = (EditText)findViewById(R.id.server_usernameIn);
                editUsername.setText(cursor.getString(4));

                EditText editPassword = (EditText)findViewById(R.id.server_passwordIn);
                editPassword.setText(cursor.getString(5));

                EditText barcode_reader = (EditText)findViewById(R.id.barcode_reader);
                barcode_reader.setText(cursor.getString(6));

                // Selects the spinner entry whose RAPORAD equals the stored server name. Once the
                // spinner lays out, its listener reports the selected position and writes that
                // entry's JSON values over the name, URL and barcode fields just filled.
                SelectSpinnerItemByValue(spin,cursor.getString(2));

            }while(cursor.moveToNext());
        }
        cursor.close();
        database.close();

    }
    /**
     * Scans the entries in order and stops at the first one whose RAPORAD equals value; a null
     * value matches nothing. For example, with entries A, B, B and value B, position 1 is
     * selected. With no match, the selection is left unchanged.
     */
    public static void SelectSpinnerItemByValue(Spinner spnr, String value) {
        SimpleAdapter adapter = (SimpleAdapter) spnr.getAdapter();
        // There is no adapter when the server list file is missing or not valid JSON.
        if (adapter == null) return;
        for (int position = 0; position < adapter.getCount(); position++) {
            String name = ((HashMap<String, String>) adapter.getItem(position)).get("RAPORAD");
            if(name.equals(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    public void updateServer(View v) {
        Intent i = getIntent();
        String id = i.getStringExtra("id");

        FormEditText app_nameIn = (FormEditText)findViewById(R.id.app_nameIn);
        FormEditText server_nameIn = (FormEditText)findViewById(R.id.hiddenServerName);
        FormEditText server_urlIn = (FormEditText)findViewById(R.id.hiddenServerUrl);
        FormEditText server_usernameIn = (FormEditText)findViewById(R.id.server_usernameIn);
        FormEditText server_passwordIn = (FormEditText)findViewById(R.id.server_passwordIn);
        FormEditText barcode_readerIn = (FormEditText)findViewById(R.id.barcode_reader);

        String app_name = app_nameIn.getText().toString();
        String server_name = server_nameIn.getText().toString();
        String server_url = server_urlIn.getText().toString();
        String username = server_usernameIn.getText().toString();
        String password = server_passwordIn.getText().toString();
        // Integer.parseInt throws NumberFormatException when the barcode field is empty or not
        // numeric, and this parse runs before validate().
        Integer barcode_reader = Integer.parseInt(String.valueOf(barcode_readerIn.getText()));

        // The row is updated and the screen closed only when validation passes; otherwise a toast
        // asks the user to fill every field and the form stays open.
        if(validate()){
            DBHandler dbHandler = new DBHandler(this, null, null, 1);

            Server server = new Server(app_name, server_name, server_url, username, password, barcode_reader);

            dbHandler.updateServer(id,server);

            Toast.makeText(this,getString(R.string.service_update_success),Toast.LENGTH_SHORT).show();
            finish();
        } else{
            Toast.makeText(this,getString(R.string.fill_all),Toast.LENGTH_SHORT).show();
        }

    }
    private boolean validate() {
        FormEditText app_nameIn = (FormEditText)findViewById(R.id.app_nameIn);
        // Only app_nameIn is in allFields, so no other field is checked here.
        FormEditText[] allFields = {app_nameIn};
        boolean allValid = true;

        for (FormEditText field: allFields) {
            // testValidity is called before the &&, so every field is still tested and shows its
            // own error after an earlier one has failed.
            allValid = field.testValidity() && allValid;

        }
        return allValid;

    }
}
