/*
 * Builds human-readable, multi-line text about the device and the running app for log output.
 * DevInfo reads the platform Build constants, either a fixed set under labels or every declared
 * field by reflection. getSoftInfo first resolves the current process name and passes it as the
 * package name to each SoftInfo lookup, then appends the active network summary. Lookups that fail
 * with NameNotFoundException print the stack trace and fall back to the package name, or to null
 * for permissions, so the report still comes out.
 */
package com.torrono.ott.lib.log.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * app基本设备信息
 *
 **/
public class AppInfoUtil {

    public static String getDevInfo() {
        return DevInfo.getDeviceInfo();
    }

    /**
     * Each section after the first starts with a newline, so the sections print one per line; a
     * null permission array prints as "null" through Arrays.toString.
     */
    public static String getSoftInfo(Context ctx) {
        StringBuffer sb = new StringBuffer();
        String packageName = SoftInfo.getAppProcessName(ctx);
        sb.append("包名：" + packageName);
        sb.append("\n版本号：" + SoftInfo.getAppVersion(ctx, packageName));
        sb.append("\n渠道号：" + SoftInfo.getAppName(ctx, packageName));
        sb.append("\n程序权限：" + Arrays.toString(SoftInfo.getAllPermissions(ctx, packageName)));
        sb.append("\n网络信息：" + SoftInfo.getNetworkInfo(ctx));
        return sb.toString();
    }

    /**
     * 设备信息
     */
    public static class DevInfo {

