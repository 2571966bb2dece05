/*
 * Abstract activity that shows a list of contacts in a ListView, with a footer row that can
 * trigger paging. Subclasses push data in through the Notify_* methods or NotifyListDataChanged,
 * which copy the given beans into ukContactList and refresh the adapter. The adapter and the click
 * listeners all read that same list. When paging is allowed and the list is idle with the footer
 * as the last visible row, the scroll listener calls the loadMore hook. By default, tapping a row
 * opens ContactInfoActivity for that contact. footView only exists after onCreate, so
 * setAllowLoadMore must not be called before it.
 */
package com.privovel.app.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 联系人列表抽象
 */
public abstract class ContactListBaseAct extends BasicFinalActivity {


	private static final String TAG = "UKContactListBaseAct"; 
  
	/**
	 * Loads head images from their URLs asynchronously; created in onCreate.
	 */
	private FinalBitmap fb;
	private boolean showHeadImage ;
	/**
	 * Note text and colour used only for rows whose user id is null; both are set by setTextStyle.
	 */
	private String textStr ;
	private int textColor;
	public  static final int RESULT_CALL_SYS_MESSAGE=123;
	/**
	 * Request code the default click listener passes to startActivityForResult, so subclasses can
	 * match it in onActivityResult.
	 */
	public  static final int REQUEST_OpenContactInfoAct=1001;
  private LayoutInflater inflater;
  private ListView listView;
  /**
   * Added as the list's footer, so it takes the position just after the last contact.
   */
  protected View footView;
  private MyAdapter adapter=new MyAdapter();
  //是否允许加载更多
  
  protected boolean loadingMore=false;
  private boolean allowLoadMore = false;
  //请使用getContactList()获取列表
  private List<ContactBaseBean> ukContactList=new ArrayList<ContactBaseBean>();
  /**
   * Returns the live list the adapter reads, not a copy; after changing it, call
   * NotifyListDataChanged() to redraw.
   */
  protected List<ContactBaseBean> getContactList(){
  	return ukContactList;
  }
  
  private Bitmap defaultHeadBitmap; 
  public boolean isAllowLoadMore() {
  	return allowLoadMore;
  }
  /**
   * Passing true shows the footer, but passing false leaves its visibility as it was.
   */
  public void setAllowLoadMore(boolean allowNextPage) {
  	this.allowLoadMore = allowNextPage;
  	if (this.allowLoadMore){
  		footView.setVisibility(View.VISIBLE);
  	}
  }
  public boolean isShowHeadImage() {
		return showHeadImage;
	}
	public void setShowHeadImage(boolean showHeadImage) {
		this.showHeadImage = showHeadImage;
	}
  /**
   * Empty hook that the scroll listener calls when the footer is reached; subclasses override it
   * to fetch the next page.
   */
  public void loadMore(){
  	
  }
  
  
  /**
   * Replaces the whole list with a copy of the given beans; a null argument changes nothing.
   */
  protected void Notify_NoSort(List<ContactBaseBean> mUKContactList) {
  	if (mUKContactList!=null){
  		this.ukContactList.clear();
  		this.ukContactList.addAll(mUKContactList); 
  		adapter.notifyDataSetChanged();
  	}
  }
  
  /**
   * Appends a page of beans to the end of the list, for paging; null is ignored.
   */
  protected void Notify_NoSort_Add(List<ContactBaseBean> mUKContactList) {
  	if (mUKContactList!=null){
  		this.ukContactList.addAll(mUKContactList); 
  		adapter.notifyDataSetChanged();
  	}
  }
  
  protected void NotifyListDataChanged() {
  	adapter.notifyDataSetChanged();
  }
  
