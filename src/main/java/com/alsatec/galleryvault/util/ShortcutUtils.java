/*
 * Finds the home launcher's settings content provider and builds the Uris and intents used for
 * launcher shortcuts. getLauncherFavoritesUri tries three sources in order. First comes a provider
 * guarded by the standard launcher READ_SETTINGS permission whose authority contains
 * .launcher.settings. Next comes a provider guarded by the default home app's own READ_SETTINGS
 * permission. Last comes a stock authority chosen by API level. installShortcut works separately,
 * broadcasting the INSTALL_SHORTCUT action for a launcher to handle.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import common.util.log.Logger;

import java.util.List;

public class ShortcutUtils {

    public static String getLauncherSettingsAuthority(Context context) {
        return findLauncherSettingsAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * 获取默认桌面的包名
     */
    public static String getHomePackageName(Context context) {
        // An empty result means there is no single home app. Either nothing resolves, or the
        // system resolver (package "android") answers because no default is set.
        String name = "";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo
                != null) {
            if (resolveInfo.activityInfo.packageName.equals("android")) {
                return name;
            } else {
                return resolveInfo.activityInfo.packageName;
            }
        }
        return name;
    }

    /**
     * 找到对应权限的 authority。
     */
    public static String findLauncherSettingsAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            // Every installed package's providers are scanned, and the first match in the order
            // the package manager returns wins.
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {
                    // Both the permission and the .launcher.settings part of the authority must
                    // match, so other providers that share the permission are skipped.
                    if ((permission.equals(provider.readPermission) || permission.equals(provider.writePermission))
                            && !TextUtils.isEmpty(provider.authority) && provider.authority.contains(".launcher.settings")) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 找到对应权限的 authority。
     */
    public static String findAuthorityByPermission(Context context, String permission) {

        Logger.debug("getAuthorityFromPermission: permission = " + permission);
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {
                    // Unlike findLauncherSettingsAuthority, this accepts any authority whose
                    // provider matches the permission.
                    if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        return provider.authority;
                    } else if (permission.equals("com.steroid.launcher.permission.READ_SETTINGS")
                            && ("com.android.launcher3.around.permission.READ_SETTINGS".equals(provider.authority)
                            || "com.android.launcher3.around.permission.WRITE_SETTINGS".equals(provider.writePermission))) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Intent createCategoryIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the intent to this app's own components that accept the DEFAULT
        // category.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Uri getLauncherFavoritesUri(Context context) {
        StringBuilder sb = new StringBuilder();
        String authority = getLauncherSettingsAuthority(context);
        // For example, home package com.example.home gives the permission
        // com.example.home.permission.READ_SETTINGS.
        if (TextUtils.isEmpty(authority))
            authority = ShortcutUtils.findAuthorityByPermission(context, ShortcutUtils.getHomePackageName(context) + ".permission.READ_SETTINGS");

        Logger.debug("getUriFromLauncher: " + authority);
        sb.append("content://");
        if (TextUtils.isEmpty(authority)) {
            // When no authority is found, the stock launcher authority for the running API level
            // is assumed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                sb.append("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sb.append("com.android.launcher2.settings");
            } else {
                sb.append("com.android.launcher3.settings");
            }
        } else {
            sb.append(authority);
        }
        sb.append("/favorites?notify=true");
        return Uri.parse(sb.toString());
    }

    public static void installShortcut(Context context, String name, int resId, Intent shortCutIntent) {
        Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The duplicate extra set to false asks the launcher not to add a second copy of the
        // shortcut.
        addShortCutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, resId);
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 快捷方式的动作
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
        // sendBroadcast returns no result, so the caller cannot tell whether a launcher added the
        // shortcut.
        context.sendBroadcast(addShortCutIntent);
    }
}
