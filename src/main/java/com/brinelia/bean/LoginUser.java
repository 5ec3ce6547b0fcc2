/*
 * Represents a user account as a mutable bean of account, profile, balance and setting fields,
 * most of them read and written directly. Two getters compute their result: getTRUENAME falls back
 * to USERNAME, and getNICKNAME falls back to the true name and then to a contact lookup through
 * ContactDao using the application's static context, so reading the nickname can reach the contact
 * store. The three-argument constructor fills only ID, USERNAME and PASSWORD, and toString prints
 * just those three.
 */
package com.brinelia.bean;

import com.brinelia.JZSApplication;
import com.brinelia.dao.ContactDao;

public class LoginUser {
	private int ID;
	private String USERNAME;
	private String  PASSWORD;
	private String SMALLLOGO;
	private String  LARGELOGO;
	private String  LASTMODIFYDATE;
	private int RECENEWINFOSETTING;
	private int BALANCE;
	private String  REGIDATE;
	private int  PHONESETTING;
	private int  VIBRATEREMINEDSETTING;
	private String  LASTMODIFIERID;
	private int STATUS;
	private  String  NICKNAME;
	private String VOICEREMINEDSETTING;
	private String LASTLOGINDATE;
	private String OTHERSETTING4;
	private String OTHERSETTING3;
	private String OTHERSETTING2;
	private String OTHERSETTING1;
	private String CREATEDATE;
	private int CREATEID;
	private int INTEGRAL;
	private String TRUENAME;
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getSMALLLOGO() {
		return SMALLLOGO;
	}

	public void setSMALLLOGO(String sMALLLOGO) {
		SMALLLOGO = sMALLLOGO;
	}

	public String getLARGELOGO() {
		return LARGELOGO;
	}

	public void setLARGELOGO(String lARGELOGO) {
		LARGELOGO = lARGELOGO;
	}

	public String getLASTMODIFYDATE() {
		return LASTMODIFYDATE;
	}

	public void setLASTMODIFYDATE(String lASTMODIFYDATE) {
		LASTMODIFYDATE = lASTMODIFYDATE;
	}

	public int getRECENEWINFOSETTING() {
		return RECENEWINFOSETTING;
	}

	public void setRECENEWINFOSETTING(int rECENEWINFOSETTING) {
		RECENEWINFOSETTING = rECENEWINFOSETTING;
	}

	public int getBALANCE() {
		return BALANCE;
	}

	public void setBALANCE(int bALANCE) {
		BALANCE = bALANCE;
	}

	public String getREGIDATE() {
		return REGIDATE;
	}

	public void setREGIDATE(String rEGIDATE) {
		REGIDATE = rEGIDATE;
	}

	public int getPHONESETTING() {
		return PHONESETTING;
	}

	public void setPHONESETTING(int pHONESETTING) {
		PHONESETTING = pHONESETTING;
	}

	public int getVIBRATEREMINEDSETTING() {
		return VIBRATEREMINEDSETTING;
	}

	public void setVIBRATEREMINEDSETTING(int vIBRATEREMINEDSETTING) {
		VIBRATEREMINEDSETTING = vIBRATEREMINEDSETTING;
	}

	public String getLASTMODIFIERID() {
		return LASTMODIFIERID;
	}

	public void setLASTMODIFIERID(String lASTMODIFIERID) {
		LASTMODIFIERID = lASTMODIFIERID;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}

	/**
	 * Picks the first non-blank value of NICKNAME, then the TRUENAME field, treating null and ""
	 * alike. It reads the field, not getTRUENAME, so USERNAME is never used here. For example,
	 * NICKNAME "" and TRUENAME null with ID 42 skip both branches and look up the contact for
	 * "42".
	 */
	public String getNICKNAME() {
		if (NICKNAME!=null&&!NICKNAME.equals(""))
			return NICKNAME;
		else if (TRUENAME!=null&&!TRUENAME.equals(""))
			return TRUENAME;
		else
		{
			// 无昵称和真实姓名时，用联系人的学生名加身份描述
			ContactDao  contactDao = new ContactDao(JZSApplication.applicationContext);
			// A new ContactDao is built on every call that reaches this branch, and the id is
			// passed as its decimal text form through String.valueOf.
			JZSContact contact = contactDao.getContactByUserID(String.valueOf(this.ID));
		    // The result is the contact's STUNAME directly followed by IDENTDESC with no
		    // separator, and string concatenation turns a null part into the text "null".
		    return contact.getSTUNAME()+contact.getIDENTDESC();
		}
	}

	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}

	public String getVOICEREMINEDSETTING() {
		return VOICEREMINEDSETTING;
	}

	public void setVOICEREMINEDSETTING(String vOICEREMINEDSETTING) {
		VOICEREMINEDSETTING = vOICEREMINEDSETTING;
	}

	public String getLASTLOGINDATE() {
		return LASTLOGINDATE;
	}

	public void setLASTLOGINDATE(String lASTLOGINDATE) {
		LASTLOGINDATE = lASTLOGINDATE;
	}

	public String getOTHERSETTING4() {
		return OTHERSETTING4;
	}

	public void setOTHERSETTING4(String oTHERSETTING4) {
		OTHERSETTING4 = oTHERSETTING4;
	}

	public String getOTHERSETTING3() {
		return OTHERSETTING3;
	}

	public void setOTHERSETTING3(String oTHERSETTING3) {
		OTHERSETTING3 = oTHERSETTING3;
	}

	public String getOTHERSETTING2() {
		return OTHERSETTING2;
	}

	public void setOTHERSETTING2(String oTHERSETTING2) {
		OTHERSETTING2 = oTHERSETTING2;
	}

	public String getOTHERSETTING1() {
		return OTHERSETTING1;
	}

	public void setOTHERSETTING1(String oTHERSETTING1) {
		OTHERSETTING1 = oTHERSETTING1;
	}

	public String getCREATEDATE() {
		return CREATEDATE;
	}

	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}

	public int getCREATEID() {
		return CREATEID;
	}

	public void setCREATEID(int cREATEID) {
		CREATEID = cREATEID;
	}

	public int getINTEGRAL() {
		return INTEGRAL;
	}

	public void setINTEGRAL(int iNTEGRAL) {
		INTEGRAL = iNTEGRAL;
	}

	/**
	 * Returns USERNAME only when TRUENAME is null. An empty TRUENAME comes back as the empty
	 * string, unlike the blank check in getNICKNAME.
	 */
	public String getTRUENAME() {
		return TRUENAME==null?USERNAME:TRUENAME;
	}

	public void setTRUENAME(String tRUENAME) {
		TRUENAME = tRUENAME;
	}

	/**
	 * Leaves every field at its default: null for text and 0 for ints.
	 */
	public LoginUser() {
		super();
	}
	
	public LoginUser(int id, String userName,String password) {
		super();
		this.ID = id;
		this.USERNAME = userName;
		this.PASSWORD = password; 
	}
	
	/**
	 * Lists only ID, USERNAME and PASSWORD, so the other fields never appear in any output built
	 * from this method.
	 */
	@Override
	public String toString() {
		return "User [ID=" + ID + ", USERNAME=" + USERNAME
				+ ",PASSWORD=" + PASSWORD
				+ "]";
	}
	
}
