/*
 * Records one like with its own ID, the liking user, its subject and a reply ID, and keeps the
 * creation date as unparsed text. The int IDs read 0 when never set, while SUBJECTID and
 * CREATEDATE stay null.
 */
package com.brinelia.bean;

public class JZSLIKE {
    private int LIKEID;
    private String CREATEDATE;
    private String SUBJECTID;
    private int USERID;
    private int REPLYID;
    public int getLIKEID() {
        return LIKEID;
    }
    public void setLIKEID(int lIKEID) {
        LIKEID = lIKEID;
    }
    public int getREPLYID() {
        return REPLYID;
    }
    public void setREPLYID(int rEPLYID) {
        REPLYID = rEPLYID;
    }
    public String getCREATEDATE() {
        return CREATEDATE;
    }
    public void setCREATEDATE(String cREATEDATE) {
        CREATEDATE = cREATEDATE;
    }
    public String getSUBJECTID() {
        return SUBJECTID;
    }
    public void setSUBJECTID(String sUBJECTID) {
        SUBJECTID = sUBJECTID;
    }
    public int getUSERID() {
        return USERID;
    }
    public void setUSERID(int uSERID) {
        USERID = uSERID;
    }
   

}
