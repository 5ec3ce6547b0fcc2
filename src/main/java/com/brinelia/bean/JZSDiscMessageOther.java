/*
 * Holds two arrays, replies (JZSREPLY) and likes (JZSLIKE), each stored by reference and null
 * until its setter runs.
 */
package com.brinelia.bean;

public class JZSDiscMessageOther {
    private JZSREPLY[] REPLYS;
    private JZSLIKE[] LIKE;
    public JZSREPLY[] getREPLYS() {
        return REPLYS;
    }
    public void setREPLYS(JZSREPLY[] rEPLYS) {
        REPLYS = rEPLYS;
    }
    public JZSLIKE[] getLIKE() {
        return LIKE;
    }
    public void setLIKE(JZSLIKE[] lIKE) {
        LIKE = lIKE;
    }

}
