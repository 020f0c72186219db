// Stand-in for the obnovia ad SDK's constants: the preference keys its utilities name, and no
// stored domain.
package com.obnovia.sdk.common;

public class C {
    public static String lastDomain = "";
    public static String todNwInfoKey = "key_jjp_re_t_tod_nw_info";
    public static String todNwWbInfoKey = "key_jjp_re_t_tod_nw_wb_info";
}
