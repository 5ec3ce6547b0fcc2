/*
 * Adds pull-to-refresh and load-more to a ListView. The header's content height follows the
 * finger, and the footer starts loading when it is tapped or dragged up at the end of the list.
 * onTouchEvent turns moves into header height and the pullingUp flag. On release it calls the
 * listener's onRefresh, or onLoadMore through startLoadMore. refreshing and loading then stay
 * true, blocking repeats, until the owner calls stopRefresh or stopLoadMore. The listener must be
 * set before either can fire, since both calls use it directly.
 */
package com.brinelia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinelia.R;

/**
 * ListView with a header that refreshes when pulled down past its height and a footer that loads
 * more when tapped or pulled up at the end of the list. Both are reported to the
 * IXListViewListener; the caller ends them with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	/**
	 * -1 means no position has been recorded yet; it is reset on release so each gesture starts
	 * fresh.
	 */
	private float lastY = -1;
	// 下拉刷新头部
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	/**
	 * Pixels the header content must exceed at release to start a refresh, and the height it is
	 * held at while refreshing.
	 */
	private int headerHeight;
	private boolean refreshing = false;
	// 加载更多底部
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean pullLoadEnable = false;
	private boolean loading = false;
	/**
	 * Set by a move that drags up at the end of the list, and consumed on release.
	 */
	private boolean pullingUp = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		addHeaderView(header);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
		// The whole footer row is clickable; startLoadMore ignores taps while a load is running.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示或隐藏加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		headerProgress.setVisibility(GONE);
		// The header stays at headerHeight from release until this call collapses it.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event may have gone to a row, so the first event seen here sets lastY.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// Only at the top of the list, and only if the header is already open or the finger
			// moves down. Half the finger travel goes to the header: a 200 px drag down adds 100
			// px. An upward move shrinks an open header, clamped at 0.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// 头部跟随手指展开，超过头部高度时松开即刷新
				setHeaderHeight(height + (int) (deltaY / 2));
				headerHint.setText(headerContent.getLayoutParams().height > headerHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the first row pinned while the header grows, so the drag opens the header
				// instead of scrolling.
				setSelection(0);
			} else if (pullLoadEnable && !loading && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				pullingUp = true;
				footerHint.setText("松开载入更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A release past the threshold snaps the header to headerHeight and starts the
			// refresh. Otherwise a header that is not refreshing closes.
			if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
				refreshing = true;
				setHeaderHeight(headerHeight);
				headerHint.setText("正在刷新...");
				headerProgress.setVisibility(VISIBLE);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pullingUp) {
				pullingUp = false;
				startLoadMore();
			}
			break;
		default:
			break;
		}
		// The list still receives every event, so normal scrolling and row clicks work alongside
		// the header logic.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(VISIBLE);
		listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		// Changes the existing layout params in place, and negative heights become 0.
		// requestLayout is needed for the new height to take effect.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}
}
