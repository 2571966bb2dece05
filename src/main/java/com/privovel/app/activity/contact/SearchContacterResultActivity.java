/*
 * Shows contacts matching the keyword passed in the "Key" extra, fetched page by page from
 * ContactHttpApi.searchContacts. onCreate requests page 0 with a loading dialog, and loadMore
 * requests the next page without one. Each response is parsed as a JSON array of ContactBaseBean.
 * Page 0 replaces the list and later pages are appended through the inherited Notify_NoSort
 * methods. The inherited loadingMore flag is raised while a request is in flight and cleared when
 * it ends.
 */
package com.privovel.app.activity.contact;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.view.dialog.DialogView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @info 搜索联系人结果显示
 * */
public class SearchContacterResultActivity extends ContactListBaseAct
{
	/**
	 * A page shorter than this is taken as the last one: 30 items still allows another request,
	 * while 29 shows the end footer and turns load-more off.
	 */
	private static final int MAX_PAGE_ITEM = 30;
	private String keyWords;
	private int currentPage = 0;

	@Override
	public void loadMore() {
		// The next page is requested and currentPage advances only once it arrives, so page 0 is
		// only ever the first load from onCreate.
		RefreshOnClick(currentPage + 1,false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		String json = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'搜索',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null,json);
		
		setAllowLoadMore(true);
		setShowHeadImage(true);
		keyWords = getIntent().getStringExtra("Key");
		RefreshOnClick(currentPage,true);//默认刷新一次
	}


	private void RefreshOnClick(int page,boolean isShowLoading) 
	{
		if(isShowLoading)
		{
			DialogView.loadingShow(SearchContacterResultActivity.this, "正在查询...");
		}
		loadingMore = true;
		ContactHttpApi.searchContacts(keyWords,page, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) 
			{
				// A response that arrives after the activity has started finishing is dropped, so
				// neither the dialog nor the list is touched.
				if(isFinishing()) return;
				loadingMore = false;
				DialogView.loadingHide();
				DialogView.toastShow(getApplicationContext(),"请求失败了,请检查网络");
			}
			@Override
			public void onSuccess(String result)
			{
				if(isFinishing()) return;
				DialogView.loadingHide();
				loadingMore = false;
				try
				{
					List<ContactBaseBean>list = JSON.parseArray(result, ContactBaseBean.class);
					// currentPage is updated only once a page has parsed, so loadMore asks for the
					// same next page again after a failed request.
					currentPage = page;
					if(list.size() < MAX_PAGE_ITEM){
						TextView footText = (TextView) footView.findViewById(R.id.footText);
						footText.setText("没有更多数据");
						setAllowLoadMore(false);
					}
					// Only the first page replaces the list and warns when nothing matched.
					if(page == 0){
						Notify_NoSort(list);
						if(list.size()==0){
							DialogView.toastShow(getApplicationContext(), "没有结果");
						}
					}else{
						Notify_NoSort_Add(list);
					}
				}catch (Exception e) 
				{
					// Parse or handling errors take the same path as network failures: loadingMore
					// is cleared and the failure toast is shown.
					onFailure(e, 0, e.getMessage());
				}
			}
		});
	}
	
}
