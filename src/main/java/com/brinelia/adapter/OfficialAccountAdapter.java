/*
 * Shows accounts in the order given, with a letter header on the first row of each run of equal
 * HEADER values. getSections scans the list and records where each run starts,
 * getPositionForSection reads that record, and getSectionForPosition counts runs up to a row. The
 * list must already be sorted by HEADER for each letter to appear only once.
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
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Official accounts, or discussions when type is "DISCUSS", in the HEADER order the activity sorted
 * them in. The first row of each HEADER shows the letter; the Sidebar finds the rows through
 * SectionIndexer.
 */
public class OfficialAccountAdapter extends ArrayAdapter<JZSOfficialAccount> implements SectionIndexer {
	private Context context;
	private int res;
	//列表类型：DISCUSS为讨论组，空为公众号
	public String type;
	//每个首字母第一行的位置，由getSections填充
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public OfficialAccountAdapter(Context context, int resource, List<JZSOfficialAccount> objects, Sidebar sidebar) {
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

		JZSOfficialAccount account = getItem(position);
		//与上一行首字母不同时显示首字母
		String header = account.getHEADER();
		// TextUtils.equals treats two null headers as equal, so rows with no HEADER share one
		// header row with empty text.
		if (position == 0 || !TextUtils.equals(header, getItem(position - 1).getHEADER())) {
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(header);
		} else {
			tv_header.setVisibility(View.GONE);
		}
		tv_name.setText(account.getNAME());
		if ("DISCUSS".equals(type)) {
			iv_avator.setImageDrawable(JZSImageUtils.getDiscussImageDrawable(context, account.getUUID()));
		} else if (account.getSMALLLOG() != null && account.getSMALLLOG().contains("/")) {
			iv_avator.setImageDrawable(JZSImageUtils.getLocalOfficialAccountBitmap(account.getSMALLLOG(), context, R.drawable.officialaccountheader));
		} else {
			iv_avator.setImageResource(R.drawable.officialaccountheader);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		// Rebuilt on every call, so the positions match the current items.
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHEADER();
			if (i == 0 || !TextUtils.equals(header, getItem(i - 1).getHEADER())) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Reads the list built by the last getSections call, which is empty until getSections has
		// run. Example: headers A, A, B, C give sections A, B, C at positions 0, 2, 3, so section
		// 1 maps to row 2.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Counts header changes from row 1 up to position, one pass per call; in the example
		// above, row 3 sees two changes and returns section 2.
		for (int i = 1; i <= position; i++) {
			if (!TextUtils.equals(getItem(i).getHEADER(), getItem(i - 1).getHEADER())) {
				section++;
			}
		}
		return section;
	}
}
