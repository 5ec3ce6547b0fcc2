/*
 * Holds one discussion member entry with every value, including the ID, authority and status, kept
 * as a string, so numbers arrive and leave as text. The two name getters never return null or an
 * empty string, because both fall back to "匿名" (anonymous) and callers can display them without
 * checks.
 */
package com.brinelia.bean;

import android.text.TextUtils;

public class JZSDiscussUser {
    //"AUTHORITY" : 权限
    private String AUTHORITY;
    //"TRUENAME" : 姓名，真名，昵称
    private String TRUENAME;
    //"USERNAME" : 环信用户名
    private String USERNAME;
    private String ISRECENEWSETTING;
    //"STATUS" : 状态
    private String STATUS;
    //"USERID" : 用户ID
    private String USERID;
    //"NICKNAME" : 讨论组内部的群名片
    private String NICKNAME;
   
    
    
    public String getAUTHORITY() {
        return AUTHORITY;
    }
    public void setAUTHORITY(String tAUTHORITY) {
        this.AUTHORITY = tAUTHORITY;
    }
    public String getTRUENAME() {
        // Null and "" both read back as "匿名", although the setter stores them as given; a
        // whitespace-only name such as " " is not empty and is returned unchanged.
        if(TRUENAME == null || TRUENAME.isEmpty() || TextUtils.isEmpty(TRUENAME)){
            return "匿名";
        }
        return TRUENAME;
    }
    public void setTRUENAME(String tTRUENAME) {
        this.TRUENAME = tTRUENAME;
    }
    public String getUSERNAME() {
        return USERNAME;
    }
    public void setUSERNAME(String tUSERNAME) {
        this.USERNAME = tUSERNAME;
    }
    public String getISRECENEWSETTING() {
        return ISRECENEWSETTING;
    }
    public void setISRECENEWSETTING(String tISRECENEWSETTING) {
        this.ISRECENEWSETTING = tISRECENEWSETTING;
    }
    public String getSTATUS() {
        return STATUS;
    }
    public void setSTATUS(String tSTATUS) {
        this.STATUS = tSTATUS;
    }
    public void setUSERID(String tUSERID) {
        this.USERID = tUSERID;
    }
    public String getUSERID() {
        return USERID;
    }
    public String getNICKNAME() {
        // Uses the same fallback as getTRUENAME. An unset group card reads as "匿名" rather than
        // falling back to TRUENAME.
        if(NICKNAME == null || NICKNAME.isEmpty() || TextUtils.isEmpty(NICKNAME)){
            return "匿名";
        }
        return NICKNAME;
    }
    public void setNICKNAME(String tNICKNAME) {
        this.NICKNAME = tNICKNAME;
    }
   

}
