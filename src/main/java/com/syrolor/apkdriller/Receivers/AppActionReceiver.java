package com.syrolor.apkdriller.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrolor.apkdriller.Helpers.Contants;
import com.syrolor.apkdriller.Helpers.Pref;

/**
 * Keeps only the latest add or remove event; each event overwrites the stored action and package.
 */
public class AppActionReceiver extends BroadcastReceiver {
    private Pref pref;

    @Override
    public void onReceive(Context context, Intent intent) {
        pref = new Pref(context);
        if (intent != null) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data is a package URI, so "package:com.example.app" becomes
                // "com.example.app".
                String packageName = intent.getData().toString().replaceAll("package:", "");
                // The package is stored before the action: each setter applies on its own, so the
                // tabs' listeners must find the new package when the new action arrives.
                pref.setAppPackage(packageName);
                pref.setAppAction(Contants.APP_UNINSTALLED);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().toString().replaceAll("package:", "");
                pref.setAppPackage(packageName);
                pref.setAppAction(Contants.APP_INSTALLED);
            }
        }
    }
}
