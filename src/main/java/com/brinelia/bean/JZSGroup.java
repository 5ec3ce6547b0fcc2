/*
 * Extends JZSContact with class-group fields and replaces its identity. A group hashes by UUID and
 * equals another group with the same UUID, and the username stands in when UUID is null. getOwner
 * and getMembers query ContactDao on every call, load the contacts stored under this group's
 * CLASSID, and filter them by STATUS and IDENTITY.
 */
package com.brinelia.bean;

import com.brinelia.JZSApplication;
import com.brinelia.dao.ContactDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JZSGroup extends JZSContact {
    //群组类型
    private int GROUPTYPE;
    private int GROUPID;
    private String UUID;
    private String GROUPNAME;
    private String TOASTTYPE;
    private String DESCRIPTION;
    //屏蔽设置
    private String SHIELDSETTING;
    
    public String getSHIELDSETTING() {
        return SHIELDSETTING;
    }

    public void setSHIELDSETTING(String sHIELDSETTING) {
        SHIELDSETTING = sHIELDSETTING;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String dESCRIPTION) {
        DESCRIPTION = dESCRIPTION;
    }

    public int getGROUPTYPE() {
        return GROUPTYPE;
    }

    public void setGROUPTYPE(int gROUPTYPE) {
        GROUPTYPE = gROUPTYPE;
    }

    public int getGROUPID() {
        return GROUPID;
    }

    public void setGROUPID(int gROUPID) {
        GROUPID = gROUPID;
    }

    public String getUUID() {
        // With UUID unset this returns getUsername, which itself yields "NULL" when USERNAME is
        // also unset, so hashCode and equals always receive a non-null key.
        return UUID == null ? getUsername() : UUID;
    }

    public void setUUID(String uUID) {
        UUID = uUID;
    }

    public String getGROUPNAME() {
        return GROUPNAME;
    }

    public void setGROUPNAME(String gROUPNAME) {
        GROUPNAME = gROUPNAME;
    }

    public String getTOASTTYPE() {
        return TOASTTYPE;
    }

    public void setTOASTTYPE(String tOASTTYPE) {
        TOASTTYPE = tOASTTYPE;
    }

    public int getOwner() {
        // Loads a fresh map from ContactDao on each call; no result is cached on the group.
        Map<String, JZSContact> cMap = new ContactDao(JZSApplication.applicationContext).
                getNormalContactList(getCLASSID());
        for(JZSContact user : cMap.values()) {
            // The first contact with IDENTITY 3 and STATUS 1 is taken as the owner; if several
            // match, the map's iteration order decides which one is returned.
            if(user.getIDENTITY()==3 && user.getSTATUS()==1) {
                return user.getUSERID();
            }
        }
        // 0 means no matching contact was found, including when the class has no stored contacts.
        return 0;
    }
    
    public List<JZSContact> getMembers() {
        Map<String, JZSContact> cMap = new ContactDao(JZSApplication.applicationContext).
                getNormalContactList(getCLASSID());
        List<JZSContact> cList = new ArrayList<JZSContact>();
        for(JZSContact user : cMap.values()) {
            // Keeps only STATUS 1 contacts: three stored contacts with statuses 1, 0 and 1 give a
            // list of two. The list is empty, not null, when none match.
            if(user.getSTATUS()==1) {
                cList.add(user);
            }
        }
        return cList;
    }

    @Override
    public int hashCode() {
        return 17 * getUUID().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Only another JZSGroup can be equal; a plain JZSContact is rejected here even if the
        // usernames match.
        return o == null ? false : o instanceof JZSGroup ? getUUID()
                .equals(((JZSGroup) o).getUUID()) : false;
    }

    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
