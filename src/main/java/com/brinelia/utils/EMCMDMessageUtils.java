/*
 * Applies command messages pushed through the chat SDK to the local database and to the
 * application's in-memory caches. A lazily created single instance exposes onReceive, which reads
 * the EMMessage from the intent extra named message, takes the action string from its
 * CmdMessageBody and runs one branch per action. Each branch reads string attributes, treating the
 * fallback value "0" as absent. It updates records through the DAO classes, then sets the matching
 * cached list in JZSApplication to null so that its holder reads fresh data. One branch clears the
 * user tables and restarts the full server download through DownLoadServerData, and another
 * refreshes a label through the MainActivity it was given.
 */
package com.brinelia.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.activity.MainActivity;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSNoticeStudent;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.Identity;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DbOpenHelper;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.NoticeStudentDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.dao.PostDao;
import com.brinelia.dao.UserClassDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EMCMDMessageUtils {

    /**
     * Shared instance, created by getInstance on first use and reused afterwards.
     */
    private static EMCMDMessageUtils _Instance = null;

    private EMCMDMessageUtils() {
    }

    public static EMCMDMessageUtils getInstance() {
        if (_Instance == null) {
            _Instance = new EMCMDMessageUtils();
        }
        return _Instance;
    }

    /**
     * Dispatches on the exact action string; an action that matches no branch does nothing. The
     * intent must carry a command message, because its body is cast to CmdMessageBody.
     */
    public void onReceive(Context ctx, Intent intent) {
        String action = "";
        intent.getStringExtra("msgid");
        EMMessage message = intent.getParcelableExtra("message");
        CmdMessageBody cmdMsgBody = (CmdMessageBody) message
                .getBody();
        action = cmdMsgBody.action;

        if (action.equals("5001")) {// 修改讨论组简介
            DiscussDao dDao = new DiscussDao(JZSApplication.applicationContext);
            String gdid = message.getStringAttribute("GROUPDISCUSSID", "0");
            String gdintroduce = message.getStringAttribute("INTRODUCE", "");
            // A GROUPDISCUSSID of "0" means the attribute was missing, so nothing changes;
            // otherwise the discussion is loaded, its introduction replaced and the record saved
            // back.
            if (!gdid.equals("0")) {
                JZSDiscuss discuss = dDao.getDiscussByID(Integer.parseInt(gdid));
                discuss.setINTRODUCE(gdintroduce);
                dDao.saveDiscuss(discuss);
            }
        } else if (action.equals("6002")) {// 收到公众帐号信息
            // CONTENT holds the account as JSON, which is converted to bytes for the same parser
            // used on server responses.
            String oa = message.getStringAttribute(
                    "CONTENT", "0");
            if (!TextUtils.isEmpty(oa)) {
                byte[] data = oa.getBytes();
                Type type = new TypeToken<JZSOfficialAccount>() {}.getType();
                JZSOfficialAccount officialAccount=JsonUtils.json2bean(data, type);
                OfficialAccountDao officialAccountDao = new OfficialAccountDao(
                        JZSApplication.applicationContext);
                officialAccountDao.saveOfficialAccount(officialAccount);
                // The single account is wrapped in a list because the avatar downloader takes a
                // list.
                List<JZSOfficialAccount> officialAcountList=new ArrayList<JZSOfficialAccount>();
                officialAcountList.add(officialAccount);
                JZSImageUtils.downLoadOfficialAccountAvatorList(officialAcountList);
            }
            // The cached account list is dropped in every case, even when nothing was saved.
            JZSApplication.getInstance().setOfficialAccountList(null);
        } else if (action.equals("5002")) {// 修改讨论组头像
            DiscussDao dDao = new DiscussDao(JZSApplication.applicationContext);
            String logo = message.getStringAttribute("LOGO", "");
            String gdid = message.getStringAttribute(
                    "GROUPDISCUSSID", "0");
            if (!gdid.equals("0")) {
                JZSDiscuss discuss = dDao
                        .getDiscussByID(Integer.parseInt(gdid));
                discuss.setLOGO(logo);
                dDao.saveDiscuss(discuss);
                // After the new logo is saved, the file is downloaded again and the memory cache
                // entry keyed DISCUSS_ plus the discussion UUID is removed, so the old picture is
                // not served from memory; for example, UUID abc gives the key DISCUSS_abc.
                JZSImageUtils.downloadDiscussLogoFile(discuss, 0);
                String discussHeaderImageCache = "DISCUSS_" + discuss.getUUID();
                ImageCache.getInstance().remove(discussHeaderImageCache);
            }
        } else if (action.equals("5003")) {// 删除贴子
            PostDao pDao = new PostDao(JZSApplication.applicationContext);
            String sid = message.getStringAttribute(
                    "SUBJECTID", "0");
            // The post is deleted by its SUBJECTID, passed as a string; the fallback "0" skips the
            // delete.
            if (!sid.equals("0")) {
                pDao.deletePost(sid);
            }
        } else if (action.equals("5005")) {// JZSDiscuss信息
            // DATA carries a whole discussion as JSON; only when it parses is the discussion saved
            // and both the contact and discussion caches cleared.
            byte[] data = message.getStringAttribute("DATA",
                    "0").getBytes();
            Type type = new TypeToken<JZSDiscuss>() {
            }.getType();
            JZSDiscuss discuss = JsonUtils.json2bean(data, type);
            if (discuss != null) {
                new DiscussDao(JZSApplication.applicationContext)
                        .saveDiscuss(discuss);
                JZSApplication.getInstance().setContactList(null);
                JZSApplication.getInstance().setDiscussList(null);
            }
        } else if (action.equals("6001")) {// 清空缓存，重新下载数据
            // Clears every cached list first, then the user tables, then starts the chained class,
            // contact and discussion download, so fresh server data replaces what was removed.
            JZSApplication.getInstance().setContactList(null);
            JZSApplication.getInstance().setBlackList(null);
            JZSApplication.getInstance().setGroupList(null);
            JZSApplication.getInstance().setDiscussList(null);
            JZSApplication.getInstance().setClassList(null);
            // 清空班级，联系人数据
            DbOpenHelper.getInstance(ctx).DeleteUserTable();
            DownLoadServerData.getInstance().downClassInfoSaveLocation();

        } else if (action.equals("4001")) { // 更改身份
            String cid = message
                    .getStringAttribute("CLASSID", "0");
            String uid = message
                    .getStringAttribute("USERID", "0");
            String identDesc = message.getStringAttribute("IDENTDESC",
                    "0");
            // Both the class and user IDs must be present, but only the user ID is used, to look
            // up the contact in any status.
            if (!cid.equals("0") && !uid.equals("0")) {
                JZSContact user = new ContactDao(JZSApplication.applicationContext)
                        .getContactByUserIDAllStatus(uid);
                user.setSTATUS(1);
                user.setIDENTDESC(identDesc);
                // IDENTITY is compared as a string with the parent value; for a parent, the nick
                // becomes the student name followed by the description, so Tom and 's dad give
                // Tom's dad.
                if (String.valueOf(user.getIDENTITY()).equals(
                        Identity.PARENT.getValue())) {
                    user.setNick(user.getSTUNAME() + identDesc);
                }
                new ContactDao(JZSApplication.applicationContext)
                        .saveContact(user);
                JZSApplication.getInstance().setContactList(null);
            }
        } else if (action.equals("4002")) {// 更改头像
            String smallLogo = message.getStringAttribute("SMALLLOGO", "");
            String largeLogo = message.getStringAttribute("LARGELOGO", "");
            String uid = message
                    .getStringAttribute("USERID", "0");
            if (!uid.equals("0")) {
                JZSContact user = new ContactDao(JZSApplication.applicationContext)
                        .getContactByUserID(uid);
                // Both logo URLs are replaced, the header image is downloaded again and the memory
                // cache entry USER_ plus the user ID is removed, for example USER_42 for user 42.
                user.setSMALLLOGO(smallLogo);
                user.setBIGLOGO(largeLogo);
                new ContactDao(JZSApplication.applicationContext)
                        .saveContact(user);
                JZSImageUtils.downloadUserHeaderFile(user, 0);

                String userHeaderImageCache = "USER_" + String.valueOf(user.getUSERID());
                ImageCache.getInstance().remove(userHeaderImageCache);
                JZSApplication.getInstance().setContactList(null);
            }
        } else if (action.equals("4003")) {// 更改电话设置
            String phoneSetting = message
                    .getStringAttribute("PHONESETTING", "0");
            String uid = message
                    .getStringAttribute("USERID", "0");
            if (!uid.equals("0")) {
                JZSContact user = new ContactDao(JZSApplication.applicationContext)
                        .getContactByUserID(uid);
                // PHONESETTING is parsed as an int, so a non-numeric value throws
                // NumberFormatException and the contact is not saved.
                user.setPHONESETTING(Integer.parseInt(phoneSetting));
                new ContactDao(JZSApplication.applicationContext)
                        .saveContact(user);
                JZSApplication.getInstance().setContactList(null);
            }
        } else if (action.equals("4101")) {// 更新班级信息
            // All attributes are read before the ID check, and the numeric ones are parsed right
            // away, so a non-numeric value throws even when the IDs are missing.
            String status = message.getStringAttribute("STATUS",
                    "0");
            String cid = message
                    .getStringAttribute("CLASSID", "0");
            String uid = message
                    .getStringAttribute("USERID", "0");
            String stuName = message.getStringAttribute("STUNAME",
                    "0");
            int studentID = Integer.parseInt(message
                    .getStringAttribute("STUDENTID", "0"));
            String className = message.getStringAttribute("CLASSNAME",
                    "0");
            int identity = Integer.parseInt(message
                    .getStringAttribute("IDENTITY", "0"));
            String identDesc = message.getStringAttribute("IDENTDESC",
                    "0");
            int schoolID = Integer.parseInt(message
                    .getStringAttribute("SCHOOLID", "0"));
            String schoolName = message.getStringAttribute("SCHOOLNAME",
                    "0");
            String userClassID = message.getStringAttribute(
                    "USERCLASSID", "0");
            int cityID = Integer.parseInt(message
                    .getStringAttribute("CITYID", "0"));
            String cityName = message.getStringAttribute("CITYNAME",
                    "0");
            String trueName = message.getStringAttribute("TRUENAME",
                    "0");
            if (!uid.equals("0") && !cid.equals("0")) {
                UserClassDao dao = new UserClassDao(JZSApplication.applicationContext);
                // The class record is looked up by USERCLASSID, not CLASSID; if no record exists,
                // the message is ignored.
                UserClass userClass = dao.getClassByUserClassId(userClassID);
                if (userClass != null) {
                    userClass.setClassStatus(Integer.parseInt(status));
                    userClass.setCityID(cityID);
                    userClass.setCityName(cityName);
                    userClass.setClassName(className);
                    userClass.setIdentdesc(identDesc);
                    userClass.setIdentity(identity);
                    userClass.setSchoolID(schoolID);
                    userClass.setSchoolName(schoolName);
                    userClass.setStuID(studentID);
                    userClass.setSTUNAME(stuName);
                    userClass.setTRUENAME(trueName);
                    new UserClassDao(JZSApplication.applicationContext)
                            .saveUserClass(userClass);

                    // Drops the cached class list and updates the login user's true name in
                    // memory. The context passed in must be a MainActivity, since it is cast to
                    // one to refresh the remind label.
                    JZSApplication.getInstance().setClassList(null);
                    JZSApplication.getLoginUser().setTRUENAME(trueName);

                    ((MainActivity) ctx).updateRemindLabel();

                }

            }
        } else if (action.equals("3001")) {// 标记通知已读
            String nid = message.getStringAttribute("NOTICEID",
                    "0");
            // STUDENTIDS is comma-separated, so "7,9" yields 7 and 9; IDs with no record under the
            // notice are skipped.
            String[] sids = message
                    .getStringAttribute("STUDENTIDS", "0").split(",");
            Map<String, JZSNoticeStudent> nsMap = new NoticeStudentDao(
                    JZSApplication.applicationContext).getNoticeList(nid);
            for (String sid : sids) {
                JZSNoticeStudent ns = nsMap.get(sid);
                if (ns != null) {
                    // Status 2 plus the current time in milliseconds mark that student's copy of
                    // the notice as read, and each record is saved separately.
                    ns.setMsgStatus(2);
                    ns.setReadTime(System.currentTimeMillis());
                    new NoticeStudentDao(JZSApplication.applicationContext)
                            .saveNotice(ns);

                }
            }

        }

    }
}
