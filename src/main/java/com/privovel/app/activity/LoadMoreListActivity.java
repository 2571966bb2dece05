/*
 * Adds a footer-driven "load more" behaviour to a list screen whose subclasses supply the list,
 * adapter, click listener, page number and loader by overriding the hooks that return null or 0
 * here. Each time a page of results arrives, the subclass calls doMore with that page's size. The
 * first non-empty call attaches the footer, adapter, click listener and a scroll listener. Later
 * non-empty calls refresh the adapter and reset the footer. A size of 0 removes the footer and
 * stops further loads. The scroll listener calls loadMyAttShopList once the user comes to rest on
 * the last row.
 */
package com.privovel.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;

public class LoadMoreListActivity extends BasicFinalActivity {
	private View mFootView;
	/**
	 * Gates scroll-triggered loading: set true by any non-empty page and false by an empty one.
	 */
	boolean canLoad = false;

	/**
	 * Inflates the footer only once and reuses it afterwards, so a footer removed by an empty page
	 * can be added back later.
	 */
	private void addFoot() {
		if (mFootView == null) {
			mFootView = LayoutInflater.from(this).inflate(
					R.layout.xlistview_footer, null);
			setFootLoad();

		}

		getListView().addFooterView(mFootView);
	}

	protected void doMore(int size) {
		if (size != 0) {

			canLoad = true;
			// A null adapter means no page has been shown yet, so this branch does the one-time
			// setup.
			if (getAdapter() == null) {
				DialogView.loadingHide();
				addFoot();
				getListView().setAdapter(newAdapter());
				getListView().setOnItemClickListener(getItemClick());
				getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
					boolean isLastRow = false;

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// On page 2, when every item is visible, the list does not fill the screen
						// and can never scroll to its end. So it loads at once when auto-loading
						// is on, or else drops the footer through doMore(0).
						if (getCurrentPageNum() == 2
								&& totalItemCount == visibleItemCount) {
							if (isAutoLoadMore()) {
								setFootLoad();
								loadMyAttShopList();
								isLastRow = false;
							} else {
								doMore(0);
							}
						} else if (canLoad) {

							// Example: first visible item 10, 5 visible, 15 in total, so 10+5 ==
							// 15 and the last row is on screen.
							if ((firstVisibleItem + visibleItemCount == totalItemCount)
									&& totalItemCount > 0) {
								isLastRow = true;
							}
						}

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 0 is the idle scroll state, so the load starts only when scrolling stops
						// on the last row. Clearing the flag allows one load per arrival.
						if (isLastRow && scrollState == 0) {
							setFootLoad();
							loadMyAttShopList();
							isLastRow = false;

						}
					}

				});
			} else {
				// The footer may have been removed by an earlier empty page.
				if (getListView().getFooterViewsCount() == 0) {
					addFoot();
				}
				setFootNormal();
				getAdapter().notifyDataSetChanged();
			}

		} else {
			if (getListView().getFooterViewsCount() != 0) {
				getListView().removeFooterView(mFootView);

			}
			canLoad = false;

		}
	}

	protected AdapterView.OnItemClickListener getItemClick() {
		return null;
	}

	protected BaseAdapter newAdapter() {
		return null;
	}

	protected BaseAdapter getAdapter() {
		return null;
	}

	protected int getCurrentPageNum() {
		return 0;
	}

	/**
	 * Switches the footer to its loading look: progress bar shown, hint text hidden. It needs
	 * mFootView, so addFoot must run first.
	 */
	private void setFootLoad() {
		((LinearLayout) mFootView
				.findViewById(R.id.xlistview_footer_progressbar))
				.setVisibility(View.VISIBLE);
		((TextView) mFootView.findViewById(R.id.xlistview_footer_hint_textview))
				.setVisibility(View.GONE);
	}

	private void setFootNormal() {
		((LinearLayout) mFootView
				.findViewById(R.id.xlistview_footer_progressbar))
				.setVisibility(View.GONE);
		((TextView) mFootView.findViewById(R.id.xlistview_footer_hint_textview))
				.setVisibility(View.VISIBLE);
	}

	protected boolean isAutoLoadMore() {

		return true;
	}

	protected ListView getListView() {

		return null;
	}

	protected void loadMyAttShopList() {

	}

}
