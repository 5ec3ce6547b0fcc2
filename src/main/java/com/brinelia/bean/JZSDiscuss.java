/*
 * Describes a discussion record by reusing JZSContact as its base, so it can be passed wherever
 * contacts are expected. It adds fields for the ID, name, creator, UUID, post and member counts,
 * member limit, visibility, type and code. Only plain accessors are added. Equality, hashing, the
 * nick and the username still come from JZSContact, so two discussions match when their usernames
 * match, not when their GROUPDISCUSSID values match.
 */
package com.brinelia.bean;

public class JZSDiscuss extends JZSContact {

    private int GROUPDISCUSSID;
    /**
     * Separate from the name fields of JZSContact; getNick and toString there never read it.
     */
    private String NAME;
    private int ISTRUENAME;
    private int CREATORID;
    /**
     * Unlike JZSGroup's UUID getter, this one has no fallback to the username and returns null
     * when unset.
     */
    private String UUID;
    private int POSTNUM;
    private int USTATUS;
    private String INTRODUCE;
    private int ISRECENEWSETTING;
    private int AUTHORITY;
    private String LOGO;
    private int MAXIMUM;  //人数上限
    /**
     * Stored as received; nothing here checks it against MAXIMUM.
     */
    private int MEMBERNUM; //成员人数
    private int ISPUBLIC; //是否公开
    private int TYPE;
    private String CODE;

    public int getGROUPDISCUSSID() {
        return GROUPDISCUSSID;
    }
    public void setGROUPDISCUSSID(int gROUPDISCUSSID) {
        GROUPDISCUSSID = gROUPDISCUSSID;
    }
    public String getNAME() {
        return NAME;
    }
    public void setNAME(String nAME) {
        NAME = nAME;
    }
    public int getISTRUENAME() {
        return ISTRUENAME;
    }
    public void setISTRUENAME(int iSTRUENAME) {
        ISTRUENAME = iSTRUENAME;
    }
    public int getCREATORID() {
        return CREATORID;
    }
    public void setCREATORID(int cREATORID) {
        CREATORID = cREATORID;
    }
    public String getUUID() {
        return UUID;
    }
    public void setUUID(String uUID) {
        UUID = uUID;
    }
    public int getPOSTNUM() {
        return POSTNUM;
    }
    public void setPOSTNUM(int pOSTNUM) {
        POSTNUM = pOSTNUM;
    }
    public int getUSTATUS() {
        return USTATUS;
    }
    public void setUSTATUS(int uSTATUS) {
        USTATUS = uSTATUS;
    }
    public int getISRECENEWSETTING() {
        return ISRECENEWSETTING;
    }
    public void setISRECENEWSETTING(int iSRECENEWSETTING) {
        ISRECENEWSETTING = iSRECENEWSETTING;
    }
    public String getINTRODUCE() {
        return INTRODUCE;
    }
    public void setINTRODUCE(String iNTRODUCE) {
        INTRODUCE = iNTRODUCE;
    }
    public int getAUTHORITY() {
        return AUTHORITY;
    }
    public void setAUTHORITY(int aUTHORITY) {
        AUTHORITY = aUTHORITY;
    }
    public String getLOGO() {
        return LOGO;
    }
    public void setLOGO(String lOGO) {
        LOGO = lOGO;
    }
    public int getMAXIMUM() {
        return MAXIMUM;
    }
    public void setMAXIMUM(int mAXIMUM) {
        MAXIMUM = mAXIMUM;
    }
    public int getMEMBERNUM() {
        return MEMBERNUM;
    }
    public void setMEMBERNUM(int mEMBERNUM) {
        MEMBERNUM = mEMBERNUM;
    }
    public int getISPUBLIC() {
        return ISPUBLIC;
    }
    public void setISPUBLIC(int iSPUBLIC) {
        ISPUBLIC = iSPUBLIC;
    }
    public int getTYPE() {
        return TYPE;
    }
    public void setTYPE(int tYPE) {
        TYPE = tYPE;
    }
    public String getCODE() {
        return CODE;
    }
    public void setCODE(String cODE) {
        CODE = cODE;
    }
    

}
