/*
 * Lists the logged-in user's class relations, one row per record with area, school, class and a
 * name, and lets the user flag a wrong relation. Each row's status decides which panels show, and
 * for changed, inactive or zero status the error panel opens a correction dialog. The dialog's
 * reason dictionary is fetched once by HTTP and cached in _dictionaryArray. The reasons chosen for
 * each relation are kept in _ErrUserClassArray, keyed by user-class ID as a pipe-joined string
 * that callers read through getErrUserClassArray.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.activity.CustomDialog;
import com.brinelia.bean.Dictionary;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.Identity;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.Status;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RegiRelationAdapter extends BaseAdapter{

	private List<UserClass> _relaUserList=new ArrayList<UserClass>();
	private LayoutInflater _mInflater;
	private Context _context;
	private Dictionary[] _dictionaryArray=null;
	/**
	 * Replaced with a row's student ID when its error panel is clicked and that ID is not zero;
	 * otherwise it keeps its previous value.
	 */
	private String _selStuID="-1";//纠错的学生ID值
	private String _phoneNo="";//手机号
	public int _height=0;
	/**
	 * Adapter-level identity, which picks the explanation text and the dictionary name; each row's
	 * own identity picks the displayed name.
	 */
	private com.brinelia.config.Enum.Identity _identity;
	
	
	/**
	 * Maps a relation's user-class ID to its chosen reasons, each followed by a pipe, e.g. "a|b|";
	 * confirming an empty selection removes the entry.
	 */
	private HashMap<String, String> _ErrUserClassArray=new HashMap<String,String>();
	public HashMap<String, String> getErrUserClassArray(){
		return _ErrUserClassArray;
	}
	
	public RegiRelationAdapter(Context context,com.brinelia.config.Enum.Identity identity,String phoneNo) {
		
		_mInflater=LayoutInflater.from(context);
		_context=context;
		_identity=identity;
		_phoneNo=phoneNo;
	}
	
	public void updateData(List<UserClass> list,com.brinelia.config.Enum.Identity identity){
		_identity=identity;
		// Adopts the given list object rather than copying it, so later add and addMore calls
		// append to the caller's list.
		_relaUserList=list;
		
		notifyDataSetChanged();
	}
	
	public void addMore(List<UserClass> list){
		_relaUserList.addAll(list);
		
		notifyDataSetChanged();
	}
	
	public void add(UserClass relaUser){
		_relaUserList.add(relaUser);
		
		notifyDataSetChanged();
	}
	
	public List<UserClass> getData(){
		return _relaUserList;
	}
	
	@Override
	public int getCount() {
		return _relaUserList==null?0:_relaUserList.size();
	}

	@Override
	public UserClass getItem(int position) {
		return _relaUserList==null?null:_relaUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserClass relaUser=_relaUserList.get(position);
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, and the holder built here is captured by this row's
		// click listener and dialog callbacks.
		convertView = _mInflater.inflate(R.layout.item_relation_info, parent, false);
		holder.tv_SchoolArea=(TextView)convertView.findViewById(R.id.tv_Area);
		holder.tv_SchollName=(TextView)convertView.findViewById(R.id.tv_SchoolName);
		holder.tv_ClassName=(TextView)convertView.findViewById(R.id.tv_ClassName);
		holder.tv_StuName=(TextView)convertView.findViewById(R.id.tv_StuName);
		
		holder.rl_name=(RelativeLayout)convertView.findViewById(R.id.rl_name);
		holder.rl_error=(RelativeLayout)convertView.findViewById(R.id.rl_error);
		holder.rl_sure=(RelativeLayout)convertView.findViewById(R.id.rl_sure);
		holder.iv_rightorwrong=(ImageView)convertView.findViewById(R.id.iv_rightorwrong);
		holder.tv_infoerror=(TextView) convertView.findViewById(R.id.tv_infoerror);
		holder.iv_detail=(ImageView) convertView.findViewById(R.id.iv_detail);
		
		holder.tv_modifyerror = (TextView) convertView.findViewById(R.id.tv_modifyerror);
		holder.tv_separate = (TextView) convertView.findViewById(R.id.tv_separate);
		
		if(relaUser!=null){
			
			holder.tv_SchoolArea.setText(relaUser.getCityName());//所在地区名称
			holder.tv_SchollName.setText(relaUser.getSchoolName());//学校名称
			holder.tv_ClassName.setText(relaUser.getClassName());//班级名称
			String stuName = relaUser.getSTUNAME();
			String trueName = JZSApplication.getLoginUser().getTRUENAME();
			//如果为班主任，增加显示“(班主任)”字样
			if(String.valueOf(relaUser.getIdentity()).equals(Identity.HEADMASTER.getValue())){
				trueName += "(班主任)";
				holder.tv_StuName.setText(trueName);
			}else if(String.valueOf(relaUser.getIdentity()).equals(Identity.PARENT.getValue())){//家长身份
				holder.tv_StuName.setText(stuName);//学生名字
			} else{
				holder.tv_StuName.setText(trueName);//老师（非班主任），显示老师的名字
			}
			String status=String.valueOf(relaUser.getClassStatus());//关联关系状态
			
			OnClickListener showErrDialog=new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The record is looked up again by position at click time instead of reusing
					// the one bound when the row was drawn.
					UserClass relaUser = _relaUserList.get(position);
					if(relaUser.getStuID()!=0)
						_selStuID=String.valueOf(relaUser.getStuID());
					if(_dictionaryArray==null)//如果报错的字典没有获取到，则先获取字典，
						getErrDictionary(holder);
					else
						showDialog(_dictionaryArray,holder);
				}
			};
			
			// A status matching none of the branches leaves every panel as the layout inflated it
			// and attaches no click listener.
			if(status.equals(Status.ACTIVE.getValue())){//激活
				holder.rl_error.setVisibility(View.GONE);
				holder.rl_sure.setVisibility(View.GONE);
				holder.tv_separate.setVisibility(View.GONE);
			}else if(status.equals(Status.ERROR.getValue())){//已纠错待管理处理
				holder.rl_error.setVisibility(View.VISIBLE);
				holder.tv_infoerror.setText(R.string.errorinfohadcommit);
				holder.rl_sure.setVisibility(View.VISIBLE);
				holder.tv_modifyerror.setVisibility(View.GONE);//纠错待处理时隐藏“修改”
				holder.iv_detail.setVisibility(View.GONE);
			}else if(status.equals(Status.HADCHANGED.getValue()) ||
					status.equals(Status.UNACTIVE.getValue())||
					status.equals("0")){//已改变班级或未激活
				
				//根据身份显示纠错说明
				if(_identity.getValue().equals(Identity.PARENT.getValue())){
					holder.tv_infoerror.setText(R.string.children_relainfo_error);
				} else{
					holder.tv_infoerror.setText(R.string.teacher_relainfo_error);
				}
				
				// Only this branch makes the error panel clickable; a status of "0" is handled the
				// same as the changed and inactive states.
				holder.rl_error.setVisibility(View.VISIBLE);
				holder.rl_sure.setVisibility(View.GONE);
				holder.rl_error.setOnClickListener(showErrDialog);
			}
			
			// Set after the listener is created; the listener reads holder.UserClassID only when
			// clicked, by which time it holds this record's ID.
			holder.UserClassID=String.valueOf(relaUser.getUSERCLASSID());
		}
		return convertView;
	}
	public static class ViewHolder{
		TextView tv_SchoolArea;
		TextView tv_SchollName;
		TextView tv_ClassName;
		/** 学生名字显示 **/
		TextView tv_StuName;
		TextView tv_infoerror;
		
		ImageView iv_rightorwrong;
		ImageView iv_detail;
		String UserClassID;
		RelativeLayout rl_name;
		RelativeLayout rl_sure;
		RelativeLayout rl_error;
		TextView tv_modifyerror;
		TextView tv_separate;
	}
	
	private void getErrDictionary(final ViewHolder holder){
		RequestParams params=new RequestParams();
		// Every identity other than TEACHER, headmaster included, requests the children's
		// dictionary.
		String dicName="ChildrenErr";
		if(_identity==Identity.TEACHER)
			dicName="TeacherErr";//教师错误字典
		params.put("NAME", dicName);
		HttpClientUtils.httpPost("dictionary/getDictioanryList", params, new AsyncHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		         super.onSuccess(statusCode, headers, responseBody);  
		         Type type = new TypeToken<HttpResponseUtils<Dictionary[], Object>>() {}.getType();
		         HttpResponseUtils<Dictionary[], Object> httpResponse = JsonUtils.json2bean(responseBody, type);
		         // On a null parse or a non-success result nothing is cached and no dialog
		         // appears, so the next click requests the dictionary again; with no failure
		         // callback overridden, a failed request is silent too.
		         if(httpResponse==null) return;
		         if(httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())){//成功
		        	 _dictionaryArray=httpResponse.getData();
		        	 showDialog(_dictionaryArray,holder);
	         	}
		     }
		});
	}
	private void showDialog(Dictionary[] dictionaryArray,final ViewHolder holder){
		final CustomDialog.Builder builder=new CustomDialog.Builder(_context);
		
		String errList=_ErrUserClassArray.get(holder.UserClassID);
		if(!TextUtils.isEmpty(errList)){
			// The pattern is a character class because a bare pipe means regex alternation; split
			// drops trailing empty strings, so a stored "a|b|" becomes [a, b], which preselects
			// those reasons in the dialog.
			String []strArray=errList.split("[|]");
			List<String> strLists=new ArrayList<String>();
			for(String str:strArray)
				strLists.add(str);
			builder.strList=strLists;
		}
		
		
		builder.setTitle("纠错");
		builder.SetDictionary(dictionaryArray);
		builder.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String desc="";
				// Each reason gets a trailing pipe, so [a, b] joins to "a|b|" and an empty
				// selection joins to the empty string.
				for(String str : builder.strList){
					desc+=str+"|";
				}
				if(!desc.equals("")){//如果desc不为空则显示
					_ErrUserClassArray.put(holder.UserClassID, desc);
					// A non-empty choice shows the confirmation panel and the mark icon on the
					// captured row view.
					holder.rl_sure.setVisibility(View.VISIBLE);
					holder.iv_rightorwrong.setVisibility(View.VISIBLE);
				}
				else{//说明清空操作
					_ErrUserClassArray.remove(holder.UserClassID);
					holder.iv_rightorwrong.setVisibility(View.INVISIBLE);
				}
				dialog.dismiss();
			}
		});
		 
		builder.setPositiveButton("取消",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