  /**
   * Replaces the list, sets the head-image flag and hides the loading dialog; with null nothing
   * happens, and the dialog stays shown.
   */
  protected void NotifyListDataChanged(List<ContactBaseBean> mUKContactList, boolean showHeadImage,Boolean sort ) {
  	if (mUKContactList!=null){
  		this.showHeadImage = showHeadImage;
  		this.ukContactList.clear();
  		this.ukContactList.addAll(mUKContactList); 
  		DialogView.loadingHide();
  		adapter.notifyDataSetChanged();
  	}
  }
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.act_ukcontact_list_base);
      new Dashboard_close(this);
      inflater = this.getLayoutInflater();
      fb = FinalBitmap.create(this);
      defaultHeadBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.head_default_yixin);
      
	  	footView = inflater.inflate(R.layout.act_ukcontact_list_base_foot, null);
	  	footView.setVisibility(View.GONE);
      
      
       listView=(ListView) findViewById(R.id.listView);
       // The footer is added before setAdapter, because older ListView versions reject
       // addFooterView after an adapter is set.
       listView.addFooterView(footView);
       listView.setAdapter(adapter);
       // Installs the default listener; subclasses may replace it through setOnItemClickListener.
       setOnItemClickListener( new DefaultOnItemClickListener());
       listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	private int visibleLastIndex;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position of the last visible row, counting the footer; for example, first row 5
				// with 10 rows visible gives 14.
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;
		
			}
	 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount()-1; //数据集最后一项的索引
				// For example, with 20 contacts itemsLastIndex is 19 and lastIndex is 20, the
				// footer's position, so loading starts only once the footer is the last row shown.
				int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
				 if(allowLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						 && visibleLastIndex == lastIndex&&!loadingMore) { 
	                    //滚动到底部时加载更多
						 Log.i("LOADMORE","loading...");
						 loadMore();
					}

			}


			
		});
       new Dashboard_close(this);
  }
  
  @Override
  protected void onDestroy() {
  	// The default head bitmap is shared by every row and by the image loader, so it is recycled
  	// only when the activity ends.
  	if(defaultHeadBitmap!=null&&!defaultHeadBitmap.isRecycled()){
  		defaultHeadBitmap.recycle();
  		defaultHeadBitmap=null;
  	}
  	super.onDestroy();
  }
  
  protected void setOnItemClickListener(ContactOnItemClickListener listener){
  	listView.setOnItemClickListener(listener);
  }
  /**
   * The adapter reads these values when it draws rows, so call this before the data is refreshed.
   */
  protected void setTextStyle(String noteStr,int noteColor) {
	  textStr = noteStr;
	  textColor = noteColor;
  }
    private class MyAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return ukContactList.size();
			}

			@Override
			public Object getItem(int position) {
				return ukContactList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row if there is one; every view in it is reset below, so no
				// old contact's data stays behind.
				View sv=null;
				if (convertView==null){
      		sv=inflater.inflate(R.layout.act_ukcontact_list_base_item, null);
      	} else {
      		sv=convertView;
      	}
      	ContactBaseBean ukContactBean=ukContactList.get(position); 
        TextView nameText=(TextView) sv.findViewById(R.id.contactitem_nick);
	      nameText.setText(ukContactBean.getUserName());
	      // The id is appended in brackets unless it is null, empty or starts with "privovel_".
	      if (ukContactBean.getUserId()!=null&&ukContactBean.getUserId().length()>0
	      		&&!ukContactBean.getUserId().startsWith("privovel_")
	      		){
	      	nameText.append("("+ukContactBean.getUserId()+")");
	      }
	      TextView phoneText=(TextView) sv.findViewById(R.id.contactitem_phone);
	      phoneText.setText(ukContactBean.getUserPhone());
	      
	      ImageView imageView=(ImageView) sv.findViewById(R.id.contactitem_avatar_iv); 
        // Head images are shown only when the flag is set; otherwise the avatar view is removed
        // from the layout.
        if (showHeadImage){
        	imageView.setVisibility(View.VISIBLE);
        	
	      	if (ukContactBean.getUserHeadImageUrl()!=null &&
	      			!ukContactBean.getUserHeadImageUrl().equals("")){
	      		
						// The default bitmap serves both as the placeholder while loading and as
						// the image when loading fails.
						fb.display(imageView, ukContactBean.getUserHeadImageUrl(), defaultHeadBitmap,defaultHeadBitmap);
	      	}else{
	      		imageView.setImageBitmap(defaultHeadBitmap);
	      	}
	      }else
	      {
	      		imageView.setVisibility(View.GONE);
	      }
	      TextView noteText=(TextView) sv.findViewById(R.id.contactitem_note);  
	      // Rows without a user id get the custom note when one is set; all other rows show an
	      // added or add state, based on the talk id.
	      if (textStr!=null&&ukContactBean.getUserId()==null)
	      {
	    	  noteText.setText(textStr);
	    	  noteText.setTextColor(textColor);
	      }else{
		    if (ukContactBean.getUserTalkid()!=null){
		    	noteText.setText("已添加");
		    	noteText.setTextColor(Color.GRAY);
		    }else {
		    	noteText.setText("添加");
		    	noteText.setTextColor(Color.rgb(0, 170, 0));
		    }
	      }
        return sv;
			}
    	
    }
    
    
	public abstract class ContactOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the footer arrives with position equal to the list size, so it is ignored
			// here.
			if (position<ukContactList.size()){
				ContactBaseBean contactBean = ukContactList.get(position);
				onItemClick(contactBean);
			}
		}
		public abstract void onItemClick(ContactBaseBean contactBean);
	}
	
	/**
	 * Opens ContactInfoActivity with the contact's user id under "id", whether or not the contact
	 * is a friend.
	 */
	private class DefaultOnItemClickListener extends ContactOnItemClickListener{
		@Override
		public void onItemClick(ContactBaseBean contactBean) {
			if (!contactBean.isFriend()){
				   Intent it=new Intent(ContactListBaseAct.this,ContactInfoActivity.class);
		            it.putExtra("id", contactBean.getUserId());
		            startActivityForResult(it,REQUEST_OpenContactInfoAct);
			} else
			{
				 Intent it=new Intent(ContactListBaseAct.this,ContactInfoActivity.class);
		            it.putExtra("id", contactBean.getUserId());
		            startActivityForResult(it,REQUEST_OpenContactInfoAct);
			}
		}
	}

}