        /**
         * Only the first entry lacks a leading newline, so the result has no blank first line.
         */
        public static String getDeviceInfo() {
            StringBuffer sb = new StringBuffer();
            sb.append("主板：" + android.os.Build.BOARD);//主板
            sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
            sb.append("\n系统定制商：" + android.os.Build.BRAND);//系统定制商
            sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);//cpu指令集
            sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);//cpu指令集
            sb.append("\n设置参数：" + android.os.Build.DEVICE);//设置参数
            sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);//显示屏参数
            sb.append("\n无线电固件版本号：" + android.os.Build.getRadioVersion());//无线电固件版本号
            sb.append("\n硬件识别码：" + android.os.Build.FINGERPRINT);//硬件识别码
            sb.append("\n硬件名称：" + android.os.Build.HARDWARE);//硬件名称
            sb.append("\nHOST:" + android.os.Build.HOST);
            sb.append("\n修订版本列表：" + android.os.Build.ID);//修订版本列表
            sb.append("\n硬件制造商：" + android.os.Build.MANUFACTURER);//硬件制造商
            sb.append("\n版本：" + android.os.Build.MODEL);//版本
            sb.append("\n硬件序列号：" + android.os.Build.SERIAL);//硬件序列号
            sb.append("\n制造商：" + android.os.Build.PRODUCT);//制造商
            sb.append("\n描述Build的标签：" + android.os.Build.TAGS);//描述Build的标签
            sb.append("\nTIME:" + android.os.Build.TIME);
            sb.append("\nbuilder类型：" + android.os.Build.TYPE);//builder类型
            sb.append("\nUSER:" + android.os.Build.USER);
            return sb.toString();
        }

        /**
         * Each declared field is read with get(null), which works for the static Build constants;
         * every entry starts with a newline, so the result begins with one.
         */
        public static String getDeviceInfo2() {
            StringBuilder sb = new StringBuilder();
            for (Field f : Build.class.getDeclaredFields()) {
                // Lifts access checks so that non-public fields can be read too.
                f.setAccessible(true);
                try {
                    sb.append("\n" + f.getName() + ":" + f.get(null).toString());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }

    /**
     * 软件包信息相关
     */
    public static class SoftInfo {

        /**
         * Looks up the current process by matching its pid against the running app processes.
         */
        public static String getAppProcessName(Context ctx) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            // Returned when no running process has this pid; callers then pass the empty string on
            // as the package name.
            return "";
        }

        public static String getAppVersion(Context ctx, String packageName) {
            PackageManager pm = ctx.getPackageManager();

            // Seeded with the package name so that a failed lookup returns the package name
            // instead of null.
            String versionName = packageName;
            try {
                versionName = pm.getPackageInfo(packageName, 0).versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;

        }

        /**
         * The application label is loaded through the PackageManager; on lookup failure the
         * package name is returned instead.
         */
        public static String getAppName(Context ctx, String packageName) {
            PackageManager pm = ctx.getPackageManager();

            String appName = packageName;
            try {
                appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            return appName;

        }

        public static String[] getAllPermissions(Context ctx, String packageName) {
            PackageInfo packageInfo;
            // Stays null when the lookup fails, and is also null when the package requests no
            // permissions.
            String[] permissStrings = null;
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);
                permissStrings = packageInfo.requestedPermissions;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return permissStrings;
        }

        /**
         * Returns the first signer's signature as a character string, or the package name when the
         * package is not found.
         */
        public static String getAppSignature(Context ctx, String packageName) {
            PackageInfo packageInfo;
            String sign = packageName;
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                sign = packageInfo.signatures[0].toCharsString();

            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return sign;

        }

        /**
         * When either the connectivity service or the active network is missing, an empty string
         * is returned, so callers get no network lines at all.
         */
        public static String getNetworkInfo(Context ctx) {
            StringBuffer sb = new StringBuffer();
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return sb.toString();
            }

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeNetInfo == null) {
                return "";
            }
            sb.append("\nDetailedState:" + activeNetInfo.getDetailedState());
            sb.append("\nState:" + activeNetInfo.getState());
            sb.append("\nType:" + activeNetInfo.getType());
            sb.append("\nTypeName:" + activeNetInfo.getTypeName());
            sb.append("\nExtraInfo:" + activeNetInfo.getExtraInfo());
            sb.append("\nReason:" + activeNetInfo.getReason());
            sb.append("\nSubtype:" + activeNetInfo.getSubtype());
            sb.append("\nSubtypeName:" + activeNetInfo.getSubtypeName());
            // The MAC and Wi-Fi IP are appended for whichever network is active, not only when
            // Wi-Fi is the active type.
            sb.append("\nMac:" + getMacAddress(ctx));
            sb.append("\nWiFi IP:" + getWIFILocalIpAdress(ctx));
            sb.append("\n");
            return sb.toString();
        }

        public static String getMacAddress(Context ctx) {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The literal text "null" is returned so that the report always shows a value for this
            // field.
            return info.getMacAddress() != null ? info.getMacAddress() : "null";
        }


        public static String getWIFILocalIpAdress(Context ctx) {
            //WIFI
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                return formatIpAddress(0);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            //格式化IP地址
            return formatIpAddress(wifiInfo.getIpAddress());
        }

        /**
         * Scans every network interface but only reads addresses on the one whose display name is
         * "eth0", returning the first address written as four dot-separated numbers, or an empty
         * string if none match or enumeration fails.
         */
        public static String getAllIp() {
            try {
                for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                        .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                    NetworkInterface netI = enNetI.nextElement();
                    String displayName = netI.getDisplayName();  //获取网络名字
                    Log.i("tag", "网络名字" + displayName);
                    for (Enumeration<InetAddress> enumIpAddr = netI
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (displayName.equals("eth0")) {
                            String regexraw = "\\d+\\.\\d+\\.\\d+\\.\\d+";
                            Pattern p = Pattern.compile(regexraw);
                            Matcher m = p.matcher(inetAddress.getHostAddress());
                            if (m.matches()) {
                                return inetAddress.getHostAddress();
                            } else {
                                Log.i("tag", inetAddress.getHostAddress() + "哪个类型的   " + inetAddress.getClass().toString());
                            }

                        }
                    }
                }

            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return "";
        }

        /**
         * 格式化ip
         */
        private static String formatIpAddress(int ipAddress) {
            // Takes the lowest byte first, so 0x0A01A8C0 gives 192.168.1.10.
            return (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }
    }

}
