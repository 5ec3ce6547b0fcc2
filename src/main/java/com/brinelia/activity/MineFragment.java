/*
 * Shows the signed-in user's profile page: name, class name, avatar, two reminder badges, an
 * update badge, and rows that open other screens or sign out. onActivityCreated looks up every
 * view and registers this fragment as their click listener. It also hides the children and class
 * rows when the local database holds no parent or teacher classes. initData then fills the text,
 * avatar and badges from application state. It uses those views, so it must only run after
 * onActivityCreated; onResume and onHiddenChanged trigger it only while the fragment is not
 * hidden.
 */
package com.brinelia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.Identity;
import com.brinelia.dao.UserClassDao;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.CheckVersionAndUpdateUtils;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.LoginUtils;
import com.brinelia.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment implements OnClickListener {
	/**
	 * Re-read from the application on each initData, so it stays null until the first refresh and
	 * is null afterwards whenever no user is signed in.
	 */
	private LoginUser loginUser;
	private ImageView img_Avator;

	private RelativeLayout rl_about;// 关于
	private RelativeLayout rl_advice;// 意见反馈
	private RelativeLayout rl_cancellogin;// 退出登录
	private RelativeLayout rl_children;// 我的孩子
	private RelativeLayout rl_class;// 班级
	private RelativeLayout rl_setting;// 设置
	private RelativeLayout rl_blacklist;// 黑名单
	private RelativeLayout rl_Avator;//  Avator

	private TextView tv_name;// 姓名
	private TextView tv_class_name;// 班级名称
	private TextView children_remind_flag;
	private TextView class_remind_flag;
	private TextView updata_flag;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Starts true, so onResume alone never calls initData at first; the first refresh waits for
	 * onHiddenChanged(false), and after that every resume while shown refreshes again.
	 */
	private Boolean hidden = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so a later onResume knows whether the page is shown; becoming visible refreshes
		// at once rather than waiting for a resume.
		this.hidden = hidden;
		if (!hidden) {
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			initData();
		}
	}

	private void initData() {
		// Read again on every refresh so a login or logout elsewhere is picked up. When it is
		// null, the name, class and avatar keep their previous contents but the badges are still
		// recomputed.
		loginUser = JZSApplication.getLoginUser();
		if(loginUser!=null)
		{
			tv_name.setText(UserUtils.getInstance().getNAME(getActivity()));
			tv_class_name.setText(UserUtils.getInstance().getClassName(
				getActivity()));
			img_Avator.setImageDrawable(JZSImageUtils.getImageDrawable(getActivity(), JZSApplication.getInstance().getUserID()));
		}
		

		updateRemindLabel();
		// The update badge is handed to CheckVersionAndUpdateUtils along with this screen's
		// activity, using the view found in onActivityCreated.
		CheckVersionAndUpdateUtils.getInstance(getActivity()).updateVersionFlag(updata_flag);
	}
	/**
	 * Single divider that onActivityCreated hides along with the children or class row.
	 */
	private ImageView iv_childrenseparate;
	// 提醒标识刷新
	public void updateRemindLabel() {
		// Scans every class in the application's map. A class with status 4 lights the children
		// badge when the user's identity in it is PARENT, and the class badge for any other
		// identity, so one such class of each kind is enough. For example, one parent class at
		// status 4 and teacher classes at other statuses show only the children badge. An empty
		// map hides both badges.
		Map<String, UserClass> ucMap = JZSApplication.getInstance()
				.getClassList();
		Boolean classIsVisible = false;
		Boolean childrenIsVisible = false;
		for (UserClass uc : ucMap.values()) {
			if (uc.getClassStatus() == 4) {

				if (String.valueOf(uc.getIdentity()).equals(
						Identity.PARENT.getValue())) {
					childrenIsVisible = true;
				} else {
					classIsVisible = true;
				}
			}
		}

		if (classIsVisible) {
			// The badges are looked up at the very end of onActivityCreated. These null checks let
			// this public method run before that without failing, leaving the badges untouched.
			if (class_remind_flag != null) {
				class_remind_flag.setVisibility(View.VISIBLE);
			}
		} else {
			if (class_remind_flag != null) {
				class_remind_flag.setVisibility(View.INVISIBLE);
			}
		}

		if (childrenIsVisible) {
			if (children_remind_flag != null) {
				children_remind_flag.setVisibility(View.VISIBLE);
			}
		} else {
			if (children_remind_flag != null) {
				children_remind_flag.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置图标
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).build();

		imageLoader = ImageLoader.getInstance();

		rl_Avator = (RelativeLayout) getView().findViewById(R.id.rl_Avator);
		rl_Avator.setOnClickListener(this);
		
		rl_about = (RelativeLayout) getView().findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);
		rl_advice = (RelativeLayout) getView().findViewById(R.id.rl_advice);
		rl_advice.setOnClickListener(this);
		rl_cancellogin = (RelativeLayout) getView().findViewById(
				R.id.rl_cancellogin);
		rl_cancellogin.setOnClickListener(this);
		rl_blacklist = (RelativeLayout) getView().findViewById(
				R.id.rl_blacklist);
		rl_blacklist.setOnClickListener(this);
		rl_setting = (RelativeLayout) getView().findViewById(R.id.rl_setting);
		rl_setting.setOnClickListener(this);
		rl_children = (RelativeLayout) getView().findViewById(R.id.rl_children);
		rl_children.setOnClickListener(this);
		rl_class = (RelativeLayout) getView().findViewById(R.id.rl_class);
		rl_class.setOnClickListener(this);
		img_Avator = (ImageView) getView().findViewById(R.id.img_Avator);
		img_Avator.setOnClickListener(this);
		tv_name = (TextView) getView().findViewById(R.id.tv_name);
		tv_class_name = (TextView) getView().findViewById(R.id.tv_class_name);
		iv_childrenseparate = (ImageView) getView().findViewById(R.id.iv_childrenseparate);
		// Row visibility is decided once, when the view is created, from the local database. The
		// badges, in contrast, follow the application's in-memory class map on every refresh.
		UserClassDao ucDao = new UserClassDao(JZSApplication.applicationContext);
		List<UserClass> ucListOfParent = ucDao.getClassList(Identity.PARENT);
		List<UserClass> ucListOfTeacher = ucDao.getClassList(Identity.TEACHER);
		// The one divider is hidden when either list is empty, so it shows only while both the
		// children and the class rows are present.
		if (ucListOfParent.size() == 0) {
			rl_children.setVisibility(View.GONE);
			if(iv_childrenseparate!=null)
			{
				iv_childrenseparate.setVisibility(View.GONE);
			}	
		}
		if (ucListOfTeacher.size() == 0) {
			rl_class.setVisibility(View.GONE);
			if(iv_childrenseparate!=null)
			{
				iv_childrenseparate.setVisibility(View.GONE);
			}
		}
		// These lookups come last, so any updateRemindLabel call before this point sees null
		// badges and skips them.
		children_remind_flag = (TextView) getView().findViewById(R.id.children_remind_flag);
		class_remind_flag = (TextView) getView().findViewById(R.id.class_remind_flag);
		updata_flag = (TextView) getView().findViewById(R.id.updata_flag);
	}

	@Override
	public void onClick(View v) {
		// Every row and the avatar image share this listener; ids without a case fall to default
		// and are ignored.
		switch (v.getId()) {
		case R.id.rl_about:
			aboutClick();
			break;

		case R.id.rl_advice:
			adviceClick();
			break;
		case R.id.rl_blacklist:
			Intent bListIntent = new Intent(getActivity(),
					BlacklistActivity.class);
			startActivity(bListIntent);
			break;
		// The avatar row opens the profile editor, while the avatar image itself, in the next
		// case, opens a viewer for the picture.
		case R.id.rl_Avator:
			Intent intent = new Intent(getActivity(),
					MineInfoActivity.class);
			startActivity(intent);
			break;
		// This case and the two ConfirmChildrenActivity cases read loginUser, which only initData
		// assigns; without it they do nothing.
		case R.id.img_Avator:
			if (loginUser == null)
				break;
			//显示用户头像
			Intent intentShower = new Intent(getActivity(),
					ImageShower.class);
			// The viewer receives the user id converted to a string under the USERID key.
			intentShower.putExtra("USERID", String.valueOf(loginUser.getID()));
			startActivity(intentShower);
			break;
		case R.id.rl_children:
			if (loginUser == null)
				break;
			Intent intentChildren = new Intent(getActivity(),
					ConfirmChildrenActivity.class);
			// The children and class rows open the same screen with the same stored phone number
			// and password; the SOURCE extra is the only difference between them.
			intentChildren.putExtra("SOURCE", "CHILDREN");
			intentChildren.putExtra("PHONENO", loginUser.getUSERNAME());
			intentChildren.putExtra("PASSWORD", loginUser.getPASSWORD());
			startActivity(intentChildren);
			break;
		case R.id.rl_class:
			if (loginUser == null)
				break;
			Intent intentClass = new Intent(getActivity(),
					ConfirmChildrenActivity.class);
			intentClass.putExtra("SOURCE", "CLASS");
			intentClass.putExtra("PHONENO", loginUser.getUSERNAME());
			intentClass.putExtra("PASSWORD", loginUser.getPASSWORD());
			startActivity(intentClass);
			break;
		case R.id.rl_setting:
			Intent intentSetting = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.rl_cancellogin:
			cancelLogin();
			break;

		default:
			break;
		}
	}

	// 退出登录
	private void cancelLogin() {
		// Logout runs only inside the confirm listener passed here, so nothing is signed out until
		// that listener fires.
		AlertDialogUtils
				.getInstance()
				.show(getActivity(),
						getResources().getString(R.string.msg_cancelapp),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								LoginUtils.getInstance(getActivity()).logout();
							}
						},getActivity().getResources().getString(R.string.cancel),"退出登录");

	}

	// 意见反馈
	private void adviceClick() {
		Intent intent = new Intent(getActivity(), AdviceActivity.class);
		startActivity(intent);
	}
	// 关于
	private void aboutClick() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		startActivity(intent);
	}
}
