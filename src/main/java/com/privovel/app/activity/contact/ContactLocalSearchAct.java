/*
 * Search screen over the current account's locally stored contacts of type USER and SERVICE. Every
 * change of the search text reruns a substring match on names and ids. The matching beans go into
 * searchList, which the adapter draws with each match of the key shown in red. Both contact lists
 * are read from ContactDBHelper on the first search and then kept for the life of the activity.
 * Tapping a result returns its user id as RESULT_OK and finishes. Clearing the text hides the
 * clear button and empties the list.
 */
package com.privovel.app.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

/**
 * 联系人搜索界面
 */
public class ContactLocalSearchAct extends BasicFinalActivity implements
        View.OnClickListener
{
   
    
    /**
     * Visible only while the search box has text.
     */
    private ImageView clearBtn;
    private EditText contentText;
    
    // 列表控件
    private ListView listView;
    // 列表适配器
    private MyAdapter adapter=new MyAdapter();
    // 列表适配器-数据集
    private List<ContactBaseBean> searchList = new ArrayList<ContactBaseBean>();
    /**
     * The USER and SERVICE contacts are loaded lazily by searchStrings and never reloaded, so
     * later database changes are not seen until the screen is reopened.
     */
    private List<ContactBaseBean> listContact; 
    private List<ContactBaseBean> listService;
    // 异步图片加载器
    private FinalBitmap fb;
    /**
     * Placeholder and failure images for the image loader; they are recycled in onDestroy.
     */
    private Bitmap loadingBitmap,loadfaileBitmap;
    private LayoutInflater inflater;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_search);
        // 初始化图片加载器，配置默认加载显示图片
        fb = FinalBitmap.create(this);
        loadingBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.image_download_ing);
        loadfaileBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.image_download_fail);
        
        inflater= this.getLayoutInflater();
        
        // 初始化控件
        contentText = (EditText) findViewById(R.id.search_text);
       
        clearBtn = (ImageView) findViewById(R.id.search_clear);
        
        // 对适配器绑定
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        
        // 添加搜索监听
        contentText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 判断搜索框是否有文本内容，若没有内容，则隐藏清除按钮
                if (s.length() == 0)
                {
                    clearBtn.setVisibility(View.GONE);
                    // An empty box clears the results but keeps the previous highlight key; that
                    // is harmless, because no rows are drawn.
                    searchList.clear();
                    adapter.notifyDataSetChanged();
                }
                else
                {// 若有内容，则显示清除按钮
                    clearBtn.setVisibility(View.VISIBLE);
                    String key = s.toString();
                    // 设置适配器高亮显示的搜索关键字
                    adapter.setKey(key);
                    // 开始搜索
                    searchList = searchStrings(key);
                    if (searchList.size()==0)
                    {
                    	// The toast shows on every keystroke that leaves no hits.
                    	DialogView.toastShow(getApplicationContext(), "没有搜索结果");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        // 清除按钮
        clearBtn.setOnClickListener(this);
        
        findViewById(R.id.layList).setOnClickListener(this);
        
        contentText.setText("");
        contentText.requestFocus();

        //列表选择监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The list has no header or footer, so position indexes searchList directly.
                ContactBaseBean mContactBaseBean = searchList.get(position);
                
                Intent it = new Intent();
                // The caller reads the chosen contact from the "user_id" extra.
                it.putExtra("user_id", mContactBaseBean.getUserId());
                setResult(RESULT_OK, it);
                
                finish();
            }
        });
    }
    

    
    @Override
    protected void onDestroy()
    {
    	if(loadfaileBitmap!=null&&!loadfaileBitmap.isRecycled()){
    		loadfaileBitmap.recycle();
    		loadfaileBitmap=null;
    	}
    	if(loadingBitmap!=null&&!loadingBitmap.isRecycled()){
    		loadingBitmap.recycle();
    		loadingBitmap=null;
    	}
        super.onDestroy();
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.search_clear:// 清除搜索文本
                contentText.setText("");
                break;
            case R.id.layList:// 返回上个界面
                finish();
                break;
            
            default:
                break;
        }
    }
    
    // 列表
    private class MyAdapter extends BaseAdapter
    {
        /**
         * Set from the search text on every non-empty change; it starts as "".
         */
        private String key = "";
        
        public int getCount()
        {
            return searchList.size();
        }
        
        public Object getItem(int position)
        {
            return searchList.get(position);
        }
        
        public long getItemId(int position)
        {
            return position;
        }
        
        public String getKey()
        {
            return key;
        }
        
        public void setKey(String key)
        {
            this.key = key;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder = new ViewHolder();
                holder.nameText = ((TextView) convertView.findViewById(R.id.contactitem_nick));
                holder.contactitem_number = (TextView) convertView.findViewById(R.id.contactitem_number);
                holder.headImage = ((ImageView) convertView.findViewById(R.id.contactitem_avatar_iv));
                // The id line is hidden in the item layout by default on this screen, so it is
                // made visible once when the row is created.
                holder.contactitem_number.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ContactBaseBean mContactBaseBean = (ContactBaseBean) getItem(position);
            String userName = mContactBaseBean.getUserName();
            String userId = mContactBaseBean.getUserId();
            // Ids with the "privovel_" prefix show the part between the prefix and the last
            // underscore. For example, "privovel_abc_1" becomes "(abc的公众号)". Such ids need another
            // underscore after the prefix, or substring throws. userId must not be null.
            if (userId.startsWith("privovel_")){
            	userId = "("+userId.substring(6, userId.lastIndexOf("_"))+"的公众号)";
            } else {
            	userId = "("+userId+")";
            }
            // 高亮显示
            if (getKey() != null)
            {
                // 关键字按原文匹配，与搜索时的 indexOf 一致
                Pattern pattern = Pattern.compile(Pattern.quote(getKey()));
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        userName);
                CharSequence test = builder;
                Matcher matcher = pattern.matcher(userName);
                boolean isFind = false;
                // Each match gets its own red span, and the match is case-sensitive like indexOf
                // in searchStrings; for example, key "an" in "Anna an" colours only the range 5 to
                // 7.
                while (matcher.find())
                {
                    int start = matcher.start();
					int end = matcher.end();
                    builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    isFind = true;
                }
                // The styled builder is used only when at least one match was found; otherwise the
                // plain string is set.
                holder.nameText.setText(isFind ? test : userName);
                
                isFind = false;
                // The same highlighting is applied to the bracketed id text, so a key can also
                // match the brackets or the added suffix.
                builder = new SpannableStringBuilder(userId);
                test = builder;
                matcher = pattern.matcher(userId);
                while (matcher.find())
                {
                    int start = matcher.start();
					int end = matcher.end();
                    builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    isFind = true;
                }
                holder.contactitem_number.setText(isFind ? test : userId);
            }
            else
            {
                holder.nameText.setText(userName);
                holder.contactitem_number.setText(userId);
            }
            
            // 使用异步加载数据的方式加载网络图片
            if (mContactBaseBean.getUserHeadImageUrl() != null &&
	      			!mContactBaseBean.getUserHeadImageUrl().equals("")){
            	// Avatars without a URL get the default head drawable, so recycled rows do not
            	// keep a previous contact's image.
            	fb.display(holder.headImage, mContactBaseBean.getUserHeadImageUrl(),loadingBitmap,loadfaileBitmap);
	      	}
	      	else
            {
        		holder.headImage.setImageResource(R.drawable.head_default_yixin);
	      	}
            
            return convertView;
        }
        
        private class ViewHolder
        {
            ImageView headImage;
            TextView nameText;
            TextView contactitem_number;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with a blank box, counting whitespace-only text as blank, closes the screen;
        // otherwise normal key handling continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && contentText.getText().toString().trim().equals(""))
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // 返回键监听
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The same blank-text check is made on key release as on key press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && contentText.getText().toString().trim().length() == 0)
        {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Matches a contact when its name or id contains find as a case-sensitive substring. Users
     * come first, then services, each in database order. A bean present in both lists is added
     * twice. For example, find "li" matches the name "Alice" but not "LI". Both getUserName and
     * getUserId must be non-null for every bean.
     */
    private List<ContactBaseBean> searchStrings(String find)
    {
        // Clears the list the adapter is showing, so the adapter must be notified after this call,
        // as onTextChanged does.
        searchList.clear();
         
        if(listContact == null){
            listContact = ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(), "USER");
        }
        if(listService == null){
            listService = ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(), "SERVICE");
        }
        //内容查询
        for (ContactBaseBean s : listContact){
	        if (s.getUserName().indexOf(find)>=0||s.getUserId().indexOf(find)>=0){
	            searchList.add(s);
	        }
        }
        for (ContactBaseBean s : listService){
	        if (s.getUserName().indexOf(find)>=0||s.getUserId().indexOf(find)>=0){
	            searchList.add(s);
	        }
        }
        return searchList;
    }
}
