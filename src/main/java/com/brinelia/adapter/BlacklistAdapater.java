/*
 * Turns each JZSContact into a row with an avatar drawn from its USERID and its nick; rows are
 * recycled through convertView.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.utils.JZSImageUtils;

import java.util.List;

/**
 * Blacklisted contacts: avatar and nick. Rows use row_blacklist; the caller's resource argument
 * is not a layout.
 */
public class BlacklistAdapater extends ArrayAdapter<JZSContact> {
	private Context context;

	public BlacklistAdapater(Context context, int textViewResourceId, List<JZSContact> objects) {
		super(context, textViewResourceId, objects);
		// Kept for inflating rows and loading avatars.
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout params on the root of row_blacklist are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.row_blacklist, null);
		}
		ImageView iv_avator = (ImageView) convertView.findViewById(R.id.iv_avator);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

		JZSContact contact = getItem(position);
		// The avatar is looked up by USERID alone, not from the whole contact.
		iv_avator.setImageDrawable(JZSImageUtils.getImageDrawable(context, contact.getUSERID()));
		tv_name.setText(contact.getNick());
		return convertView;
	}
}
