/*
 * Shows students as checkbox rows grouped under an initial-letter header, each checkbox reflecting
 * the student's CHECKED flag; getView shows a header only where it differs from the previous
 * row's.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.bean.Student;

import java.util.ArrayList;
import java.util.List;

public class StudentsAdapter extends ArrayAdapter<Student> {

	private TextView tv_classname;
	private CheckBox cb_StudentName;
	/**
	 * The same list object given to the superclass, so this getItem and the inherited count read
	 * one list.
	 */
	private List<Student> studentList=new ArrayList<Student>();
	private int res;
	private Context context;
	
	
	public StudentsAdapter(Context context, int resource,List<Student> objects) {
		super(context, resource, objects);
		this.context=context;
		res=resource;
		studentList=objects;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Student getItem(int position) {
		// Positions below 1 map to 0, so a negative position returns the first student; the list
		// must not be empty.
		int tmpPosition=position<1?0:position;
		return studentList.get(tmpPosition);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
		}
		// Stored in fields, so these always refer to the most recently bound row.
		cb_StudentName=(CheckBox)convertView.findViewById(R.id.checkedStudentName);
		tv_classname=(TextView)convertView.findViewById(R.id.tv_classname);
		
		Student curStudent=getItem(position);
		//显示名称
		cb_StudentName.setText(curStudent.getStudentName());
		//是否选中
		cb_StudentName.setChecked(curStudent.getCHECKED());
		//显示首字母
		tv_classname.setText(curStudent.getHeader());
		
		
		//获取当前首字母
		String currentStr=curStudent.getHeader();
		//第一个位置或对应首字母的位置（获取上一个首字母与这一个首字母是否一样）
		if(position==0||(currentStr!=null&&!currentStr.equals(getItem(position-1).getHeader()))){
			if("".equals(currentStr)){//如果获取为“”，则不显示
				tv_classname.setVisibility(View.GONE);
			}else{
				tv_classname.setVisibility(View.VISIBLE);
				tv_classname.setText(currentStr);
			}
		}else{//与上一个首字相同则不显示
			tv_classname.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
}
