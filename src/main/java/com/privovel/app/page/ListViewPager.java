/*
 * Makes page requests when the list scrolls to its last item. pageIndex, hasNext and loading
 * together make sure only one request is pending and that none is made once the service reports no
 * next page. A callback advances the page only if it belongs to the current pageIndex.
 */
package com.privovel.app.page;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表分页加载：滑到底部时向 PagerService 取下一页（页码从1开始），
 * 取完后由 OnServiceFinished.onFinished(是否还有下一页) 通知；reSet 从第一页重新加载。
 */
public class ListViewPager {

	public interface OnServiceFinished {
		void onFinished(boolean hasNext);
	}

	public interface PagerService {
		void getNext(int index, OnServiceFinished event);

		/** 设置服务后是否立即加载第一页 */
		boolean isAutoAllowLoad();
	}

	private final ListView listView;
	private PagerService pagerService;
	/**
	 * Number of the next page to request, starting at 1.
	 */
	private int pageIndex = 1;
	private boolean hasNext = true;
	/**
	 * True while a request is pending, which blocks repeat requests from scroll events.
	 */
	private boolean loading = false;

	public ListViewPager(Context context, ListView listView) {
		this.listView = listView;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires often while the last item is visible, so loadNext relies on its
				// guards. An empty list never triggers a load here, so the first page comes only
				// from isAutoAllowLoad.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNext();
				}
			}
		});
	}

	public void setPagerService(PagerService pagerService) {
		this.pagerService = pagerService;
		if (pagerService.isAutoAllowLoad()) {
			// Called after the field is assigned so that loadNext sees a non-null service.
			loadNext();
		}
	}

	public void reSet() {
		pageIndex = 1;
		hasNext = true;
		// Clearing loading lets the first page load at once, even if an older request is still
		// pending.
		loading = false;
		if (pagerService != null && pagerService.isAutoAllowLoad()) {
			loadNext();
		}
	}

	private void loadNext() {
		if (pagerService == null || loading || !hasNext) {
			return;
		}
		loading = true;
		// The page number is captured so the callback can check it against pageIndex when it
		// completes.
		final int index = pageIndex;
		pagerService.getNext(index, new OnServiceFinished() {
			@Override
			public void onFinished(boolean next) {
				if (index != pageIndex) {
					return; // reSet 之后到达的旧页结果
				}
				loading = false;
				hasNext = next;
				pageIndex++;
			}
		});
	}
}
