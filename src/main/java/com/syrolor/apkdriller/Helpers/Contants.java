/*
 * String constants: preference keys for the last package action and its package name, plus the
 * values stored under the action key.
 */
package com.syrolor.apkdriller.Helpers;

public class Contants {
    public static  final  String ERROR_TAG = "error";
    public static  final String APP_ACTION = "app_action";
    public static  final String APP_PACKAGE ="app_package";
    public static  final String APP_INSTALLED = "app_installed";
    public static  final String APP_UNINSTALLED = "app_uninstalled";
}
