/*
 * Checks that the host app is set up for push ads, then starts or stops PushService. checkAll
 * verifies the library's resource ids by reflection, then a fixed list of permissions, then the
 * manifest's service and receiver entries, throwing on the first failure. enablePush and test run
 * it before sending an Intent to PushService, so a misconfigured app fails before the service
 * starts. enablePush stores the key and targeting through AdUtils first, and disablePush clears
 * the key and stops the service without any checks.
 */
package com.pririria.adlocus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.pririria.adlocus.util.AdUtils;
import com.pririria.adlocus.push.PushService;

import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * 推薦 Push Notification 廣告管理類別。
 */
public class PushAd {

    /**
     * Throws IllegalStateException unless the package declares a service whose name equals claz
     * exactly; a null or blank claz skips the check, and the set only ever holds claz, so it acts
     * as a found flag.
     */
    private static void checkServiceRegistered(Context context, String claz) {
        // check service
        if (null != claz && !"".equals(claz.trim())) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo;

            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Could not get receivers for package " + packageName);
            }

            ServiceInfo[] services = packageInfo.services;
            // A package that declares no services at all fails here, before any name is compared.
            if (null == services || services.length == 0)
                throw new IllegalStateException("No service for package " + packageName);

            HashSet<String> names = new HashSet<String>();
            for (ServiceInfo service : services) {
                if (claz.equals(service.name)) names.add(service.name);
            }

            if (names.isEmpty())
                throw new IllegalStateException(String.format("No %s added in AndroidManifest", claz));
        }
    }

    /**
     * A PERMISSION_DENIED result from checkPermission becomes an IllegalArgumentException naming
     * the permission; any other result passes.
     */
    private static void checkPermissionGranted(PackageManager packageManager, String packageName, String permission) {
        if (packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED)
            throw new IllegalArgumentException("no permission " + permission);
    }

    /**
     * Works like checkServiceRegistered but searches the declared receivers, matching the fully
     * qualified class name exactly.
     */
    private static void checkReceiverRegistered(Context context, String claz) {
        // check receiver
        if (null != claz && !"".equals(claz.trim())) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo;

            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Could not get receivers for package " + packageName);
            }

            ActivityInfo[] receivers = packageInfo.receivers;
            if (null == receivers || receivers.length == 0)
                throw new IllegalStateException("No receiver for package " + packageName);

            HashSet<String> actions = new HashSet<String>();
            for (ActivityInfo receiver : receivers) {
                if (claz.equals(receiver.name)) actions.add(receiver.name);
            }

            if (actions.isEmpty())
                throw new IllegalStateException(String.format("No %s added in AndroidManifest", claz));
        }
    }

    /**
     * Checks run in this order: context, library resources, permissions, manifest entries, so the
     * first problem found is the one thrown.
     */
    public static void checkAll(Context context) {
        AdUtils.checkContext(context);

        // check resource id in lib
        try {
            // Each lookup reads a static field of the library's generated R classes; a missing
            // class or field, or a failed read, becomes the single IllegalArgumentException below.
            Class<?> drawableClass = Class.forName("com.pririria.adlocus.AdLocusLib.R$drawable");
            Field drawableIconField = drawableClass.getField("al_icon");

            Class<?> layoutClass = Class.forName("com.pririria.adlocus.AdLocusLib.R$layout");
            Field layoutPromeField = layoutClass.getField("prome_layout");

            Class<?> idClass = Class.forName("com.pririria.adlocus.AdLocusLib.R$id");
            Field idPromeImageField = idClass.getField("ProMe_NotificationImage");
            Field idPromeClickIconField = idClass.getField("ProMe_NotificationClickIcon");
            Field idPromeLogoField = idClass.getField("ProMe_NotificationLogo");
            Field idPromeIconField = idClass.getField("ProMe_NotificationIcon");
            Field idPromeTextField = idClass.getField("ProMe_NotificationText");

            // getInt(null) reads each static id, so a field that is inaccessible or not an int
            // also fails the check.
            drawableIconField.getInt(null);
            layoutPromeField.getInt(null);

            idPromeImageField.getInt(null);
            idPromeClickIconField.getInt(null);
            idPromeLogoField.getInt(null);
            idPromeIconField.getInt(null);
            idPromeTextField.getInt(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("Lookup id for resource in AdLocusLib failed");
        }


        // check permission
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Every permission listed must be granted, and the loop stops at the first denied one.
        String[] mustGivenPermissions = {
                "android.permission.INTERNET",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.RECEIVE_BOOT_COMPLETED"};

        for (String permission : mustGivenPermissions)
            checkPermissionGranted(packageManager, packageName, permission);

        // check service and receiver
        checkManifest(context);
    }

    /**
     * 檢查 "AndroidManifest.xml" 中是否已註冊需要使用的 Receiver 與 Service。
     * 通常會在 {@link #enablePush} 方法時執行，但您也可以於開發階段時就執行此方法確認是否有錯誤；
     * 若有發生錯誤時，會拋出 {@link java.lang.IllegalStateException}。
     * @param   context     Android Context
     */
    public static void checkManifest(Context context) {
        // check service
        checkServiceRegistered(context, "com.pririria.adlocus.push.PushService");

        // check receiver
        checkReceiverRegistered(context, "com.pririria.adlocus.push.PushReceive");
    }

    /**
     * 啟動 Push Notification 的廣告服務。
     * @param   context     Android Context
     * @param   key         該 APP 的 Key
     */
    public static void enablePush(Context context, String key) {
        // Delegates with null targeting, which is passed on unchanged to AdUtils.setTargeting.
        enablePush(context, key, null);
    }

    /**
     * 送出測試用的 Push Notification 廣告。
     * @param   context     Android Context
     */
    public static void test(Context context) {
        // Runs the full check before sending PushService the test action.
        checkAll(context);
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("com.adlocus.push.action.TEST_PUSH");
        context.startService(intent);
    }

    /**
     * 啟動 Push Notification 的廣告服務。
     * @param   context     Android Context
     * @param   key         該 APP 的 Key
     * @param   targeting   廣告受眾的參數設定
     */
    public static void enablePush(Context context, String key, AdLocusTargeting targeting) {
        // The key and targeting are stored only after checkAll passes, and then the service is
        // started with a plain Intent.
        checkAll(context);
        AdUtils.setKey(context, key);
        AdUtils.setTargeting(context, targeting);
        context.startService(new Intent(context, PushService.class));
    }

    /**
     * 清除 Key 並停止正在運作的廣告服務。
     * @param context Android Context
     */
    public static void disablePush(Context context) {
        // Storing a null key clears it; no checks run here, so this works on an unconfigured app
        // as well.
        AdUtils.setKey(context, null);
        context.stopService(new Intent(context, PushService.class));
    }

}
