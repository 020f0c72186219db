/*
 * Resets this app's locally stored SDK state and holds a global logging switch. is writes -1 into
 * a series of long preferences through AdUtils, blanks one string in the "jjpWs" preferences, and
 * then deletes the top-level entries of the app's files and shared_prefs directories. It must
 * therefore run before anything reads those values again. delIntro resets only the intro marker,
 * and logEnabled, set through setLogEnable, gates logClassName.
 */
package com.obnovia.sdk.util;

import app.jobs.AppTaskManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnovia.sdk.common.C;

import ads.loader.AdUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class L {

    public static Context appContext;

    /**
     * Shared by every caller; SimpleDateFormat keeps mutable state, so formatting from several
     * threads at once needs external locking.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static boolean logEnabled = false;

    /**
     * 앱정보 초기화
     */
    public static void is(Context context) {
        //저장된 값 초기화
        String todNwInfo = C.todNwInfoKey;
        // -1 is the reset marker for each long key cleared in this method.
        AdUtils.putLongPref(context, "key_jjp_re_t_tod_nw_info", -1L);

        String todNwWbInfo = C.todNwWbInfoKey;
        AdUtils.putLongPref(context, "key_jjp_re_t_tod_nw_wb_info", -1L);

        AdUtils.putLongPref(context, "key_jjp_mt_ist_suck_da", -1L);

        AdUtils.putLongPref(context, "key_jjp_inse_sucks_dae", -1L);

        AdUtils.putLongPref(context, "key_jjp_nv_irt_suks_da", -1L);

        AdUtils.putLongPref(context, "key_jjp_ka_last_ct", -1L);
        //jjpWs 환경설정의 이름 값 비우기
        SharedPreferences prefs = context.getSharedPreferences("jjpWs", Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the value is stored, before the
        // directory wipe below runs.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_h_kc_name", "");
        editor.commit();

        String todNwInfo2 = C.todNwInfoKey;
        AdUtils.putLongPref(context, "key_jjp_re_t_tod_nw_info", -1L);

        AdUtils.putLongPref(context, "ke_we_clk_ist_ssu_dte", -1L);

        // requireNonNull throws NullPointerException when getInstance returns null, which aborts
        // the method before either directory is cleared.
        Objects.requireNonNull(AppTaskManager.getInstance());
        Objects.requireNonNull(AppTaskManager.getInstance());

        //files 폴더 내용 삭제
        File dir = new File("data/data/" + context.getPackageName() + "/files");
        // Only direct children are removed: File.delete fails on a non-empty subdirectory and its
        // result is not checked, so such entries stay behind without any signal.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                    String aa = files[i].getName();

                }
            }
        }
        //shared_prefs 폴더 내용 삭제
        File dir2 = new File("data/data/" + context.getPackageName() + "/shared_prefs");
        // This also removes the "jjpWs" file committed above; preference objects already loaded in
        // this process may still hold their values in memory.
        if (dir2.exists()) {
            File[] files = dir2.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                    String aa = files[i].getName();
                }
            }
        }

    }

    /**
     * 로그
     */
    public static void logClassName(String tag, Class context) {
        try {
            // With logging off nothing happens; with it on, only the simple name is read, and any
            // exception is swallowed.
            if (logEnabled) {
                context.getSimpleName();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 인트로 값 초기화
     */
    public static void delIntro(Context context) {
        try {
            // Failures are printed and not rethrown, so callers cannot tell whether the reset took
            // effect.
            AdUtils.putLongPref(context,"key_intro_action",-1L);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 로그 설정
     */
    public static void setLogEnable(boolean logEnable) {
        logEnabled = logEnable;
    }

}
