/*
 * Carries the profile of an official account: a numeric ID plus string fields for name, account,
 * logos, contact details, authentication and introduction. Each accessor stores or returns its
 * field unchanged, except getNEWINFOSETTING, which substitutes the ACTIVE value of Status when the
 * stored setting is null or empty. Readers therefore see a setting even for accounts that never
 * had one. Unlike JZSContact and JZSGroup, the class declares no equals or hashCode, so two
 * instances with the same ID are distinct as map keys or set members.
 */
package com.brinelia.bean;

import android.text.TextUtils;

import com.brinelia.config.Enum.Status;

public class JZSOfficialAccount {
    private String LARGELOGO;  //头像
    private String OBJECTID;
    /**
     * Raw stored text that may be null or empty; read it through getNEWINFOSETTING to get the
     * defaulted value.
     */
    private String NEWINFOSETTING;
    /**
     * An int, while UUID and OBJECTID are strings; it reads 0 when never set.
     */
    private int ID; //公众账号ID
    private String CREATEDATE;
    private String NAME;
    private String HEADER;
    private String CREATORID;
    /**
     * Its accessors are getSMALLLOG and setSMALLLOG, matching this spelling rather than the
     * SMALLLOGO used in JZSContact.
     */
    private String SMALLLOG;
    private String TELEPHONE;
    private String ISRECOMMEND;
    private String ACCOUNT;
    //认证情况
    private String AUTHENTICATION;
    private String ADDRESS;
    private String INTRODUCTION;
    private String AUTHCOMPANY;
    private String UUID;
    private String TYPE;
    /**
     * Null or empty reads back as ACTIVE ("1"), so a stored empty string and an unset field
     * behave the same. Any other text passes through unchanged.
     */
    public String getNEWINFOSETTING() {
        if (TextUtils.isEmpty(NEWINFOSETTING)) {
            return Status.ACTIVE.getValue();
        } else {
            return NEWINFOSETTING;
        }
    }
    /**
     * Stores the value as given; passing null or "" does not make readers see an empty setting,
     * because the getter then reports ACTIVE.
     */
    public void setNEWINFOSETTING(String sNEWINFOSETTING) {
        NEWINFOSETTING = sNEWINFOSETTING;
    }
    public String getHEADER() {
        return HEADER;
    }
    public void setHEADER(String sHEADER) {
        HEADER = sHEADER;
    }
    public int getID() {
        return ID;
    }
    public void setID(int sID) {
        ID = sID;
    }
    public String getCREATORID() {
        return CREATORID;
    }
    public void setCREATORID(String sCREATORID) {
        CREATORID = sCREATORID;
    }
    public String getSMALLLOG() {
        return SMALLLOG;
    }
    public void setSMALLLOG(String sSMALLLOG) {
        SMALLLOG = sSMALLLOG;
    }
    public String getTELEPHONE() {
        return TELEPHONE;
    }
    public void setTELEPHONE(String sTELEPHONE) {
        TELEPHONE = sTELEPHONE;
    }
    public String getISRECOMMEND() {
        return ISRECOMMEND;
    }
    public void setISRECOMMEND(String sISRECOMMEND) {
        ISRECOMMEND = sISRECOMMEND;
    }
    public String getCREATEDATE() {
        return CREATEDATE;
    }
    public void setCREATEDATE(String sCREATEDATE) {
        CREATEDATE = sCREATEDATE;
    }
    public String getNAME() {
        return NAME;
    }
    public void setNAME(String sNAME) {
        NAME = sNAME;
    }
    public String getOBJECTID() {
        return OBJECTID;
    }
    public void setOBJECTID(String sOBJECTID) {
        OBJECTID = sOBJECTID;
    }
    public String getLARGELOGO() {
        return LARGELOGO;
    }
    public void setLARGELOGO(String sLARGELOGO) {
        LARGELOGO = sLARGELOGO;
    }
    
    public String getACCOUNT() {
        return ACCOUNT;
    }
    public void setACCOUNT(String sACCOUNT) {
        ACCOUNT = sACCOUNT;
    }
    public String getAUTHENTICATION() {
        return AUTHENTICATION;
    }
    public void setAUTHENTICATION(String sAUTHENTICATION) {
        AUTHENTICATION = sAUTHENTICATION;
    }
    public String getADDRESS() {
        return ADDRESS;
    }
    public void setADDRESS(String sADDRESS) {
        ADDRESS = sADDRESS;
    }
    public String getINTRODUCTION() {
        return INTRODUCTION;
    }
    public void setINTRODUCTION(String sINTRODUCTION) {
        INTRODUCTION = sINTRODUCTION;
    }
    public String getAUTHCOMPANY() {
        return AUTHCOMPANY;
    }
    public void setAUTHCOMPANY(String sAUTHCOMPANY) {
        AUTHCOMPANY = sAUTHCOMPANY;
    }
    public String getUUID() {
        return UUID;
    }
    public void setUUID(String sUUID) {
        UUID = sUUID;
    }
    public String getTYPE() {
        return TYPE;
    }
    public void setTYPE(String sTYPE) {
        TYPE = sTYPE;
    }

}
