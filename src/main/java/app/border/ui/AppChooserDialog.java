/*
 * Shows a titled list dialog of activities taken from a list of ResolveInfo and reports the tapped
 * one to a listener as an AppEntry. show converts the raw items into AppEntry objects, with labels
 * loaded on the calling thread. It wraps them in an adapter whose rows load icons on background
 * threads, then maps the clicked position back into that same list. Because list rows are
 * recycled, each holder records the id of its latest icon thread, and an icon is applied only
 * while that id still matches.
 */
package app.border.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.color.store.AppEntry;
import app.editor.LayoutIds;
import app.editor.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class AppChooserDialog {

    private Activity hostActivity;
    /**
     * Expected to hold ResolveInfo objects; buildAppEntries casts every element and fails on
     * anything else.
     */
    private List items;
    private String title;
    private OnAppSelectedListener callback;

    public interface OnAppSelectedListener {
        void onAppSelected(AppEntry entry);
    }

    public class AppViewHolder {
        ImageView icon;
        TextView label;
        /**
         * Id of the thread most recently started for this row; it stays 0 until the first bind and
         * is compared against Thread.currentThread().getId() in the loader.
         */
        long loadingThreadId = 0L;
    }

    public class AppListAdapter extends ArrayAdapter {
        private List entries;

        public AppListAdapter(Context context, int i, List data) {
            super(context, i, data);
            entries = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A fresh row is inflated only when there is no view to recycle; otherwise the holder
            // saved in the view's tag is reused.
            if (convertView == null) {
                holder = new AppViewHolder();
                LayoutInflater inflater = AppChooserDialog.this.hostActivity.getLayoutInflater();
                convertView = inflater.inflate(LayoutIds.item_app_chooser, null);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.image_app_icon);
                holder.label = (TextView) convertView.findViewById(ViewIds.text_app_label);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            final AppEntry entry = (AppEntry) entries.get(position);
            final AppViewHolder holderRef = holder;
            holder.label.setText(entry.getLabel());
            // Cleared first so that a recycled row never shows the previous app's icon while the
            // new one loads.
            holder.icon.setImageDrawable(null);
            // the icon is only applied if the row was not recycled for another load in the meantime
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long id = Thread.currentThread().getId();
                    final Drawable icon = entry.getResolveInfo().loadIcon(hostActivity.getPackageManager());
                    // Checked once before posting and again on the UI thread, because getView can
                    // rebind this row to another entry between the two points; only the newest
                    // thread's icon is set.
                    if (holderRef.loadingThreadId == id) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holderRef.loadingThreadId == id) {
                                    holderRef.icon.setImageDrawable(icon);
                                }
                            }
                        });
                    }
                }
            });
            // The id is stored before start, so the new thread's own comparison already sees it. A
            // later rebind overwrites it and makes this thread's result be dropped.
            holder.loadingThreadId = loadThread.getId();
            loadThread.start();
            return convertView;
        }
    }

    public AppChooserDialog(Activity activity, List appItems, String dialogTitle, OnAppSelectedListener listener) {
        hostActivity = activity;
        items = appItems;
        title = dialogTitle;
        callback = listener;
    }

    /**
     * Returns an empty list when there are no items. Labels are loaded through
     * PackageManager on the calling thread.
     */
    private ArrayList buildAppEntries() {
        // An empty source list skips the loop and returns a new empty list, which gives an empty
        // dialog list.
        int count = items.size();
        if (count > 0) {
            ArrayList entries = new ArrayList();
            for (int i = 0; i < count; i++) {
                ResolveInfo resolveInfo = (ResolveInfo) items.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                // loadLabel goes through PackageManager once per item on this thread, so a long
                // list costs proportionally more before the dialog appears.
                String appName = resolveInfo.loadLabel(hostActivity.getPackageManager()).toString();
                AppEntry entry = new AppEntry(resolveInfo, packageName, className, appName);
                entries.add(entry);
            }
            return entries;
        }
        return new ArrayList();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(title);
        final ArrayList appEntries = buildAppEntries();
        // The layout id passed here only reaches the ArrayAdapter superclass; rows are inflated by
        // getView with the same layout.
        AppListAdapter adapter = new AppListAdapter(hostActivity, LayoutIds.item_app_chooser, appEntries);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback, a tap does nothing beyond the dialog's own handling.
                if (callback != null) {
                    // which indexes appEntries directly, because the adapter was built over this
                    // same list in the same order.
                    AppEntry selected = (AppEntry) appEntries.get(which);
                    callback.onAppSelected(selected);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
