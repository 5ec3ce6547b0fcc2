/*
 * Backs a list view of official-account articles, each row showing a cover image, a relative
 * timestamp, a month-day label, a title and a summary. updateData merges incoming articles into
 * the held list, replacing stored articles whose ID matches an incoming one, then sorts the list
 * by creation time. It does not notify the view, so callers follow it with refresh or reLoadData.
 * getView reads rows through getItem and falls back to a default image when no cover can be
 * loaded.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.brinelia.R;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.dao.OfficialAccountContentDao;
import com.brinelia.utils.JZSImageUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 公众号内容适配器
 */
public class OfficialAccountContentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty for the one-argument constructor; the three-argument constructor swaps in the
	 * caller's own list object, so updateData then changes that caller-held list.
	 */
	private List<JZSOfficialAccountContent> officialAccountContents = new ArrayList<JZSOfficialAccountContent>();
	private OfficialAccountContentDao officialAccountContentDao;
	private String officialAccountID;
	
	public OfficialAccountContentAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public OfficialAccountContentAdapter(Context context,String officialAccountID,List<JZSOfficialAccountContent> officialAccountContents) {
		this.officialAccountID = officialAccountID;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.officialAccountContents = officialAccountContents;
	}
	
	/**
	 * 重新加载数据
	 */
	public void reLoadData() {
		
		// Loads nothing itself; it only asks the view to redraw from the list already held.
		refresh();
		
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	public void updateData(List<JZSOfficialAccountContent> officialAccountContents,final int sort) {
		
		synchronized (this.officialAccountContents) {
	
			// Matches are collected first and removed afterwards, because removing from the list
			// while the inner loop iterates it would throw ConcurrentModificationException.
			// Example: stored IDs 1,2,3 and incoming IDs 2,4 collect [2], leaving 1,3 and then
			// 1,3,2,4 before sorting.
			List<JZSOfficialAccountContent> replacedContents = new ArrayList<JZSOfficialAccountContent>();
			for (JZSOfficialAccountContent newContent : officialAccountContents) {
				for (JZSOfficialAccountContent storedContent : OfficialAccountContentAdapter.this.officialAccountContents) {
					if(storedContent.getID() == newContent.getID()){
						replacedContents.add(storedContent);
					}
				}
			}

			OfficialAccountContentAdapter.this.officialAccountContents.removeAll(replacedContents);
			// Incoming articles are appended as given, so duplicate IDs inside the incoming list
			// itself are all kept.
			OfficialAccountContentAdapter.this.officialAccountContents.addAll(officialAccountContents);
		}
		
		//排序
		Collections.sort(OfficialAccountContentAdapter.this.officialAccountContents, new Comparator<JZSOfficialAccountContent>() {
			
			// One formatter is built per sort and reused for every comparison; dates must read
			// year-month-day hour:minute:second.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			@Override
			public int compare(JZSOfficialAccountContent c1, JZSOfficialAccountContent c2) {
				// The result stays -1 when either CREATEDATE fails to parse. Sort 2 is oldest first,
				// any other value newest first; equal dates compare as 0.
				int result = -1;
				try {
					// Example with sort 1: if c1 is older, order is negative and the result
					// becomes 1, so c1 is placed after c2.
					int order = df.parse(c1.getCREATEDATE()).compareTo(df.parse(c2.getCREATEDATE()));
					if(order<0){
						if(sort==2){
						} else{
							result = 1;
						}
					} else if(order>0){
						if(sort==2){
							result = 1;
						}
					} else{
						result = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				return result;
			}
		});
		
	}
	
	@Override
	public int getCount() {
		return officialAccountContents==null?0:officialAccountContents.size();
	}
	
	@Override
	public JZSOfficialAccountContent getItem(int position) {
		// A negative position yields a new empty article instead of throwing; any other position
		// goes straight to the list and must be below getCount.
		return position<0 ? new JZSOfficialAccountContent() : officialAccountContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A fresh row is inflated when there is no view to reuse or the view carries no holder
		// tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_offiaccountcontent, null);
			
			holder.iv_coverimage = (ImageView) convertView.findViewById(R.id.iv_coverimage);
			holder.rl_detail = (RelativeLayout) convertView.findViewById(R.id.rl_detail);
			holder.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		JZSOfficialAccountContent officialAccountContent = getItem(position);
		if(officialAccountContent!=null){
			
			// Null and empty cover names both use the default image; otherwise the helper also
			// receives the default image id, and a null drawable falls back to it too.
			if(officialAccountContent.getCOVERIMAGE()==null || TextUtils.isEmpty(officialAccountContent.getCOVERIMAGE())){
				holder.iv_coverimage.setBackgroundResource(R.drawable.default_image);
			} else{
				Drawable drawable = JZSImageUtils.getLocalOfficialAccountBitmap(officialAccountContent.getCOVERIMAGE(),context, R.drawable.default_image);
				if(drawable!=null){
					holder.iv_coverimage.setBackground(drawable);
				}else{
					holder.iv_coverimage.setBackgroundResource(R.drawable.default_image);
				}
			}
			
			String createDate = officialAccountContent.getCREATEDATE();
			try {
				String timeFormat = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sf = new SimpleDateFormat(timeFormat);
				// A date that does not parse throws here, so neither date label is set and the row
				// keeps whatever text its view already had.
				Date d = sf.parse(createDate);
				holder.tv_createdate.setText(DateUtils.getTimestampString(d));	
				
				// Spaces become hyphens so the split gives year, month, day and time pieces; month
				// and day are shown as written, leading zeros included, followed by 月 and 日.
				String[] dateArray = createDate.replace(" ", "-").split("-");
				if(dateArray.length > 2){
					String month = dateArray[1];
					String day = dateArray[2];
					String newDate = month + "月" + day + "日";
					holder.tv_date.setText(newDate);
				}else{
					holder.tv_date.setText(createDate);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			holder.tv_summary.setText(officialAccountContent.getSUMMARY());
			holder.tv_title.setText(officialAccountContent.getTITLE());
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView iv_coverimage;
		RelativeLayout rl_detail;
		TextView tv_createdate;
		TextView tv_date;
		TextView tv_summary;
		TextView tv_title;
		RelativeLayout rl_content;
	}
}
