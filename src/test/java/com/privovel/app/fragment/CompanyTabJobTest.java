package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.api.DynamicListItem;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company tab of a member: the company's news feed, a page at a time, and its function grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyTabJobTest {
	private static final String MENU = "[{\"title\":\"考勤\",\"items\":["
			+ "{\"title\":\"签到\",\"img\":\"\",\"param\":\"http://127.0.0.1:8090/gd/office/sign.html\"},"
			+ "{\"title\":\"请假\",\"img\":\"\",\"param\":\"APP_CACHE_DIR/files/PrivovelManagement_server/WebContent/leave.html\"}]}]";
	private final AppHost host = new AppHost();

	@Test
	public void companyNewsFeedAndFunctionGrid() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000071", "secret71");
		HttpBackend.joinCompany("13800000071", "示例科技", MENU);
		for (int i = 1; i <= 20; i++) {
			HttpBackend.postCompanyNews("示例科技", "员工" + i, "动态" + i, "news/" + i + ".html");
		}
		// The newest has a link too short to open: the feed ignores a tap on it.
		HttpBackend.postCompanyNews("示例科技", "员工21", "动态21", "");

		Activity main = host.logIn("13800000071", "secret71");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabBusiness).getVisibility());
		host.click(R.id.tabBusiness);
		View page = (View) main.findViewById(R.id.gridView_menus_cainter).getParent();
		ListView news = (ListView) page.findViewById(R.id.listView);
		// The first page of 20 (and the footer), newest first.
		assertEquals(21, news.getAdapter().getCount());
		assertEquals("动态21", ((DynamicListItem) news.getAdapter().getItem(0)).getContent());
		assertEquals("动态2", ((DynamicListItem) news.getAdapter().getItem(19)).getContent());
		assertEquals("正在加载...", ((TextView) page.findViewById(R.id.loadingTextView)).getText().toString());
		// Scrolled to the footer while the server is out of reach: nothing is added, and the page is asked for again later.
		news.setSelection(20);
		host.settle();
		HttpBackend.stop();
		shadowOf(news).getOnScrollListener().onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.settleUntil(() -> ShadowToast.getLatestToast() != null && "请求失败了,请检查网络".equals(AppHost.toastText()));
		HttpBackend.start();
		assertEquals("请求失败了,请检查网络", AppHost.toastText());
		assertEquals(21, news.getAdapter().getCount());
		// Scrolled to the footer: the next page, the last.
		news.setSelection(20);
		host.settle();
		shadowOf(news).getOnScrollListener().onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.settle();
		assertEquals(22, news.getAdapter().getCount());
		assertEquals("动态1", ((DynamicListItem) news.getAdapter().getItem(20)).getContent());
		assertEquals("全部加载完成", ((TextView) page.findViewById(R.id.loadingTextView)).getText().toString());
		news.performItemClick(null, 0, 0);
		assertTrue(host.settle() instanceof TableMainActivity);
		news.performItemClick(null, 1, 1);
		Activity web = host.settle();
		assertTrue(web instanceof WebViewActivity);
		assertEquals("APP_CACHE_DIR/files/PrivovelManagement_server/WebContent/news/20.html", web.getIntent().getStringExtra("url"));
		web.finish();
		host.settle();

		// The function grid: the company's category, then one of its items.
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tab_LinearLayout);
		assertEquals("考勤", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) page.findViewById(R.id.gridView_menus);
		assertEquals(View.VISIBLE, page.findViewById(R.id.gridView_menus_cainter).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// The chosen category stands apart, each label reads on its box, and each cell shows its whole label.
		Button chosen = (Button) tabs.getChildAt(1), other = (Button) tabs.getChildAt(0);
		assertTrue(chosen.isActivated() && !other.isActivated());
		assertNotEquals(boxColor(chosen), boxColor(other));
		for (Button b : new Button[] { chosen, other }) {
			assertTrue(Math.abs(Color.luminance(boxColor(b)) - Color.luminance(b.getCurrentTextColor())) > 0.5f);
		}
		host.settle();
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < 2; i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.tvName);
			assertTrue(name.getLayout().getHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
		}
		grid.performItemClick(null, 1, 1);
		web = host.settle();
		assertTrue(web instanceof WebViewActivity);
		assertEquals("APP_CACHE_DIR/files/PrivovelManagement_server/WebContent/leave.html", web.getIntent().getStringExtra("url"));
		web.finish();
		host.settle();

		// The title bar's "+" (its art a placeholder) says what it does, and opens the quick actions.
		assertTrue(AppHost.clickText(page.findViewById(R.id.customMenuBar), "添加"));
		host.settle();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫一扫"));
	}

	private static int boxColor(View v) {
		return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
