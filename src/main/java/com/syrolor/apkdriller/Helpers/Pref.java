/*
 * Wraps a private SharedPreferences file holding the last package action and the package it
 * concerns; both getters return an empty string when nothing is stored.
 */
package com.syrolor.apkdriller.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrolor.apkdriller.R;

public class Pref {

    private Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public Pref(Context context) {
        this.context = context;
        // The file name is the numeric resource id of app_name turned into text, not the app's
        // name itself.
        sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getAppAction() {
        return sharedPreferences.getString(Contants.APP_ACTION, "");
    }

    public void setAppAction(String action) {
        editor.putString(Contants.APP_ACTION, action);
        editor.apply();
    }

    public String getAppPackage() {
        return sharedPreferences.getString(Contants.APP_PACKAGE, "");
    }

    public void setAppPackage(String package_name) {
        editor.putString(Contants.APP_PACKAGE,package_name);
        editor.apply();
    }

}
