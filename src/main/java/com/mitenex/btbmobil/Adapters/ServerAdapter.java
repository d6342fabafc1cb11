/*
 * Feeds a list of Server records into an Android list view, one row per server showing its app
 * name. getView reuses or inflates a row layout and rebinds three click targets to the row's
 * server id. The name and the edit button both open ServerDetailsActivity. The remove button asks
 * for confirmation before opening RemoveServerActivity. Each screen receives the id as a string
 * extra under the key "id". The adapter only reads the list it is given and never adds, removes or
 * reorders entries itself.
 */
package com.mitenex.btbmobil.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitenex.btbmobil.Activities.RemoveServerActivity;
import com.mitenex.btbmobil.Activities.ServerDetailsActivity;
import com.mitenex.btbmobil.Modals.Server;
import com.mitenex.btbmobil.R;

import java.util.ArrayList;
import java.util.List;

public class ServerAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, build the confirmation dialog and start activities, so it must stay
     * valid while rows are shown.
     */
    Context context;
    ArrayList<Server> serverList;

    public ServerAdapter(Context context, List<Server> serverList) {
        super();
        this.context = context;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.serverList = (ArrayList<Server>) serverList;
    }

    @Override
    public int getCount() {
        return serverList.size();
    }

    @Override
    public Object getItem(int position) {
        return serverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the server's database id, not its position, so position 0 can report id 7,
        // for example.
        Server serverListItems = serverList.get(position);
        return serverListItems.getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Server serverListItems = serverList.get(position);
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the row root's layout parameters; a new view is
            // made only when there is no recycled row to reuse.
            convertView = mInflater.inflate(R.layout.server_list_row, null);
        }

        // Listeners are bound on every call so recycled rows point at the current server
        final int serverId = (int) getItemId(position);

        // Casting back to int never loses digits, because Server keeps the id as an int.
        TextView server_name = (TextView) convertView.findViewById(R.id.server_name);
        ImageButton removeButton = (ImageButton) convertView.findViewById(R.id.removeButton);
        ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editButton);

        server_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.refreshDrawableState();
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an
                // Activity, such as an application context.
                Intent intent = new Intent(context,ServerDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id",String.valueOf(serverId));
                context.startActivity(intent);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.refreshDrawableState();
                Intent intent = new Intent(context,ServerDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id",String.valueOf(serverId));
                context.startActivity(intent);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed unless the user taps Yes; the dialog itself changes no data.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.confirm_remove));
                builder.setMessage(context.getResources().getString(R.string.are_you_sure));

                builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context,RemoveServerActivity.class);
                        intent.putExtra("id",String.valueOf(serverId));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Set on every call, so a recycled row never keeps the previous server's name.
        server_name.setText(serverListItems.getAppName());

        return convertView;
    }
}
