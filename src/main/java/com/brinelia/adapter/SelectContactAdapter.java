/*
 * Lists contacts with a letter header on the first row of each run of equal headers, and a tick
 * for contacts already picked. The selection lives in the public selectList, which is changed
 * outside this class. getView only reads it, so the list must be redrawn after a change to show
 * new ticks.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.widget.Sidebar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts to pick for a new discussion, in the header order the activity sorted them in. The
 * picked contacts are kept in selectList by USERID as a string; the Sidebar finds the rows
 * through SectionIndexer.
 */
public class SelectContactAdapter extends ArrayAdapter<JZSContact> implements SectionIndexer {
	private Context context;
	private int res;
	//已选联系人，key为USERID
	public Map<String, JZSContact> selectList = new LinkedHashMap<String, JZSContact>();
	//每个首字母第一行的位置，由getSections填充
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public SelectContactAdapter(Context context, int resource, List<JZSContact> objects, Sidebar sidebar) {
		super(context, resource, objects);
		this.context = context;
		res = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
		}
		TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
		ImageView iv_avator = (ImageView) convertView.findViewById(R.id.iv_avator);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);

		JZSContact contact = getItem(position);
		//与上一行首字母不同时显示首字母，为“”则不显示
		String header = contact.getHeader();
		// An empty or null header hides the header row, even at position 0.
		if (!TextUtils.isEmpty(header) && (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(header);
		} else {
			tv_header.setVisibility(View.GONE);
		}
		// The avatar is looked up by USERID only.
		iv_avator.setImageDrawable(JZSImageUtils.getImageDrawable(context, contact.getUSERID()));
		tv_name.setText(contact.getNick());
		// The tick is drawn as the background of iv_select, not as its image.
		if (selectList.containsKey(String.valueOf(contact.getUSERID()))) {
			iv_select.setBackgroundResource(R.drawable.contact_selected);
		} else {
			iv_select.setBackgroundResource(R.drawable.ic_contact_select);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			// Unlike getView, this test keeps empty headers, so a run of "" still forms its own
			// section for the Sidebar.
			if (i == 0 || !TextUtils.equals(header, getItem(i - 1).getHeader())) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Relies on the positions from the most recent getSections call; with headers A, A, B it
		// returns 0 for section 0 and 2 for section 1.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Counts header changes from row 1 up to the row; for A, A, B, row 2 sees one change and
		// returns section 1.
		for (int i = 1; i <= position; i++) {
			if (!TextUtils.equals(getItem(i).getHeader(), getItem(i - 1).getHeader())) {
				section++;
			}
		}
		return section;
	}
}
