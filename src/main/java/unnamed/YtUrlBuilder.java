/*
 * Builds the config request URL from cached app details and the device country. buildUrl fills a
 * nine-slot format string with a pid derived from the package name, the URL-encoded app label, the
 * package name, the version code, a fixed flag, the lowercase country code, fixed SDK and type
 * strings, and the current time in milliseconds. It also holds the enabled flag that config
 * handling sets and YtManager reads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Locale;

public final class YtUrlBuilder {

    /**
     * Caches filled lazily on first use; an empty value means the cache is not loaded yet.
     */
    private static String appName = "";
    private static String packageName = "";
    /**
     * Starts enabled; only Y, in either case, counts as enabled.
     */
    private static String enabled = "Y";
    private static String urlTemplate = "http://config.example/ydownloaderjar/%s.cfg?app=%s&pkg=%s&v=%s&pid=%s&c=%s&sdk=%s&type=%s&t=%s";

    /**
     * Returns the label encoded as UTF-8 form data, so My App becomes My+App; if encoding throws,
     * the raw label is returned.
     */
    public static String getAppName(Activity a)
    {
            if (AdSdkHelper.isEmpty(appName))
            {
                    appName = a.getApplicationInfo().loadLabel(a.getPackageManager()).toString();
            }

            try
            {
                    return URLEncoder.encode(appName, "utf-8");
            }
            catch (Exception e)
            {
            }
            return appName;
    }

    public static void setEnabled(String enableValue)
    {
            enabled = enableValue;
    }

    public static boolean isEnabled()
    {
            return "Y".equalsIgnoreCase(enabled);
    }

    /**
     * Any lookup failure yields 0, so the URL still builds.
     */
    private static int getVersionCode(Activity a)
    {
            final PackageManager pm = a.getPackageManager();
            try
            {
                    PackageInfo packageInfo = pm.getPackageInfo(a.getPackageName(), 0);
                    return packageInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                    return 0;
            }
            catch (Exception e)
            {
                    return 0;
            }
    }

    public static String getPackageName(Activity a)
    {
            if (AdSdkHelper.isEmpty(packageName))
                    packageName = a.getPackageName();
            return packageName;
    }

    /**
     * Prefers the SIM country, then the network country on non-CDMA phones, then the locale
     * country on CDMA phones. SIM and network values must be two letters, and any other case or
     * failure gives an empty string.
     */
    private static String getCountryCode(Activity a)
    {
            try
            {
                    TelephonyManager manager = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
                    String simCountry = manager.getSimCountryIso();
                    if (simCountry != null && simCountry.length() == 2)
                            return simCountry.toLowerCase(Locale.US);
                    else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
                    {
                            String networkCountry = manager.getNetworkCountryIso();
                            if (networkCountry != null && networkCountry.length() == 2)
                                    return networkCountry.toLowerCase(Locale.US);
                    }
                    else
                    {
                            return a.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
                    }
            }
            catch (Exception e)
            {
            }
            return "";
    }

    public static String buildUrl(Activity activity)
    {
            // For package com.foo.bar the pid becomes 2_3_com_foo_bar, since replace also turns
            // the dot in the prefix into an underscore.
            String pid = "2.3_" + getPackageName(activity);
            pid = pid.replace(".", "_");
            // Arguments follow the template's slot order, so reordering either one changes which
            // value lands in each query parameter.
            return String.format(urlTemplate, pid, getAppName(activity), 
                            getPackageName(activity), getVersionCode(activity) + "", "N",
                            getCountryCode(activity),
                                    "mobilecore", "youtube", System.currentTimeMillis() + "");
    }
}
