/*
 * Stateless helpers: random numbers, hour differences, advertising-ID lookup, installed-package
 * and URL-scheme checks, call-state detection and an install-age gate. isInstalledLongEnough
 * builds on hoursBetween and the shared dateFormat. getGoogleAdId tries C.lastDomain first, then
 * the properties loaded by AdUtils, and otherwise starts an AdIdInitTask thread and returns "".
 */
package com.obnovia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.obnovia.sdk.common.C;

import ads.loader.AdUtils;
import ads.loader.AdIdInitTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

public class Utils {
    /**
     * Public, static and not final, so any caller can replace it; SimpleDateFormat is not
     * thread-safe when shared.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * min부터 max까지의 난수 반환
     */
    public static int randomInt(int min, int max) {
        // Math.random is in [0,1), so scaling by the span and truncating gives 0..span-1 before
        // the shift; for min 3 and max 5 the span is 3, yielding 3, 4 or 5, both ends inclusive.
        return (int) (Math.random() * (max - min + 1)) + min;
    }


    /**
     * 두 날짜 사이의 시간 차 반환
     */
    public static int hoursBetween(Date startDate, Date currentDate) {
        try {
            Calendar c1 = new GregorianCalendar();
            c1.setTime(startDate);
            Calendar c2 = new GregorianCalendar();
            c2.setTime(currentDate);
            long time = c2.getTime().getTime() - c1.getTime().getTime();
            // Integer division truncates toward zero: dates 150 minutes apart give 2, a
            // currentDate earlier than startDate gives a negative count, and any exception, such
            // as from a null date, yields 0.
            int diffDays = (int) (time / (60 * 60 * 1000));
            return diffDays;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @function :구글 광고id 반환
     */
    public static String getGoogleAdId(Context context) {

        /** 구글id 가져오기 시도!!  */
        try {
            String ad = C.lastDomain;
            // A candidate is accepted only if it is non-empty and contains neither "Google" nor
            // "AndroidManifest.xml"; the same filter is applied to the property value further
            // down.
            if (ad != null && !"".equals(ad) && ad.indexOf("Google") < 0 && ad.indexOf("AndroidManifest.xml") < 0) {
                return ad;
            }
        } catch (Exception e) {

            return "";
        }


        String googleAdId;
        try {
            Properties prop = AdUtils.loadProperties(context);
            if (prop != null) {
                // The property is read as "id,flag"; for "abc-123, 1" the trimmed flag is "1", so
                // the id becomes "abc-123".
                googleAdId = prop.getProperty("key_google_ad_id");
                String[] ary = null;
                if (googleAdId != null && !"".equals(googleAdId)) {
                    ary = googleAdId.split(",");
                }
                if (ary != null && ary.length != 0 && "1".equals(ary[1].trim())) {
                    googleAdId = ary[0];
                }
            } else {
                googleAdId = "";
            }
        } catch (Exception e) {
            googleAdId = "";
        }

        try {
            if (googleAdId != null && !"".equals(googleAdId) && googleAdId.indexOf("Google") < 0 && googleAdId.indexOf("AndroidManifest.xml") < 0) {
                return googleAdId;
            }
            //유효한 값이 없으면 백그라운드 작업 실행
            new Thread(new AdIdInitTask(context)).start();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * @function :날짜 객체만 생성하고 출력하지 않음
     */
    public static void printDate(long activityStartAt) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date(activityStartAt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @function :어플 설치 여부 체크
     */
    public static boolean isPackageInstalled(Context mContext, String packagename) {
        try {
            if (!"".equals(packagename)) {
                packagename = packagename.trim();
            }
        } catch (Exception ex) {

        }
        PackageManager pm = mContext.getPackageManager();
        try {
            // Presence is decided only by whether getApplicationInfo throws NameNotFoundException;
            // on Android 11 and later, packages hidden by package-visibility rules also read as
            // not installed.
            pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @function :웹/인텐트가 아닌 앱 스킴인지 체크
     */
    public static boolean isAppScheme(String redirectUrl) {
        try {
            if (redirectUrl.length() == 0)
                return false;

            return !(redirectUrl.indexOf("://") == 0 || redirectUrl.startsWith("http")
                    || redirectUrl.startsWith("https") || redirectUrl.startsWith("ftp")
                    || redirectUrl.startsWith("intent"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPhoneBusy(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Ringing, an active call and in-communication mode all count as busy; any other mode,
        // such as MODE_NORMAL, returns false.
        if(manager.getMode()==AudioManager.MODE_IN_CALL){
            return true;
        }else if(manager.getMode()==AudioManager.MODE_RINGTONE){
            return true;
        }else if(manager.getMode()==AudioManager.MODE_IN_COMMUNICATION){
            return true;
        }
        return false;
    }

    public static boolean isInstalledLongEnough(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                long firstInstallTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                Date now = new Date(firstInstallTime);
                String dn = dateFormat.format(now);
                int houres = hoursBetween(now, new Date(System.currentTimeMillis()));

                // Hours are truncated, so an install 1 h 59 min old gives 1 and false, while 2 h 0
                // min gives true; a missing PackageManager or any exception also returns false.
                return houres >= 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
