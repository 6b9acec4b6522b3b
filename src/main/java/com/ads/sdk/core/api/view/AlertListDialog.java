/*
 * show builds a fresh list view and dialog on each call and keeps them in fields, so the other two
 * methods act on the latest dialog shown.
 */
package com.ads.sdk.core.api.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog that lists strings; a click on a line goes to the listener.
 */
public class AlertListDialog {
    private Dialog dialog;
    private ListView listView;

    public void show(Activity activity, List<String> list) {
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, list));
        dialog = new Dialog(activity);
        dialog.setContentView(listView);
        dialog.show();
    }

    /**
     * The list view only exists after show, so the listener has to be set again after each show. A
     * call before the first show throws a NullPointerException.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
