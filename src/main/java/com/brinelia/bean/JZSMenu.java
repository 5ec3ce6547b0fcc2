/*
 * Holds one menu entry linked to an official account, with a name, content, keyword, type and
 * status. Apart from the int ID, every field is a string, so SEQUENCE and PARENTID arrive as text,
 * and any numeric ordering or tree building is left to callers. No accessor converts or validates
 * a value.
 */
package com.brinelia.bean;

public class JZSMenu {
    private String OFFICIALACCOUNTID;
    /**
     * Kept as text, so a string comparison puts "10" before "9"; parse it before sorting
     * numerically.
     */
    private String SEQUENCE;
    private String CREATEDATE;
    private String NAME;
    private String CONTENT;
    private String KEYWORD;
    private String CREATORID;
    private int ID;
    /**
     * This is a string while ID is an int, so matching a child to its parent means comparing
     * PARENTID with String.valueOf of the parent's ID, for example "5" against 5.
     */
    private String PARENTID;
    private String STATUS;
    private String TYPE;
    public String getOFFICIALACCOUNTID() {
        return OFFICIALACCOUNTID;
    }
    public void setOFFICIALACCOUNTID(String sOFFICIALACCOUNTID) {
        this.OFFICIALACCOUNTID = sOFFICIALACCOUNTID;
    }
    public String getSEQUENCE() {
        return SEQUENCE;
    }
    public void setSEQUENCE(String sSEQUENCE) {
        this.SEQUENCE = sSEQUENCE;
    }
    public String getCREATEDATE() {
        return CREATEDATE;
    }
    public void setCREATEDATE(String sCREATEDATE) {
        this.CREATEDATE = sCREATEDATE;
    }
    public String getNAME() {
        return NAME;
    }
    public void setNAME(String sNAME) {
        this.NAME = sNAME;
    }
    public String getCONTENT() {
        return CONTENT;
    }
    public void setCONTENT(String sCONTENT) {
        this.CONTENT = sCONTENT;
    }
    public String getKEYWORD() {
        return KEYWORD;
    }
    public void setKEYWORD(String sKEYWORD) {
        this.KEYWORD = sKEYWORD;
    }
    public String getCREATORID() {
        return CREATORID;
    }
    public void setCREATORID(String sCREATORID) {
        this.CREATORID = sCREATORID;
    }
    public int getID() {
        return ID;
    }
    public void setID(int sID) {
        this.ID = sID;
    }
    public String getPARENTID() {
        return PARENTID;
    }
    public void setPARENTID(String sPARENTID) {
        this.PARENTID = sPARENTID;
    }
    public String getSTATUS() {
        return STATUS;
    }
    public void setSTATUS(String sSTATUS) {
        this.STATUS = sSTATUS;
    }
    public String getTYPE() {
        return TYPE;
    }
    public void setTYPE(String sTYPE) {
        this.TYPE = sTYPE;
    }
   

}
