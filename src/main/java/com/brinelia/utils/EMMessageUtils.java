/*
 * Turns incoming chat messages into local records and into short display text, choosing the
 * handling from each message's JZSMT string attribute. The two unread passes walk a conversation's
 * stored messages and hand each unread one to receiverMsg. receiverMsg parses the attribute
 * payloads, saves posts or official-account content through the DAOs, and queues image downloads.
 * ShowReceiverofMsg and getTxtMsg build one-line summaries, and removeMsg clears the unread flag
 * on a trailing reply or like. The class keeps no instance fields, and every method reads
 * conversation state from the chat SDK's singleton manager.
 */
package com.brinelia.utils;

import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.bean.JZSPost;
import com.brinelia.config.Enum.PostType;
import com.brinelia.dao.OfficialAccountContentDao;
import com.brinelia.dao.PostDao;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EMMessageUtils {

	// 线程类
	class receiveNewMsgThread implements Runnable {

		private String uuid;
		private Boolean isResetUnreadMsgCount;

		public receiveNewMsgThread(String uuid,
				Boolean isResetUnreadMsgCount) {
			super();
			this.uuid = uuid;
			this.isResetUnreadMsgCount = isResetUnreadMsgCount;
		}

		@Override
		public void run() {
			try {
				// An exception from the full pass is printed and dropped here, so it never escapes
				// the worker thread uncaught.
				receiverAllUnreadMsgThread(uuid, isResetUnreadMsgCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call returns a new object, which is harmless because the class keeps no fields.
	 */
	public static EMMessageUtils getInstance() {
		return new EMMessageUtils();
	}

	/**
	 * 处理当前会话所有未读记录
	 * 
	 * @param UUID
	 * @param isResetUnreadMsgCount
	 */
	public void receiverAllUnreadMsg(String UUID,
			Boolean isResetUnreadMsgCount) {
		// This is the most messages handled on the calling thread. For example, with 35 stored
		// messages only indexes 0 to 19 are checked here, and a worker thread then runs the full
		// pass.
		final int MSGCount = 20;

		// A conversation that reports no unread messages is left untouched, and its count is not
		// reset.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(UUID);
		int showMSGNum = 0;
		// 所有未读消息数
		if (conversation.getUnreadMsgCount() > 0) {
			// Messages are read in list order, and read messages inside the first MSGCount still
			// count toward the limit even though they are skipped.
			List<EMMessage> messages = conversation.getAllMessages();
			// 最多先处理前20条
			if (messages.size() <= MSGCount) {
				showMSGNum = messages.size();
			} else {
				showMSGNum = MSGCount;
			}
			for (int i = 0; i < showMSGNum; i++) {
				EMMessage message = messages.get(i);
				if (message.isUnread()) {
					receiverMsg(message);
				}
			}

			// 数据分批进入数据库
			if (messages.size() > MSGCount) {
				// 另开线程处理后续消息，未读数由该线程处理完后重置
				Thread thread = new Thread(new receiveNewMsgThread(UUID,
						isResetUnreadMsgCount));
				// With more than MSGCount messages, resetting the unread count is left to the
				// worker, which does it after its own pass. Otherwise the reset happens here, and
				// only when the caller asked for it.
				thread.start();
			} else if (isResetUnreadMsgCount)
				conversation.resetUnsetMsgCount();
		}
	}

	/**
	 * 处理当前会话所有未读记录-分步
	 * 
	 * @param UUID
	 * @param isResetUnreadMsgCount
	 */
	public void receiverAllUnreadMsgThread(String UUID,
			Boolean isResetUnreadMsgCount) {

		// Same as the first pass but with no limit: every unread message is handled synchronously
		// on the current thread, so all parsing and database writes happen there before the
		// optional reset.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(UUID);
		// 所有未读消息数
		if (conversation.getUnreadMsgCount() > 0) {
			List<EMMessage> messages = conversation.getAllMessages();
			for (EMMessage message : messages) {
				if (message.isUnread()) {
					receiverMsg(message);
				}
			}
			if (isResetUnreadMsgCount)
				conversation.resetUnsetMsgCount();
		}
	}

	/**
	 * 将宝典回复、点赞类型的最后一条消息标记为已读
	 * 
	 * @param conversation
	 */
	public void removeMsg(EMConversation conversation) {
		// Only the most recent message is checked. A null last message, or any JZSMT other than
		// GDREPLY or GDLIKE, changes nothing.
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			String jzsmt = lastMessage.getStringAttribute("JZSMT", "1");
			String msgId = lastMessage.getMsgId();
			if (jzsmt.equals("GDREPLY") || jzsmt.equals("GDLIKE")) {
				EMMessage message = conversation.getMessage(msgId);
				message.setUnread(false);
			}
		}
	}

	/**
	 * 根据消息类型将对应的消息信息存储到本地数据库
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	public int receiverMsg(EMMessage message) {
		// Returns 1 only when a GDLIKE message removes a like, and 0 otherwise, including for
		// unknown types, which store nothing.
		int rtnVal = 0;
		// A missing JZSMT reads as "1", which matches none of the branches below.
		String jzsmt = message.getStringAttribute("JZSMT", "1");
		String msgid = message.getMsgId();

		PostDao pDao = new PostDao(JZSApplication.applicationContext);

		// 老师通知
		if (jzsmt.equals("OATRANMSG")) {
			// OACONTENT holds JSON for one content object, with "0" as the fallback when it is
			// missing; nothing is saved or downloaded unless parsing yields an object.
			byte[] bs = message.getStringAttribute("OACONTENT", "0").getBytes();
			Type type = new TypeToken<JZSOfficialAccountContent>() {
			}.getType();
			JZSOfficialAccountContent content = JsonUtils.json2bean(bs, type);
			if (content != null) {
				OfficialAccountContentDao oDao = new OfficialAccountContentDao(
						JZSApplication.applicationContext);
				oDao.saveOfficialAccountContent(content);
				List<JZSOfficialAccountContent> lists = new ArrayList<JZSOfficialAccountContent>();
				lists.add(content);
				JZSImageUtils.downLoadOfficialAcountList(lists);
			}
		}

		// 加入群通知
		if (jzsmt.equals("OATRANGROUP")) {
			// Group-join notices save the content as OATRANMSG does, and also save a post keyed by
			// this message's id, with the recipient as GDUUID.
			byte[] bs = message.getStringAttribute("OACONTENT", "0").getBytes();
			Type type = new TypeToken<JZSOfficialAccountContent>() {
			}.getType();
			JZSOfficialAccountContent content = JsonUtils.json2bean(bs, type);
			if (content != null) {
				// 保存图文信息
				OfficialAccountContentDao oDao = new OfficialAccountContentDao(
						JZSApplication.applicationContext);
				oDao.saveOfficialAccountContent(content);
				List<JZSOfficialAccountContent> lists = new ArrayList<JZSOfficialAccountContent>();
				lists.add(content);
				JZSImageUtils.downLoadOfficialAcountList(lists);
				// 保存宝典文章
				JZSPost post = new JZSPost();
				post.setMSGID(msgid);
				post.setTITLE(content.getTITLE());
				post.setCOVERIMAGE(content.getCOVERIMAGE());
				post.setSUMMARY(content.getSUMMARY());
				post.setOFFICIALACCOUNTID(String.valueOf(content
						.getOFFICIALACCOUNTID()));
				// Only this branch sets TYPE; the GD branches leave it at JZSPost's default.
				post.setTYPE(PostType.OFFICIALACCOUNTCONTENT.getValue());
				post.setGDUUID(message.getTo());
				post.setCONTENTID(String.valueOf(content.getID()));
				// Unlike the GD branches, SUBJECTID and FROMUSERID get no digit check: a missing
				// attribute gives 0, while a non-numeric one throws NumberFormatException out of
				// receiverMsg.
				int subjectid = Integer.valueOf(message.getStringAttribute(
						"SUBJECTID", "0"));
				post.setSUBJECTID(subjectid);
				post.setCREATTIME(message.getMsgTime());
				post.setUSERID(Integer.valueOf(message.getStringAttribute(
						"FROMUSERID", "0")));

				PostDao postDao = new PostDao(
						JZSApplication.applicationContext);
				postDao.savePost(post);
			}
		}
		// 保存老师实时消息
		if (jzsmt.equals("OACONTENT")) {
			// Here OACONTENT is a JSON array, and every element is stamped with the message's send
			// time, formatted in the device's default time zone, before it is saved.
			byte[] bs = message.getStringAttribute("OACONTENT", "0").getBytes();
			Type type = new TypeToken<List<JZSOfficialAccountContent>>() {
			}.getType();
			List<JZSOfficialAccountContent> lists = JsonUtils.json2bean(bs,
					type);
			if (lists != null) {
				OfficialAccountContentDao oDao = new OfficialAccountContentDao(
						JZSApplication.applicationContext);
				for (JZSOfficialAccountContent c : lists) {
					String pattern = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					String date = sdf.format(new java.util.Date(message.getMsgTime()));
					c.setCREATEDATE(date);

					oDao.saveOfficialAccountContent(c);
				}
				JZSImageUtils.downLoadOfficialAcountList(lists);
			}
		}

		// 宝典消息解析
		if (jzsmt.equals("GDPOST")) {
			JZSPost post = new JZSPost();
			// 宝典编号
			post.setGDUUID(message.getTo());

			String subjectid = message.getStringAttribute("SUBJECTID", "0");
			// A value is parsed only if it is all digits and at most nine long, which keeps it
			// within int range. For example, "123" is stored as 123, while "-5", "" or
			// "1234567890" leave SUBJECTID unset.
			if (subjectid.matches("\\d+") && subjectid.length() < 10) {
				post.setSUBJECTID(Integer.parseInt(subjectid));
			}

			post.setMSGID(msgid);
			post.setREPLYID(0);
			post.setLIKEID(0);

			// The sender's account name becomes USERID only when it is a short number; otherwise
			// USERID stays unset.
			if (message.getFrom().matches("\\d+")
					&& message.getFrom().length() < 10) {
				post.setUSERID(Integer.parseInt(message.getFrom()));
			}

			// 文本内容
			post.setTXTCONTENT(((TextMessageBody) message.getBody())
					.getMessage());

			// The value is split on commas, so "a,b" becomes a two-element array; an empty or
			// missing value leaves REMAINUSERS unset.
			String guids = message.getStringAttribute("REMAINUSERS", "");
			if (!guids.equals("")) {
				String[] str = guids.split(",");
				post.setREMAINUSERS(str);
			}

			try {
				// 多图片消息
				JSONTokener jsonParser = new JSONTokener(
						message.getStringAttribute("FILES", "[]"));
				// A missing FILES attribute yields an empty array and no file arrays. A malformed
				// value raises JSONException, which is printed, and the post is still saved.
				JSONArray files = (JSONArray) jsonParser.nextValue();
				// 看它包含的文件个数
				if (files.length() > 0) {
					// Index i in the three parallel arrays describes the same file. If any key is
					// missing, getString throws and none of the arrays is set.
					String[] filetypes = new String[files.length()];
					String[] smallfiles = new String[files.length()];
					String[] largefiles = new String[files.length()];
					// 循环取出
					for (int i = 0; i < files.length(); i++) {
						JSONObject file = (JSONObject) files.opt(i);
						filetypes[i] = file.getString("FILETYPE");
						smallfiles[i] = file.getString("SMALLFILE");
						largefiles[i] = file.getString("LARGEFILE");
					}

					post.setFileTypes(filetypes);
					post.setSmallFiles(smallfiles);
					post.setLargeFiles(largefiles);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			post.setCREATTIME(message.getMsgTime());

			// The post is saved before image downloading starts, and the downloader receives the
			// raw message rather than the post.
			pDao.savePost(post);

			JZSImageUtils.downloadPostImage(message);

			Log.d("Main", "主题保存" + message.getBody().toString());
		}
		// 宝典回复
		else if (jzsmt.equals("GDREPLY")) {
			JZSPost post = new JZSPost();
			// 宝典编号
			post.setGDUUID(message.getTo());

			String subjectid = message.getStringAttribute("SUBJECTID", "0");
			String replyid = message.getStringAttribute("REPLYID", "0");
			String sourseid = message.getStringAttribute("SOURCEID", "0");

			if (subjectid.matches("\\d+") && subjectid.length() < 10) {
				post.setSUBJECTID(Integer.parseInt(subjectid));
			}
			if (replyid.matches("\\d+") && replyid.length() < 10) {
				post.setREPLYID(Integer.parseInt(replyid));
			}
			post.setMSGID(msgid);

			if (message.getFrom().matches("\\d+")
					&& message.getFrom().length() < 10) {
				post.setUSERID(Integer.parseInt(message.getFrom()));
			}

			// 如果存在原始编号
			if (sourseid.matches("\\d+") && sourseid.length() < 10
					&& Integer.parseInt(sourseid) > 0) {
				// A positive SOURCEID is treated as a reply id. The earlier post with that id
				// supplies the source message id and author that are copied onto this reply.
				JZSPost rPost = pDao.getPostByReplyId(Integer
						.parseInt(sourseid));
				post.setSOURSEMSGID(rPost.getMSGID());
				post.setSOURSEUSERID(rPost.getUSERID());
			}

			// 文本内容
			post.setTXTCONTENT(((TextMessageBody) message.getBody())
					.getMessage());
			post.setCREATTIME(message.getMsgTime());

			pDao.savePost(post);

			Log.d("Main", "回复保存" + message.getBody().toString());
		}
		// 宝典点赞
		else if (jzsmt.equals("GDLIKE")) {
			// TYPE "1", the default, records a new like as a post. Any other value deletes the
			// like named by LIKEID, passing the raw string on, so a missing attribute passes "0".
			String subjectid = message.getStringAttribute("SUBJECTID", "0");
			String likeid = message.getStringAttribute("LIKEID", "0");
			String sourseid = message.getStringAttribute("SOURCEID", "0");
			String type = message.getStringAttribute("TYPE", "1");

			// The notifier is stopped for every like message, whether it adds or removes a like.
			EMNotifier.getInstance(JZSApplication.applicationContext).stop();

			if (type.equals("1")) {
				JZSPost post = new JZSPost();
				// 宝典编号
				post.setGDUUID(message.getTo());
				if (subjectid.matches("\\d+") && subjectid.length() < 10) {
					post.setSUBJECTID(Integer.parseInt(subjectid));
				}
				if (likeid.matches("\\d+") && likeid.length() < 10) {
					post.setLIKEID(Integer.parseInt(likeid));
				}
				if (sourseid.matches("\\d+") && sourseid.length() < 10) {
					post.setREPLYSOURSEID(Integer.parseInt(sourseid));
				}
				if (message.getFrom().matches("\\d+")
						&& message.getFrom().length() < 10) {
					post.setUSERID(Integer.parseInt(message.getFrom()));
				}
				post.setMSGID(msgid);
				post.setCREATTIME(message.getMsgTime());

				pDao.savePost(post);
			} else {
				pDao.deletePostLike(likeid);
				rtnVal = 1;
			}

			Log.d("Main", "点赞保存" + message.getBody().toString());
		}

		return rtnVal;
	}

	/**
	 * 获取消息的摘要显示文本
	 * 
	 * @param message
	 */
	public String ShowReceiverofMsg(EMMessage message) {
		// Stays empty for any other type, and also when OATRANGROUP content cannot be parsed.
		String rtnMsg = "";

		// 消息日志类型
		String jzsmt = message.getStringAttribute("JZSMT", "1");
		// 直接显示宝典消息
		if (jzsmt.equals("GDPOST")) {
			rtnMsg = ((TextMessageBody) message.getBody()).getMessage();
			try {
				// 多图片消息
				JSONTokener jsonParser = new JSONTokener(
						message.getStringAttribute("FILES", "[]"));
				JSONArray files = (JSONArray) jsonParser.nextValue();
				// 看它包含的文件个数
				if (files.length() > 0) {
					// One marker is appended however many files there are; text "hi" with two
					// files gives "hi[图片]".
					rtnMsg += "[图片]";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (jzsmt.equals("GDREPLY")) {
			rtnMsg = ((TextMessageBody) message.getBody()).getMessage();
		} else if (jzsmt.equals("GDLIKE")) {
			rtnMsg = "赞";
		} else if (jzsmt.equals("OATRANGROUP")) {
			String oaContent = message.getStringAttribute("OACONTENT", "0");
			byte[] bs = oaContent.getBytes();
			Type type = new TypeToken<JZSOfficialAccountContent>() {
			}.getType();
			JZSOfficialAccountContent content = JsonUtils.json2bean(bs, type);
			if (content != null) {
				rtnMsg = "[链接]" + content.getTITLE();
			}
		}

		return rtnMsg;
	}

	/**
	 * 获取显示在会话列表中的文字消息
	 * 
	 * @param message
	 */
	public String getTxtMsg(EMMessage message) {
		// Only OATRANMSG gets special text here. Every other type, including a missing JZSMT,
		// shows the body, which must be a TextMessageBody or the cast fails.
		String jzsmt = message.getStringAttribute("JZSMT", "1");

		String rtnMsg = "";

		if (jzsmt.equals("OATRANMSG")) {
			String oaContent = message.getStringAttribute("OACONTENT", "0");
			byte[] bs = oaContent.getBytes();
			Type type = new TypeToken<JZSOfficialAccountContent>() {
			}.getType();
			JZSOfficialAccountContent content = JsonUtils.json2bean(bs, type);
			if (content != null) {
				rtnMsg = "[链接]" + content.getTITLE();
			}
		} else {
			// 接收到的消息
			rtnMsg = ((TextMessageBody) message.getBody()).getMessage()
					.toString();
		}
		return rtnMsg;
	}
}
