/*
 * Maps each string item to the drawable of the same name when the cell is drawn, so the list
 * passed in decides which icons a page shows and in what order.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brinelia.R;

import java.util.List;

/**
 * One emoji page: each cell shows the drawable named by its item ("ee_1".., "delete_expression").
 * Cells use row_expression; the caller's resource argument is not a layout.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {
	private Context context;

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_expression, null);
		}
		ImageView iv_expression = (ImageView) convertView.findViewById(R.id.iv_expression);
		// getIdentifier returns 0 when no drawable has that name, and that 0 is passed on as the
		// image resource.
		int resId = context.getResources().getIdentifier(getItem(position), "drawable", context.getPackageName());
		iv_expression.setImageResource(resId);
		return convertView;
	}
}
