/*
 * Supplies device and locale facts to the Unity side through static calls that read
 * UnityPlayer.currentActivity, so that activity must exist before these methods run. Region and
 * language come from the default locale, with the activity's configuration as a fallback. GetUID
 * keeps one identifier in a file under both the app's internal and external files directories,
 * copying it to the other location as needed, and adopts the caller's value only when neither file
 * holds one. The device-id helpers pick between a telephony id, an ANDROID_ID-based UUID and a
 * UUID built from Build fields, depending on SDK level and granted permission.
 */
package com.velrobex.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class ClientHelper {

    private static String UID_PATH = File.separator + "com.velrobex.sdk.uid";
    private static String TAG = "IFunSDK.ClientHelper";

    public static String getRegionCode() {
        Locale l = Locale.getDefault();
        if (l == null) {
            l = UnityPlayer.currentActivity.getResources().getConfiguration().locale;
        }

        return l.getCountry();
    }

    public static String getLanguage() {
        Locale l = Locale.getDefault();
        if (l == null) {
            l = UnityPlayer.currentActivity.getResources().getConfiguration().locale;
        }
        // Chinese keeps its full tag so the region survives, e.g. zh-CN yields "zh-CN" while en-US
        // yields just "en".
        return l.getLanguage().equals("zh") ? l.toLanguageTag() : l.getLanguage();
    }

    private static String GetDeviceId() {
        int target_ver = UnityPlayer.currentActivity.getApplicationInfo().targetSdkVersion;
        // Both the app's target SDK and the running system must be above Android 9 (P); otherwise
        // the telephony id is used, which is empty when READ_PHONE_STATE is not granted.
        if (target_ver > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return GetUniqueID();
        } else {
            return GetTelId();
        }
    }

    private static String GetTelId() {
        TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        return tm.getDeviceId();
    }

    private static String GetUniqueID() {

        String uniqueID = null;
        String androidID = Settings.Secure.getString(
                UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID
        );

        // A missing, empty or specifically excluded ANDROID_ID falls through to GetUUID; otherwise
        // its bytes give a name-based UUID, so the same ANDROID_ID yields the same string.
        if (androidID != null && !androidID.isEmpty() && !"9774d56d682e549c".equals(androidID)) {
            //通过Settings.Secure.ANDROID_ID获取
            try {
                //使用Java提供的工具类UUID生成UUID
                uniqueID = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (uniqueID == null || uniqueID.isEmpty()) {
            //当通过上面方法还是不能获取时的终极方法
            uniqueID = GetUUID();
        }
        return uniqueID;
    }

    private static String GetUUID() {
        // Each Build field adds the last digit of its length, e.g. a 12-character BOARD adds 2; a
        // null CPU_ABI counts as 0.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10 +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

//使用硬件信息拼凑出来的15位号码

        String serial = "";
        //serial需要一个初始化
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // The serial is read only up to Android 9, and from 8.0 it needs READ_PHONE_STATE,
            // returning "" without it; on failure or above Android 9 a random serial is mixed in,
            // so the result differs on every call.
            try {
                //硬件序列号
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//从安卓8.0开始
                {

                    if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    serial = Build.getSerial();
                } else {
                    serial = Build.SERIAL;
                }
                //使用以上两种信息算出最终id
                return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            } catch (Exception exception) {
                //随便一个初始化
                serial = "serial" + UUID.randomUUID().toString();
            }
        } else {
            //Android Q 官方已经明确不允许获取，无论是否授予权限  Android 10 无法通过 IMEI 和序列号获取唯一设备号
            serial = "unknown" + UUID.randomUUID().toString();
        }
        //使用以上两种信息算出最终id
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static void RequestPermisstion()
    {
        PermisstionUtil.RequestPermissions(PermisstionUtil.PHONE);
    }

    public static String GetUID(String s_uid)
    {
        // The external copy wins when present, and it is written internally only if no internal
        // file exists yet, so a differing internal value is left unchanged.
        String ext_path = GetExternalPath();
        if(ext_path != null && !ext_path.isEmpty()  )
        {
            String uid = FileUtils.readFile(ext_path + UID_PATH);
            if(uid != null && !uid.isEmpty())
            {
                Log.d(TAG,"Return uid form ext_path.");

                String in_path = GetInternalPath();
                if(!FileUtils.isFileExist(in_path + UID_PATH))
                {
                    FileUtils.writeFile(in_path+ UID_PATH, uid);
                }
                return uid;
            }
        }

        // Reached when external storage is absent or its file is empty; an internal value is then
        // copied outward.
        String in_path =  GetInternalPath();
        if(in_path != null && !in_path.isEmpty())
        {
            String uid = FileUtils.readFile(in_path + UID_PATH);
            if(uid != null && !uid.isEmpty())
            {
                // This writes the external file whenever external storage is there.
                if(ext_path != null)
                    FileUtils.writeFile(ext_path+ UID_PATH, uid);

                Log.d(TAG,"Return uid form in_path.");
                return uid;
            }
        }

        // Neither file held a value, so s_uid becomes the stored identifier that later calls
        // return.
        if(ext_path != null)
            FileUtils.writeFile(ext_path+ UID_PATH, s_uid);
        FileUtils.writeFile(in_path+ UID_PATH, s_uid);

        Log.d(TAG,"Return uid form param.");
        return s_uid;
    }

    private static String  GetInternalPath()
    {
        String s = null;
        try {
            File f_in = UnityPlayer.currentActivity.getFilesDir();
            if(f_in != null)
                s = f_in.getAbsolutePath();


        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return  s;
    }

    /**
     * getExternalFilesDir can return null when shared storage is unavailable; null here makes
     * GetUID skip the external copy.
     */
    private static String  GetExternalPath()
    {

        String s = null;
        try {
            File f_ex = UnityPlayer.currentActivity.getExternalFilesDir("");
            if(f_ex != null)
                s = f_ex.getAbsolutePath();


        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return  s;
    }

}
