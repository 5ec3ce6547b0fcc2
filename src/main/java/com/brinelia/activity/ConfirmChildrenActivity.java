/*
 * Links the signed-in user to school classes, either as a parent relating to children or as a
 * teacher relating to classes, then uploads each class's status. With no SOURCE extra it runs the
 * registration path: it posts the phone number, a 16-length MD5 of the password and the code,
 * wipes the local tables and stores the returned classes and login user. It then shows the parent
 * classes first and the teacher classes second. With a SOURCE extra it reads the stored classes
 * for one identity and offers submit only when a class is changed or unactive. Each async handler
 * sets actionFlag and actionMsg in onSuccess and reads them in onSuccessUIAction.
 */
package com.brinelia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.RegiRelationAdapter;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.RegiRelation;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.Identity;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.Status;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DbOpenHelper;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.dao.UserClassDao;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.utils.MD5;
import com.brinelia.utils.MD5.EncryptLength;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmChildrenActivity extends cBaseActivity implements
		OnClickListener {
	private Spinner sp_Relation = null;
	private ArrayAdapter arrayAdapter = null;
	private ListView lv_relationList;
	private RegiRelationAdapter relaRelationAdapter;
	private Button btn_Submit;
	private String phoneNo;
	private String password;
	private String code; // 短信验证码，随注册请求交服务器核对
	/**
	 * Parent classes are always shown before teacher classes; after a parent submit this list is
	 * cleared so the next submit is treated as the last step.
	 */
	private List<UserClass> ucListOfParent = new ArrayList<UserClass>();
	private List<UserClass> ucListOfTeacher = new ArrayList<UserClass>();
	/**
	 * Decides which list the adapter shows and whether IDENTDESC carries a relation; set from
	 * SOURCE or by relaChildren and relaTeach.
	 */
	private Identity identity;

	private RelativeLayout rl_relation;
	private TextView tv_rela;
	private TextView tv_relation;
	/**
	 * Null or empty means the registration path; "CHILDREN" means parent, and any other value
	 * means teacher.
	 */
	private String source = "";
	private ImageView iv_back;
	private UserClassDao ucDao = new UserClassDao(
			JZSApplication.applicationContext);
	/**
	 * Set to true when any submitted class carries an error entry, and never reset here; it
	 * decides whether an error dialog appears before the official accounts load.
	 */
	private Boolean isHadError = false;

	/**
	 * Relation labels for the spinner; the selected one is sent as IDENTDESC for parents.
	 */
	String[] arrStr = { "妈妈", "爸爸", "奶奶", "爷爷", "姥姥", "姥爷", "其他" };

	private LoadDatahandler loadDataHandler = null;
	private JZSAsyncHttpResponseHandler responseHandler = null;
	private List<JZSOfficialAccount> officialAcountList = null;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_confirmchildren);

	}

	@Override
	public void findViewById() {
		sp_Relation = (Spinner) findViewById(R.id.sp_Relation);
		lv_relationList = (ListView) findViewById(R.id.lv_relationList);
		lv_relationList.setEnabled(false);
		this.btn_Submit = (Button) findViewById(R.id.btn_Confirm);
		this.btn_Submit.setOnClickListener(this);
		rl_relation = (RelativeLayout) findViewById(R.id.rl_relation);
		tv_rela = (TextView) findViewById(R.id.tv_rela);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void initWidgets() {
		Intent intent = this.getIntent();
		if (intent != null) {
			this.phoneNo = intent.getStringExtra("PHONENO");
			this.password = intent.getStringExtra("PASSWORD");
			this.code = intent.getStringExtra("CODE");
			this.source = intent.getStringExtra("SOURCE");
		}
		// Starts as PARENT with the phone number; updateData later replaces both the list and the
		// identity.
		relaRelationAdapter = new RegiRelationAdapter(this.mContext,
				Identity.PARENT, phoneNo);
		lv_relationList.setAdapter(relaRelationAdapter);
		this.sp_Relation.setOnItemSelectedListener(new SpinnerSelectedListener());
		this.sp_Relation.setVisibility(View.VISIBLE);

		initDropDownList();

		// The registration path hides the back arrow and must fetch classes from the server; the
		// other path reads them from the local database.
		if (this.source == null || this.source.equals("")) {
			iv_back.setVisibility(View.GONE);
			getUserClassInfo();
		} else {
			iv_back.setOnClickListener(this);
			identity = this.source.equals("CHILDREN") ? Identity.PARENT
					: Identity.TEACHER;
			initDataOfMine();
		}

	}

	// 初始化关联下列列表
	private void initDropDownList() {
		arrayAdapter = new ArrayAdapter(this.getBaseContext(),
				android.R.layout.simple_spinner_item, arrStr);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.sp_Relation.setAdapter(arrayAdapter);

	}

	// 下拉列表
	class SpinnerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.btn_Confirm:
			// Shows the relation prompt and stops, rather than submitting, when the selected
			// relation text is empty.
			if (TextUtils.isEmpty(this.sp_Relation.getSelectedItem()
					.toString())

			) {
				AlertDialogUtils.getInstance().showNoCancel(this.mContext,
						this.mContext.getResources().getString(R.string.msg_rela_parentandchildren),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				return;
			} else
				this.submitClick();
			break;

		default:

			break;
		}

	}

	/**
	 * Stores contacts from data and discussions from the GROUPDISCUSS key of other, skipping
	 * either one when it is null. It then requests header images for every contact the application
	 * holds. Failures there are only printed, so the caches are still cleared afterwards.
	 */
	private void downLoadContactList(
			HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>> httpResponse) {
		List<JZSContact> contactList = httpResponse.getData();
		if (contactList != null) {
			ContactDao cDao = new ContactDao(
					JZSApplication.applicationContext);
			cDao.saveContactList(contactList);
		}

		Map<String, List<JZSDiscuss>> groupMap = httpResponse.getOther();
		if (groupMap != null) {
			List<JZSDiscuss> discussList = groupMap.get("GROUPDISCUSS");

			if (discussList != null) {
				DiscussDao dDao = new DiscussDao(
						JZSApplication.applicationContext);
				dDao.saveDiscussList(discussList);
			}

		}
		// 下载联系人头像
		try {
			Map<String, JZSContact> cMap = JZSApplication.getInstance()
					.getAllContactList();
			List<JZSContact> cList = new ArrayList<JZSContact>();
			cList.addAll(cMap.values());
			JZSImageUtils.downloadUserHeaderFile(cList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Drops the application's cached contact and class lists once the downloads are saved.
		JZSApplication.getInstance().setContactList(null);
		JZSApplication.getInstance().setClassList(null);
	}

	/**
	 * Encodes each class as id;status, or id;-1;reason when the adapter's error map has its id,
	 * joined by commas. For example, class 12 fine and class 15 with error "x" gives
	 * "12;1,15;-1;x".
	 */
	private void submitClick() {

		String itemSeparator = ",";
		String fieldSeparator = ";";
		String errStatus = "-1";
		String rightStatus = "1";

		final List<UserClass> userList = this.relaRelationAdapter.getData();
		final HashMap<String, String> errList = this.relaRelationAdapter
				.getErrUserClassArray();

		String ucList = "";
		for (UserClass user : userList) {
			String ucString = String.valueOf(user.getUSERCLASSID());
			if (errList.containsKey(ucString)) {
				isHadError = true;
				ucString += fieldSeparator + errStatus + fieldSeparator
						+ errList.get(ucString);
			} else {
				ucString += fieldSeparator + rightStatus;
			}
			if (!ucList.isEmpty())
				ucList += itemSeparator + ucString;
			else
				ucList = ucString;
		}

		// Only parents send a relation: the spinner choice, replaced by tv_rela's text when that
		// is non-empty, as it is when the stored description was shown.
		String idenDesc = "";
		if (this.identity == Identity.PARENT) {
			idenDesc = this.sp_Relation.getSelectedItem().toString();
			if (!(TextUtils.isEmpty(this.tv_rela.getText().toString())))
				idenDesc = this.tv_rela.getText().toString();
		}

		final String ucListString = ucList;
		final String fIdentDesc = idenDesc;

		RequestParams params = new RequestParams();
		params.put("UCLIST", ucList);
		params.put("IDENTDESC", idenDesc);
		HttpClientUtils.httpPost("discuss/updateUserClass", params,
				new JZSAsyncHttpResponseHandler(this, new LoadDatahandler() {

					public void onSuccess(byte[] data) {
						super.onSuccess(data);
						Type type = new TypeToken<HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>>>() {
						}.getType();

						HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>> httpResponse = JsonUtils
								.json2bean(data, type);

						if (httpResponse != null) {
							if (httpResponse.getResult().equals(
									ResponseResult.SUCCESS.getValue())) {
								
								// 保存班级信息
								String[] ucArray = ucListString.split(",");
								UserClassDao ucDao = new UserClassDao(
										JZSApplication.applicationContext);

								for (String s : ucArray) {
									String[] fields = s.split(";");
									if (fields.length > 1) {
										String userClassID = fields[0];
										String status = fields[1].equals("-1")?Status.ERROR.getValue():fields[1];
										UserClass userClass = new UserClass();
										userClass.setUSERCLASSID(Integer
												.valueOf(userClassID));
										userClass.setClassStatus(Integer
												.valueOf(status));
										userClass.setIdentdesc(fIdentDesc);
										ucDao.updateUserClass(userClass);
									}
								}
								// 清空缓存数据
								JZSApplication.getInstance().setContactList(
										null);
								JZSApplication.getInstance().setDiscussList(
										null);
								
								JZSApplication.getInstance().setClassList(
										null);
								JZSApplication.getInstance()
										.setOfficialAccountList(null);

								// On the registration path with both parent and teacher classes,
								// flag 0 moves on to the teacher step without downloading
								// contacts. A single identity downloads contacts and finishes with
								// flag 3. The SOURCE path downloads, returns to the main screen
								// and toasts with flag 1.
								if (source == null || source.isEmpty() || source == "") {

									if (ucListOfParent.size() > 0
											&& ucListOfTeacher.size() > 0) {
										actionFlag = 0;
										actionMsg = "操作成功";
									} else {
										downLoadContactList(httpResponse);
										actionFlag = 3;
										actionMsg = "操作成功";
									}
								} else {
									downLoadContactList(httpResponse);
									back();
									actionFlag = 1;
									actionMsg = "操作成功";
								}

							} else {
								actionFlag = 2;
								actionMsg = "服务器异常，请稍后再试";
							}
						}
					}

					@Override
					public void onSuccessUIAction() {

						// Clearing the parent list makes the size check fail on the next submit,
						// so the teacher submit takes the flag 3 path and ends the flow.
						if (actionFlag == 0) {
							ucListOfParent.clear();
							relaTeach();
							tv_relation.setText("关联老师");
						} else if (actionFlag == 1) {
							Toast.makeText(mContext, actionMsg,
									Toast.LENGTH_LONG).show();
						} else if (actionFlag == 2) {
							Toast.makeText(getBaseContext(), actionMsg,
									Toast.LENGTH_LONG).show();
						} else if (actionFlag == 3) {
							// With an error entry, the accounts load only when the dialog's button
							// is pressed; otherwise they load at once.
							if (isHadError) {
								AlertDialogUtils.getInstance().showNoCancel(
										mContext,
										mContext.getResources().getString(R.string.msg_rela_error),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												loadOfficialAccount();
												dialog.dismiss();
											}
										});
							} else {
								// 跳转到首页
								loadOfficialAccount();
							}
						}
					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

				}, 2, "正在完成关联，请稍候……"));
	}

	/**
	 * Requests up to 100 followed official accounts for the login user, starting at 0, and saves
	 * them locally. Flag 0 opens MainActivity with action Login and finishes this screen. Flag 1
	 * means a non-success result, and flag 2 means a response that could not be parsed.
	 */
	public void loadOfficialAccount() {

		RequestParams params = new RequestParams();
		params.put("USERID", String.valueOf(JZSApplication.getLoginUser().getID()));
		String startIndex = "0";
		params.put("STARTINDEX", startIndex);
		String count = "100";
		params.put("COUNT", count);

		loadDataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(byte[] data) {

				Type type = new TypeToken<HttpResponseUtils<List<JZSOfficialAccount>, Object>>() {
				}.getType();

				HttpResponseUtils<List<JZSOfficialAccount>, Object> httpResponse = JsonUtils
						.json2bean(data, type);

				System.err.println("arg2:" + new String(data));
				if (httpResponse != null) {
					if (httpResponse.getResult().equals(
							ResponseResult.SUCCESS.getValue())) {
						officialAcountList = httpResponse.getData();
						OfficialAccountDao officialAccountDao = new OfficialAccountDao(
								JZSApplication.applicationContext);
						officialAccountDao
								.saveOfficialAccount(officialAcountList);
						actionFlag = 0;
					} else {
						actionFlag = 1;
						actionMsg = "公众号数据处理失败";
					}
				} else {
					actionFlag = 2;
					actionMsg = "请求失败";
				}
			}

			@Override
			public void onSuccessUIAction() {
				if (actionFlag == 0) {
					startActivity(new Intent(ConfirmChildrenActivity.this,
							MainActivity.class).putExtra("action", "Login"));
					ConfirmChildrenActivity.this.finish();

				} else if (actionFlag == 1) {
					// 公众号数据处理失败
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_SHORT)
							.show();

				} else if (actionFlag == 2) {
					// 请求失败
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		};
		responseHandler = new JZSAsyncHttpResponseHandler(mContext,
				loadDataHandler, 2, "公众号加载中...");

		HttpClientUtils.httpPost("officialaccount/getFollowAllAccount", params,
				responseHandler);

	}

	/**
	 * Reads the classes just saved by getUserClassInfo and shows the parent list with the relation
	 * spinner when one exists, otherwise the teacher list. With neither, the screen stays as it
	 * was.
	 */
	private void initDataOfRegi() {

		ucListOfParent = ucDao.getClassList(Identity.PARENT);
		ucListOfTeacher = ucDao.getClassList(Identity.TEACHER);

		if (ucListOfParent.size() > 0) {
			relaChildren();
			tv_relation.setText("关联孩子");
			this.sp_Relation.setVisibility(View.VISIBLE);
			rl_relation.setVisibility(View.VISIBLE);
			tv_rela.setVisibility(View.GONE);
		} else if (ucListOfTeacher.size() > 0) {
			relaTeach();
			tv_relation.setText("关联班级");
			rl_relation.setVisibility(View.GONE);
		}

	}

	/**
	 * For parents it shows the first stored class's relation as fixed text instead of the spinner,
	 * so it expects at least one stored parent class. The submit button appears only when
	 * isHadStatus finds a class needing confirmation.
	 */
	private void initDataOfMine() {

		Boolean isShowSubmit = false;
		if (this.identity == Identity.PARENT) {
			// 查询关联孩子
			ucListOfParent = ucDao.getClassList(Identity.PARENT);
			relaChildren();
			tv_relation.setText("孩子");
			String identDesc = ucListOfParent.get(0).getIdentdesc();
			this.sp_Relation.setVisibility(View.GONE);
			tv_rela.setVisibility(View.VISIBLE);
			tv_rela.setText(identDesc);
			rl_relation.setVisibility(View.VISIBLE);
			isShowSubmit = isHadStatus(ucListOfParent);
		} else {

			ucListOfTeacher = ucDao.getClassList(Identity.TEACHER);
			relaTeach();
			tv_relation.setText("班级");
			isShowSubmit = isHadStatus(ucListOfTeacher);
			rl_relation.setVisibility(View.GONE);
		}

		if (isShowSubmit) {
			btn_Submit.setVisibility(View.VISIBLE);
		} else {
			btn_Submit.setVisibility(View.GONE);
		}

	}

	/**
	 * Compares the status as a string with the HADCHANGED and UNACTIVE values and stops at the
	 * first match; an empty list gives false.
	 */
	private Boolean isHadStatus(List<UserClass> ucList) {
		Boolean rtnVal = false;
		for (UserClass uc : ucList) {
			// 已修改或未激活
			if (String.valueOf(uc.getClassStatus()).equals(
					Status.HADCHANGED.getValue())
					|| String.valueOf(uc.getClassStatus()).equals(
							Status.UNACTIVE.getValue())) {
				rtnVal = true;
				break;
			}
		}
		return rtnVal;
	}

	/**
	 * Switches identity and adapter only when parent classes exist, leaving the previous list
	 * shown otherwise.
	 */
	private void relaChildren() {
		if (ucListOfParent.size() > 0) {
			identity = Identity.PARENT;
			relaRelationAdapter.updateData(ucListOfParent, identity);
		}

	}

	/**
	 * The relation row and text are hidden even when no teacher classes exist, since teachers send
	 * no relation.
	 */
	private void relaTeach() {
		if (ucListOfTeacher.size() > 0) {
			identity = Identity.TEACHER;
			relaRelationAdapter.updateData(ucListOfTeacher, identity);
		}

		rl_relation.setVisibility(View.GONE);
		tv_rela.setVisibility(View.GONE);
	}

	/**
	 * Sends the password as a 16-length MD5 and the code as given. On success the local tables are
	 * all deleted before the new class list is saved, and the returned user becomes the login
	 * user. The plain password and the id are kept on the application.
	 */
	private void getUserClassInfo() {
		RequestParams params = new RequestParams();
		params.put("PHONENO", this.phoneNo);
		String psd = MD5.calcMD5(password, EncryptLength.EL_16);
		params.put("PASSWORD", psd);
		params.put("CODE", this.code);
		HttpClientUtils.httpPost("user/updateUserInfo", params,
				new JZSAsyncHttpResponseHandler(this, new LoadDatahandler() {

					@Override
					public void onSuccess(byte[] data) {
						super.onSuccess(data);
						Type type = new TypeToken<HttpResponseUtils<List<UserClass>, RegiRelation>>() {
						}.getType();

						HttpResponseUtils<List<UserClass>, RegiRelation> httpResponse = JsonUtils
								.json2bean(data, type);

						if (httpResponse != null) {
							if (httpResponse.getResult().equals(
									ResponseResult.SUCCESS.getValue())) {

								List<UserClass> ucList = httpResponse.getData();
								RegiRelation regiRelation = httpResponse
										.getOther();

								DbOpenHelper.getInstance(mContext)
										.DeleteAllTable();

								UserClassDao ucDao = new UserClassDao(
										JZSApplication.applicationContext);
								ucDao.saveUserClassList(ucList);
								LoginUser loginUser = regiRelation.getUser();
										
								JZSApplication.setLoginUser(loginUser);						
								JZSApplication.getInstance().setUserName(loginUser.getUSERNAME());
								JZSApplication.getInstance().setPassword(password);
								JZSApplication.getInstance().setUserID(loginUser.getID());

							} else {
								actionFlag = 1;
								actionMsg = "服务器异常，请稍后再试";
							}
						} else {
							actionFlag = 2;
							actionMsg = "服务器异常，请稍后再试";
						}
					}

					@Override
					public void onSuccessUIAction() {

						if (actionFlag == 0) {
							// Only the registration path fills the screen from the saved classes;
							// the SOURCE path already did so in initWidgets.
							if (source == null || source.isEmpty() || source == "")
								// 初始化数据
								initDataOfRegi();
						} else if (actionFlag == 1) {
							Toast.makeText(getBaseContext(), actionMsg,
									Toast.LENGTH_LONG).show();
						} else if (actionFlag == 2) {
							Toast.makeText(getBaseContext(), actionMsg,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);

					}

				}, 2, "正在获取班级信息，请稍候……"));
	}

	/**
	 * Starts MainActivity without finishing this one.
	 */
	public void back() {
		startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * super is never called, so the back key never finishes this screen; with a source it only
	 * starts MainActivity, and without one it does nothing.
	 */
	@Override
	public void onBackPressed() {
		// 有来源时才允许返回
		if (this.source != null && !this.source.equals("")) {
			back();
		}
	}

}
