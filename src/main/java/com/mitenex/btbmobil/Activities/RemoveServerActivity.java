/*
 * Deletes the server whose id arrives in the "id" extra, clears the saved spinner choice, shows a
 * confirmation toast and closes, all inside onCreate without ever setting a layout.
 */
package com.mitenex.btbmobil.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.R;

public class RemoveServerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String id = i.getStringExtra("id");

        DBHandler dbHandler = new DBHandler(this,null,null,1);

        dbHandler.removeServer(id);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so the "spinnerSelection" entry is already gone from
        // btbPrefs before the toast appears and finish() runs.
        editor.remove("spinnerSelection");
        editor.commit();

        Toast.makeText(this,getResources().getString(R.string.service_removed_success),Toast.LENGTH_SHORT).show();
        finish();
    }
}
