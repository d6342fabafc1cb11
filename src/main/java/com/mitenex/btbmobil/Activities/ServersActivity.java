/*
 * Lists every stored server and opens either the add screen or the details screen. The list is
 * rebuilt from DBHandler.getAllServers in onCreate and again in every onResume, so rows that were
 * added, edited or removed on those screens show up when the user comes back.
 */
package com.mitenex.btbmobil.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mitenex.btbmobil.Adapters.ServerAdapter;
import com.mitenex.btbmobil.Database.DBHandler;
import com.mitenex.btbmobil.Modals.Server;
import com.mitenex.btbmobil.R;

import java.util.List;

public class ServersActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);

        loadServerList();

        ImageButton settingsButton = (ImageButton)findViewById(R.id.settingsButton);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        loadServerList();
    }

    /**
     * Takes a View so it can serve as a click handler, and starts AddServerActivity.
     */
    public void addServer(View v) {
        Intent i = new Intent(this, AddServerActivity.class);
        startActivity(i);
    }

    private void loadServerList(){
        DBHandler dbHandler = new DBHandler(this,null,null,1);

        ListView list = (ListView) findViewById(R.id.scrollViewRecords);

        List<Server> servers = dbHandler.getAllServers();

        ServerAdapter serverAdapter = new ServerAdapter(this, servers);
        list.setAdapter(serverAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                // The id comes from ServerAdapter.getItemId and is narrowed to int. It is sent as
                // a String extra because ServerDetailsActivity reads "id" with getStringExtra.
                int serverId = (int) parent.getAdapter().getItemId(pos);

                Intent i = new Intent(getApplicationContext(), ServerDetailsActivity.class);

                i.putExtra("id", String.valueOf(serverId));

                startActivity(i);
            }
        });
    }

}
