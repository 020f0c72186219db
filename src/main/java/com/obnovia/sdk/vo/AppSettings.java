/*
 * Holds one settings record: an end popup plus five numbered positions, each described by an int
 * use flag, a URL and an app code. Values enter through the full constructor or the setters and
 * are read back through the getters. toString renders all eighteen fields. No validation happens
 * here: a flag can hold any int and every string may be null.
 */
package com.obnovia.sdk.vo;

public class AppSettings {
    /**
     * The meaning of each flag value is decided by the code that reads it; this class stores it
     * unchanged.
     */
    public int useEndPopup;
    public String endUrl;
    public String endAppCode;

    /**
     * Positions 1 to 5 repeat the same trio of flag, URL and app code as the end popup.
     */
    public int usePos1;
    public String pos1Url;
    public String pos1AppCode;

    public int usePos2;
    public String pos2Url;
    public String pos2AppCode;

    public int usePos3;
    public String pos3Url;
    public String pos3AppCode;

    public int usePos4;
    public String pos4Url;
    public String pos4AppCode;

    public int usePos5;
    public String pos5Url;
    public String pos5AppCode;

    /**
     * Leaves every flag at 0 and every string null until set.
     */
    public AppSettings() {

    }
    /**
     * Arguments come in groups of three, flag, URL and app code, first for the end popup and then
     * for positions 1 to 5 in order; swapping two string arguments still compiles and silently
     * assigns them to the wrong fields.
     */
    public AppSettings(int useEndPopup, String endUrl, String endAppCode, int usePos1, String pos1Url, String pos1AppCode, int usePos2, String pos2Url, String pos2AppCode, int usePos3, String pos3Url, String pos3AppCode, int usePos4, String pos4Url, String pos4AppCode, int usePos5, String pos5Url, String pos5AppCode) {
        this.useEndPopup = useEndPopup;
        this.endUrl = endUrl;
        this.endAppCode = endAppCode;
        this.usePos1 = usePos1;
        this.pos1Url = pos1Url;
        this.pos1AppCode = pos1AppCode;
        this.usePos2 = usePos2;
        this.pos2Url = pos2Url;
        this.pos2AppCode = pos2AppCode;
        this.usePos3 = usePos3;
        this.pos3Url = pos3Url;
        this.pos3AppCode = pos3AppCode;
        this.usePos4 = usePos4;
        this.pos4Url = pos4Url;
        this.pos4AppCode = pos4AppCode;
        this.usePos5 = usePos5;
        this.pos5Url = pos5Url;
        this.pos5AppCode = pos5AppCode;
    }

    /**
     * Getters and setters are plain field access; the public fields can be read and written
     * directly as well.
     */
    public int getUseEndPopup() {
        return useEndPopup;
    }

    public void setUseEndPopup(int useEndPopup) {
        this.useEndPopup = useEndPopup;
    }

    public String getEndUrl() {
        return endUrl;
    }

    public void setEndUrl(String endUrl) {
        this.endUrl = endUrl;
    }

    public String getEndAppCode() {
        return endAppCode;
    }

    public void setEndAppCode(String endAppCode) {
        this.endAppCode = endAppCode;
    }

    public int getUsePos1() {
        return usePos1;
    }

    public void setUsePos1(int usePos1) {
        this.usePos1 = usePos1;
    }

    public String getPos1Url() {
        return pos1Url;
    }

    public void setPos1Url(String pos1Url) {
        this.pos1Url = pos1Url;
    }

    public String getPos1AppCode() {
        return pos1AppCode;
    }

    public void setPos1AppCode(String pos1AppCode) {
        this.pos1AppCode = pos1AppCode;
    }

    public int getUsePos2() {
        return usePos2;
    }

    public void setUsePos2(int usePos2) {
        this.usePos2 = usePos2;
    }

    public String getPos2Url() {
        return pos2Url;
    }

    public void setPos2Url(String pos2Url) {
        this.pos2Url = pos2Url;
    }

    public String getPos2AppCode() {
        return pos2AppCode;
    }

    public void setPos2AppCode(String pos2AppCode) {
        this.pos2AppCode = pos2AppCode;
    }

    public int getUsePos3() {
        return usePos3;
    }

    public void setUsePos3(int usePos3) {
        this.usePos3 = usePos3;
    }

    public String getPos3Url() {
        return pos3Url;
    }

    public void setPos3Url(String pos3Url) {
        this.pos3Url = pos3Url;
    }

    public String getPos3AppCode() {
        return pos3AppCode;
    }

    public void setPos3AppCode(String pos3AppCode) {
        this.pos3AppCode = pos3AppCode;
    }

    public int getUsePos4() {
        return usePos4;
    }

    public void setUsePos4(int usePos4) {
        this.usePos4 = usePos4;
    }

    public String getPos4Url() {
        return pos4Url;
    }

    public void setPos4Url(String pos4Url) {
        this.pos4Url = pos4Url;
    }

    public String getPos4AppCode() {
        return pos4AppCode;
    }

    public void setPos4AppCode(String pos4AppCode) {
        this.pos4AppCode = pos4AppCode;
    }

    public int getUsePos5() {
        return usePos5;
    }

    public void setUsePos5(int usePos5) {
        this.usePos5 = usePos5;
    }

    public String getPos5Url() {
        return pos5Url;
    }

    public void setPos5Url(String pos5Url) {
        this.pos5Url = pos5Url;
    }

    public String getPos5AppCode() {
        return pos5AppCode;
    }

    public void setPos5AppCode(String pos5AppCode) {
        this.pos5AppCode = pos5AppCode;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes, so an unset URL shows as pos1Url='null'
        // and looks the same as the literal text "null".
        return "AppSettings{" +
                "useEndPopup=" + useEndPopup +
                ", endUrl='" + endUrl + '\'' +
                ", endAppCode='" + endAppCode + '\'' +
                ", usePos1=" + usePos1 +
                ", pos1Url='" + pos1Url + '\'' +
                ", pos1AppCode='" + pos1AppCode + '\'' +
                ", usePos2=" + usePos2 +
                ", pos2Url='" + pos2Url + '\'' +
                ", pos2AppCode='" + pos2AppCode + '\'' +
                ", usePos3=" + usePos3 +
                ", pos3Url='" + pos3Url + '\'' +
                ", pos3AppCode='" + pos3AppCode + '\'' +
                ", usePos4=" + usePos4 +
                ", pos4Url='" + pos4Url + '\'' +
                ", pos4AppCode='" + pos4AppCode + '\'' +
                ", usePos5=" + usePos5 +
                ", pos5Url='" + pos5Url + '\'' +
                ", pos5AppCode='" + pos5AppCode + '\'' +
                '}';
    }
}
