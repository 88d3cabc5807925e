/*
 * Shows a list of installed packages and offers actions for each app. onBindViewHolder reads the
 * icon, label, version, APK size and install and update times from each PackageInfo and passes
 * them to the ViewHolder. The ViewHolder stores the package name and attaches a bottom-sheet menu
 * to the row's more-options icon. A tap on a menu entry is routed by its item id to launch, share,
 * save, uninstall or open a store or settings page. Saving and sharing copy the APK from its
 * install path into a folder on external storage, and several actions first ask the host activity,
 * chosen by the main_activity flag, to show an interstitial ad.
 */
package com.syrolor.apkdriller.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrolor.apkdriller.Helpers.Contants;
import com.syrolor.apkdriller.Helpers.Fonts;
import com.syrolor.apkdriller.Helpers.RecyclerViewAnimator;
import com.syrolor.apkdriller.MainActivity;
import com.syrolor.apkdriller.R;
import com.syrolor.apkdriller.SearchActivity;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.ViewHolder> {

    /**
     * The rows shown, in display order; updateList swaps this reference, and positions from the
     * ViewHolder index into whichever list is current.
     */
    private List<PackageInfo> packageInfoList;
    /**
     * Held as an Activity rather than a plain Context because it is needed for runtime permission
     * requests, findViewById in snackbar and the cast in showInterstitialAd.
     */
    private Activity context;
    private PackageManager packageManager;
    private Fonts fonts;
    private RecyclerViewAnimator mAnimator;
    /**
     * Results of the storage permission request go to the host activity's permission callback; the
     * adapter itself never sees them or retries the action.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * When true the context must be a MainActivity, otherwise a SearchActivity, or the cast in
     * showInterstitialAd throws ClassCastException.
     */
    private boolean main_activity = false;

    public AppsListAdapter(List<PackageInfo> packageInfoList,
                           Activity context,
                           PackageManager packageManager,
                           RecyclerView recyclerView,
                           boolean main_activity) {

        this.packageInfoList = packageInfoList;
        this.context = context;
        this.packageManager = packageManager;
        // One Fonts and one animator per adapter, shared by all rows; the animator is tied to the
        // RecyclerView passed in.
        this.fonts = new Fonts(this.context);
        this.mAnimator = new RecyclerViewAnimator(recyclerView);
        this.main_activity = main_activity;
    }

    @NonNull
    @Override
    public AppsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent for correct layout params but not attached, because
        // RecyclerView attaches item views itself.
        View v = LayoutInflater.from(this.context).inflate(R.layout.app_item_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        mAnimator.onCreateViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull AppsListAdapter.ViewHolder holder, int position) {

        // Everything shown in a row is read fresh from PackageManager and the APK file on each
        // bind, so recycled holders never keep stale data.
        PackageInfo packageInfo = this.packageInfoList.get(position);
        ApplicationInfo ai = packageInfo.applicationInfo;
        Drawable appLogo = this.packageManager.getApplicationIcon(ai);
        String appName = this.packageManager.getApplicationLabel(ai).toString();
        String appPackage = packageInfo.packageName;
        String appVersion = packageInfo.versionName;
        // publicSourceDir is the path of the installed APK, so its length is the size shown.
        File file  = new File(ai.publicSourceDir);
        // The APK file length in bytes; setDetails divides by 1024 twice to get MB.
        double appSizeBytes = file.length();
        // Pattern gives two-digit day, two-digit month and four-digit year separated by slashes,
        // using the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        String firstInstallTime = "Installed : " + formatter.format(packageInfo.firstInstallTime);
        String lastUpdateTime = "Last Updated : " + formatter.format(packageInfo.lastUpdateTime);

        holder.setImage(appLogo);
        // setDetails must run before setMoreOptions' listener is used, since the menu reads the
        // pkg field that setDetails stores.
        holder.setDetails(appName, appPackage, appSizeBytes, appVersion);
        holder.setMoreOptions(firstInstallTime, lastUpdateTime);
        mAnimator.onBindViewHolder(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        return this.packageInfoList.size();
    }

    /**
     * Inner (non-static) class, so it reaches the adapter's list, context, package manager and
     * helper methods directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView app_logo, more_options;
        private TextView app_name, app_package, app_version, app_size;
        /**
         * Package name of the row currently bound; menu actions 3, 4, 7 and 8 use it, while 0, 1
         * and 2 look the package up again by adapter position.
         */
        private String pkg;

        public ViewHolder(final View itemView) {
            super(itemView);

            this.view = itemView;
            this.app_logo = this.view.findViewById(R.id.app_logo);
            this.app_name = this.view.findViewById(R.id.app_name);
            this.app_package = this.view.findViewById(R.id.app_package);
            this.app_version = this.view.findViewById(R.id.app_version);
            this.app_size = this.view.findViewById(R.id.app_size);
            this.more_options = this.view.findViewById(R.id.more_options);
        }

        /**
         * Example: 524288 bytes gives 0.5 MB, shown as "0.500 MB" because
         * sizes under 1 MB get three decimals; 3145728 bytes gives "3.00 MB".
         */
        public void setDetails(String name, String packageName, double bytes, String version) {

            this.pkg = packageName;
            // Float literals widen to double here; e.g. 1572864 bytes / 1024 / 1024 = 1.5, which
            // takes the two-decimal pattern and shows "1.50 MB".
            double mb = ( bytes / 1024.00f ) / 1024.00f;
            DecimalFormat decimalFormat = mb < 1 ? new DecimalFormat("#0.000") : new DecimalFormat("#0.00");
            app_name.setTypeface(fonts.oswald_medium());
            app_package.setTypeface(fonts.robotoCondensedRegular());
            app_size.setTypeface(fonts.robotoCondensedRegular());
            app_version.setTypeface(fonts.robotoCondensedRegular());
            app_name.setText(name);
            app_package.setText(packageName);
            app_size.setText("Size : " + decimalFormat.format(mb) + " MB");
            app_version.setText("Version : " + version);
        }

        public void setImage(Drawable logo) {
            this.app_logo.setImageDrawable(logo);
        }

        public void setMoreOptions(final String firstInstallTime, final String lastUpdateTime) {
            // The listener is replaced on every bind, and the menu is built only when tapped, so
            // it reflects the package's state at that moment.
            this.more_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BottomSheetBuilder builder = new BottomSheetBuilder(context);
                    builder.setMode(BottomSheetBuilder.MODE_LIST);
                    builder.expandOnStart(true);
                    // Item ids given to addItem below are the same numbers the clickListener
                    // switch dispatches on, so both must change together.
                    builder.setItemClickListener(clickListener);
                    builder.addItem(0, "Run App", R.drawable.ic_run);
                    builder.addItem(1, "Share App", R.drawable.ic_forward_arrow);
                    builder.addItem(2, "Save to Phone", R.drawable.ic_save);

                    // The uninstall entry is left out when the APK's flags carry FLAG_SYSTEM.
                    if (!isSystemPackage(packageInfoList.get(getAdapterPosition()))) {
                        builder.addItem(3, "Uninstall", R.drawable.ic_uninstall);
                    }

                    // Both Play Store entries appear only for packages that have a launcher
                    // activity.
                    if(hasLaunchIntent(pkg)) {
                        builder.addItem(4, "Share Play Store url", R.drawable.ic_share);
                    }

                    builder.addDividerItem();
                    builder.addItem(5, firstInstallTime, R.drawable.ic_download);
                    builder.addItem(6, lastUpdateTime, R.drawable.ic_update);
                    builder.addItem(7, "More Info", R.drawable.ic_info);

                    if(hasLaunchIntent(pkg)) {
                        builder.addDividerItem();
                        builder.addItem(8, "Show on Google Play", R.drawable.ic_playstore);
                    }

                    builder.setIconTintColor(R.color.colorMoreOptionsTint);
                    builder.createDialog().show();

                }
            });

        }

        private BottomSheetItemClickListener clickListener = new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                // Cases 5 and 6 are the install and update date rows; tapping them only triggers
                // the ad.
                switch (item.getItemId()) {
                    case 0:
                        openApp(packageInfoList.get(getAdapterPosition()).packageName);
                        break;

                    case 1:
                        // Runtime permissions exist from API 23; below it the manifest grant is
                        // enough. When not yet granted the request is shown and the action stops,
                        // so the user has to tap the entry again after granting.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!checkStoragePermission()) {
                                requestStoragePermission();
                                break;
                            }
                        }
                        shareApp();
                        break;

                    case 2:
                        showInterstitialAd();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!checkStoragePermission()) {
                                requestStoragePermission();
                                break;
                            }
                        }
                        saveApp();
                        break;

                    case 3:
                        showInterstitialAd();
                        uninstallApp(pkg);
                        break;

                    case 4:
                        shareGooglePlayUrl(pkg);
                        break;

                    case 5:
                        showInterstitialAd();
                        break;

                    case 6:
                        showInterstitialAd();
                        break;

                    case 7:
                        showInterstitialAd();
                        showMoreInfo(pkg);
                        break;

                    case 8:
                        showInterstitialAd();
                        showOnGooglePlay(pkg);
                        break;
                }
            }
        };

        private void openApp(String pkg) {
            try {
                // getLaunchIntentForPackage returns null for packages without a launcher activity;
                // startActivity then throws, which lands in the catch and shows the toast.
                Intent intent = packageManager.getLaunchIntentForPackage(pkg);
                context.startActivity(intent);
            } catch (Exception e) {
                toast("Sorry, you can't open this app");
            }

        }

        private void shareApp() {
            try {

                // Same path copyFileOrDirectory writes to, external storage root plus "APK
                // Driller/<label>.apk", so an earlier save is reused instead of copied again.
                File apk = new File(Environment.getExternalStorageDirectory(), "APK Driller/" + app_name.getText().toString() + ".apk");

                if(apk.exists()) {
                    shareFile(apk);
                } else {

                    // Exceptions thrown by the copy skip shareFile and go to the catch below.
                    copyFileOrDirectory(
                            packageInfoList.get(getAdapterPosition()).applicationInfo.publicSourceDir,
                            app_name.getText().toString()
                    );

                    shareFile(apk);
                }

            } catch (Exception e) {
                Log.d(Contants.ERROR_TAG, e.toString());
                toast("Failed to save app to phone. Storage might be an issue");
            }
        }

        private void saveApp() {
            try {

                copyFileOrDirectory(
                        packageInfoList.get(getAdapterPosition()).applicationInfo .publicSourceDir,
                        app_name.getText().toString());
                snackbar(app_name.getText().toString() + " was saved to storage :)");

            } catch (Exception e) {
                toast("Failed to save app to phone. Storage might be an issue");
                Log.d(Contants.ERROR_TAG, e.toString());
            }
        }

        private void uninstallApp(String pkg) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The "package:" scheme URI tells the system uninstall screen which package to
                // remove.
                intent.setData(Uri.parse("package:" + pkg));
                // NEW_TASK starts the uninstall dialog in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                snackbar("Sorry, can't uninstall this app");
                Log.d(Contants.ERROR_TAG, e.toString());
            }

        }

        private void shareGooglePlayUrl(String pkg) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Public Play Store details page for the package id; the text is offered through a
            // chooser so the user picks the target app.
            String body = "https://play.google.com/store/apps/details?id=" + pkg;
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(intent, "Share using"));

        }

        private void showOnGooglePlay(String pkg) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }

        private void showMoreInfo(String pkg) {
            Intent intent = new Intent();
            // Opens the system App info screen; Uri.fromParts builds a "package:<name>" URI that
            // this action expects.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
            context.startActivity(intent);
        }

    }

    public void updateList(List<PackageInfo> list) {
        // The new list replaces the old one by reference, and notifyDataSetChanged redraws every
        // visible row.
        this.packageInfoList = list;
        notifyDataSetChanged();
    }

    private void showInterstitialAd() {
        // The flag is chosen by the caller at construction; the cast picks which activity's ad
        // method runs.
        if(this.main_activity) {
            ((MainActivity) this.context).showinterstitialAd();
        } else {
            ((SearchActivity) this.context).showInterstitialAd();
        }

    }

    private boolean isSystemPackage(PackageInfo info) {
        // Masking keeps only the system bit, so the result is true when that bit is set regardless
        // of the other flags.
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    private boolean hasLaunchIntent(String pkg) {
        // A null launch intent means no launcher entry, which setMoreOptions uses to hide the Play
        // Store items.
        return packageManager.getLaunchIntentForPackage(pkg) != null;
    }

    private void requestStoragePermission() {
        // WRITE_EXTERNAL_STORAGE is needed because the APK copy goes to the public external
        // storage root.
        ActivityCompat.requestPermissions(
                this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    private boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies into the "APK Driller" folder at the root of external storage as "<appName>.apk".
     * Exceptions from the copy are passed to the caller, which reports the failure.
     */
    private void copyFileOrDirectory(String srcDir, String appName) throws IOException {

        // The folder is created on demand; mkdirs creates missing parents too, and its result is
        // not checked, so a failure surfaces later as an IOException from copyFile.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "APK Driller");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String destinationDir = folder.getAbsolutePath();

        File src = new File(srcDir);
        File dest = new File(destinationDir, appName + ".apk");

        // For a directory source each entry is copied recursively, and every entry targets the
        // same "<appName>.apk" destination; an APK path is a file, so the else branch is the usual
        // path.
        if (src.isDirectory()) {

            String[] files = src.list();

            for (int i = 0; i < files.length; i++) {
                copyFileOrDirectory(new File(src, files[i]).getPath(), appName);

            }
        } else {
            copyFile(src, dest);
        }
    }

    private void shareFile(File file) {

        Uri apkURI = Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                context, context.getResources().getString(R.string.file_provider_authority), file)
                :
                Uri.fromFile(file);

        Intent downloadIntent = new Intent();
        downloadIntent.setAction(Intent.ACTION_SEND);
        // The APK MIME type lets receiving apps recognise the stream as an Android package.
        downloadIntent.setType("application/vnd.android.package-archive");
        downloadIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
        context.startActivity(downloadIntent);

    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        // The parent folder and an empty destination file are created first; opening the
        // FileOutputStream then truncates any existing file, so a repeated save overwrites the old
        // copy.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the source from offset 0 for its full size in one channel transfer.
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            // A failed copy leaves no file behind, so shareApp doesn't take it for an earlier save.
            destFile.delete();
            // The exception is rethrown after cleanup so saveApp and shareApp can show their
            // failure messages.
            throw e;
        } finally {
            // Each channel is closed only if it was opened, so a failure while opening the source
            // doesn't cause a NullPointerException here.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    private void toast(String str) {
        Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
    }

    private void snackbar(String message) {
        // Requires a view with id coordinator in the host activity's layout to anchor the
        // Snackbar.
        Snackbar.make(context.findViewById(R.id.coordinator), message, Snackbar.LENGTH_SHORT).show();
    }

}
