/*
 * Shows a list of the device's launcher activities and saves the one the user taps as the selected
 * app. Once the stub inflates its layout, loadApps asks the package manager for every activity
 * that answers a MAIN/LAUNCHER intent and turns each into an AppDetail. AppsAdapter hands those
 * records to AppViewHolder rows, which show the label with the icon beside it. A tap writes the
 * row's package and class names to the shared DefaultSettingsStore, commits them and closes the
 * activity.
 */
package co.caldevo.library.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.caldevo.library.model.SmartWatchWearApplication;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.wear.library.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseAppActivity extends Activity {

    private WearableListView mListView;
    private DefaultSettingsStore mSettingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseapp_color_settings);

        // Fetched before the list exists, so every row's click handler can use it without a null
        // check.
        mSettingsStore = SmartWatchWearApplication.getInstance().getDefaultSettingsStore();

        WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // WatchViewStub inflates its round or square layout later, so the list view can only be
        // looked up inside this callback; calling findViewById right after setContentView would
        // find nothing.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mListView = findViewById(R.id.activity_color_settings_list);
                mListView.setAdapter(new AppsAdapter(ChooseAppActivity.this, loadApps()));
            }
        });
    }

    /**
     * Builds the list on the calling thread, which is the UI thread here, and queries with flags
     * 0. When no launcher activity is found the list is empty and the adapter reports zero rows.
     */
    private List<AppDetail> loadApps() {
        PackageManager manager = getPackageManager();
        List<AppDetail> apps = new ArrayList<>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            AppDetail app = new AppDetail();
            app.label = ri.loadLabel(manager);
            // The package and the activity class name together pick out one launcher entry,
            // because a single package can expose several.
            app.packageName = ri.activityInfo.packageName;
            app.className = ri.activityInfo.name;
            app.icon = ri.activityInfo.loadIcon(manager);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Plain record filled once by loadApps and then only read by the view holders.
     */
    private static class AppDetail {
        CharSequence label;
        String packageName;
        String className;
        Drawable icon;
    }

    private class AppsAdapter extends WearableListView.Adapter {

        private final List<AppDetail> mAppDetails;
        private final LayoutInflater mLayoutInflater;

        private AppsAdapter(Context context, List<AppDetail> appDetails) {
            mLayoutInflater = LayoutInflater.from(context);
            mAppDetails = appDetails;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(mLayoutInflater.inflate(R.layout.preference_chooseapp_color_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            // Each row is an AppViewHolder because onCreateViewHolder creates nothing else, so the
            // cast holds.
            appViewHolder.setData(mAppDetails.get(position));
        }

        @Override
        public int getItemCount() {
            return mAppDetails.size();
        }
    }

    private class AppViewHolder extends WearableListView.ViewHolder implements View.OnClickListener {

        private final TextView mTextView;
        private final int mIconSize;
        private AppDetail mAppDetail;

        public AppViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The pixel size is read once per holder and reused for every icon bound to it.
            mIconSize = itemView.getResources().getDimensionPixelSize(R.dimen.icon_size);
            mTextView = itemView.findViewById(android.R.id.text1);
        }

        /**
         * Keeps the record so onClick knows what was tapped. The bounds must be set first, because
         * setCompoundDrawables draws an icon at whatever bounds it already has.
         */
        public void setData(AppDetail appDetail) {
            mAppDetail = appDetail;
            mAppDetail.icon.setBounds(0,0,mIconSize, mIconSize);
            mTextView.setText(appDetail.label);
            mTextView.setCompoundDrawables(appDetail.icon, null, null, null);
        }

        @Override
        public void onClick(View v) {
            // Store then commit, then finish, so the choice is written before the screen closes.
            mSettingsStore.setSelectedApp(mAppDetail.packageName, mAppDetail.className);
            mSettingsStore.commit(null);
            finish();
        }
    }
}
