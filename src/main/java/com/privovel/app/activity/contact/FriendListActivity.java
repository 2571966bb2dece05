/*
 * Shows the signed-in user's contact list from the local contact database, with a header row for
 * friend requests and adding friends, letter catalog headings and a side index bar. init reads the
 * contacts. If the table is empty, refreshCache fetches them asynchronously. Either path posts
 * INIT_SUCCESS or INIT_FAILE to handler, which builds the adapter and footer once and switches
 * between the loading, success and failure layouts. myContactList is shared by the adapter, item
 * clicks and the index lookup. It is reloaded in place when a friend-change broadcast arrives or a
 * child screen reports a change.
 */
package com.privovel.app.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.IContactDataRefreshListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.pinyin.PingYinUtil;
import com.privovel.app.view.ContactIndexBar;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.List;

/**
 * List position 0 is always the header, so contact i of myContactList sits at list position i + 1;
 * getItem, getView, onItemClick and getPositionForSection all apply this one-row offset.
 */
@SuppressLint("DefaultLocale")
public class FriendListActivity extends BasicFinalActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    // 视图
    private View              loadFaileLay;
    /**
     * Holds the list and index bar; visible while loading and after success, hidden when the
     * failure layout is shown.
     */
    private View              loadSuccessLay;
    // 非加载失败页面控件
    private ListView          listView;
    private ContactIndexBar   contactIndexBar;

    // 适配器
    private ContactAdapter    adapter;

    // 标记当前是否加载成功过
    private boolean           loadSuccess    = false;

    /**
     * Message codes for handler: INIT_SUCCESS is posted once contacts are available, INIT_FAILE
     * only when the asynchronous refresh fails.
     */
    private static final int        INIT_SUCCESS  = 1102272000;
    protected static final int      INIT_FAILE    = 1102272303;

    /**
     * Values stored under TAG_ITEM_TYPE so getView can tell whether a recycled row is a contact
     * row that may be reused.
     */
    private static final int    ITEM_TYPE_HEADER  = 0;
    private static final int    ITEM_TYPE_CONTACT = 1;
    /**
     * Existing view ids used only as keys for View.setTag(int, Object), which requires resource
     * ids as keys, so the view holder and the row type can live on the same view.
     */
    private static final int TAG_VIEW_HOLDER = R.id.contactitem_nick;
    private static final int TAG_ITEM_TYPE = R.id.contactitem_avatar_iv;

    /**
     * Footer showing the contact count; created with the adapter on the first INIT_SUCCESS and
     * null before that.
     */
    private TextView          viewFoot;

    // 当前是否打开了服务号列表
    private boolean           serviceListOpened = false;

    // 联系人集合
    private List<ContactBaseBean> myContactList;

    // 首次打开通讯录刷新联系人
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case INIT_SUCCESS:
                // The first success builds the adapter and the footer; later successes, such as a
                // second refreshCache, only redraw, so the footer is added a single time.
                if (adapter == null) {
                    adapter = new ContactAdapter();
                    listView.setAdapter(adapter);
                    // 初始化ListVIew的Foot(联系人个数显示)
                    viewFoot = new TextView(getApplicationContext());
                    viewFoot.setBackgroundColor(getResources().getColor(
                            R.color.contact_list_item_catalog_line));
                    viewFoot.setPadding(0,
                            getResources().getDimensionPixelSize(R.dimen.ChatPadding),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.ChatPadding));
                    viewFoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    viewFoot.setGravity(Gravity.CENTER);
                    viewFoot.setTextColor(getResources().getColor(R.color.Grey));
                    listView.addFooterView(viewFoot);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Counts only contacts, not the header row; for example 12 entries give "12个联系人".
                viewFoot.setText(myContactList.size() + "个联系人");
                showSuccessView();
                // 表示当前加载成功
                loadSuccess = true;
                break;

            // Reached only from the failure callback in refreshCache.
            case INIT_FAILE:
                showFaileView();
                break;

            default:
                break;
            }
        };
    };

    private TextView mDialogText;
    private WindowManager mWindowManager;

    /**
     * Reloads the list from the database when the friend-change broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.contentEquals("com.privovel.apptestfriend_change"))
            {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Inflated anew each time the header is bound; both buttons route to onClick, and the type tag
     * keeps this view from being reused as a contact row.
     */
    private View getListHeaderView() {
        View headerView = inflater.inflate(R.layout.contact_list_header, null);
        // 初始化点击事件
        headerView.findViewById(R.id.contact_header_addFriend)
                .setOnClickListener(FriendListActivity.this);
        headerView.findViewById(R.id.contact_header_request)
                .setOnClickListener(FriendListActivity.this);
        headerView.setTag(TAG_ITEM_TYPE, ITEM_TYPE_HEADER);
        return headerView;
    }
    private ViewGroup serviceListLay;

    // 加载数据集
    public void init() {
        // 首先让他显示加载中
        try {
            // Any exception from switching to the loading layout is swallowed so the database read
            // below still runs.
            showLoadingView();
        } catch (Exception e) {

        }
        // 从数据库中获取数据
        myContactList = ContactDBHelper.getInstance().getContacts(
                AccountUtil.getUser().getNumber(), "USER");
        // An empty local table triggers a network refresh that ends in INIT_SUCCESS or INIT_FAILE;
        // otherwise the stored rows are shown at once.
        if (myContactList.isEmpty()) {
            refreshCache(null);
        } else {
            // 发送成功
            handler.sendEmptyMessage(INIT_SUCCESS);
        }
    }

    // 刷新当前list所有数据
    public void notifyDataSetChanged() {
        // Does nothing before the first successful load, when there is no adapter yet; afterwards
        // the same list object is cleared, refilled from the database and the footer count
        // updated.
        if (adapter != null) {
            myContactList.clear();
            myContactList.addAll(ContactDBHelper.getInstance().getContacts(
                    AccountUtil.getUser().getNumber(), "USER"));
            adapter.notifyDataSetChanged();
            if(viewFoot != null){
                viewFoot.setText(myContactList.size() + "个联系人");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1105 comes from Search, 1225 from the friend-request screen and from the
        // contact detail screen opened by onItemClick.
        switch (requestCode) {
        // 搜索界面选择联系人
            case 1105:
                // The search screen returns the chosen user as user_id, which is passed on as id
                // to the contact detail screen.
                if (resultCode == RESULT_OK) {
                    String user_id = data.getStringExtra("user_id");
                    Intent intent = new Intent(this, ContactInfoActivity.class);
                    intent.putExtra("id", user_id);
                    startActivity(intent);
                }
                break;

        // 新朋友请求界面返回
            case 1225:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Reloads only when the child screen reports that contacts changed; an absent
                    // flag counts as no change.
                    boolean isContactChange = data.getBooleanExtra("isContactChange", false);
                    if (isContactChange) {
                        notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    // 列表头部按钮点击事件监听
    public void onClick(View v) {
        // Header buttons do nothing until a load has succeeded.
        if (loadSuccess) {
            switch (v.getId()) {
            // 跳转到好友请求
                case R.id.contact_header_request:
                    if (AccountUtil.isGuest()) {
                        DialogView.toastShow(getApplicationContext(),
                                "当前账号读取失败，请重新登录.");
                        return;
                    }
                    // Cancels the notification with id 10003 before the request screen opens.
                    PrivovelApp.getInstance().getNotificationManager()
                            .cancel(10003);
                    Intent ii = new Intent(this,
                            NewFriendRequestActivity.class);
                    // Started for result so the 1225 branch of onActivityResult can reload the
                    // list if friends changed.
                    startActivityForResult(ii,
                            1225);
                    break;
            // 跳转到添加好朋友界面
                case R.id.contact_header_addFriend:
                    if (AccountUtil.isGuest()) {
                        DialogView.toastShow(getApplicationContext(),
                                "当前账号读取失败，请重新登录.");
                        return;
                    }
                    Intent i2 = new Intent(this,
                            AddNewContacterActivity.class);
                    startActivity(i2);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_main);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.privovel.apptestfriend_change");
        registerReceiver(mBroadcastReceiver, myIntentFilter);

        new Dashboard_close(this);

        // findViews must run before init, because init calls showLoadingView, which uses the views
        // found here.
        findViews();
        init();

        // Top bar definition: the left button's param names Return and the right one's names
        // Search, matching the two methods defined further down.
        String jsonParam = "CUSTOMTOPBAR{buttons:[{" +
                "id:\"1\"," +
                "img:\"glyphicons_224_chevron_left\"," +
                "title:\"通讯录\"," +
                "action:\"openFun\"," +
                "param:\"Return\"," +
                "type:\"normal\"," +
                "algin:\"left\"," +
                "enable:true" +
                "},{" +
                "img:'glyphicons_027_search'," +
                "title:'搜索'," +
                "action:'openFun'," +
                "param:'Search'," +
                "type:'normal'," +
                "algin:'right'," +
                "enable:true" +
                "}]}";
        CustomMenuUtil.initCustomMenuBar(this,null,jsonParam);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; only
        // that message is ignored, and any other such exception is rethrown.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }

        // The popup letter view is added to the window only when the index bar first sends a
        // message, so it is removed only if mWindowManager was set then.
        if (mWindowManager != null) {
            mWindowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }

    // 联系人子条目
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (loadSuccess) {
            // 显示联系人资料的页面
            int size = myContactList.size();
            // Position 0 is the header, so position 3 maps to index 2; the header and the footer,
            // at position size + 1, both fall outside the range check.
            int location = arg2 - 1;
            if (arg2 > 0 && size > 0 && location >= 0 && location < size) {
                ContactBaseBean contactBaseBean = myContactList.get(location);
                Intent intent = new Intent(this, ContactInfoActivity.class);
                intent.putExtra("id", contactBaseBean.getUserId());
                // Uses request code 1225 so that a returned isContactChange flag reloads the list.
                startActivityForResult(intent,
                        1225);
            }
        }
    }

    private class ContactAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            // One extra row for the header: 5 contacts give 6 rows, and an empty list still shows
            // the header alone.
            return myContactList.size() == 0 ? 1 : myContactList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? "header" : myContactList
                    .get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header is inflated fresh on every bind, and its new-friend notice is shown or
            // hidden from the stored flag each time.
            if (position == 0) {
                convertView = getListHeaderView();
                TextView notice = (TextView) convertView.findViewById(R.id.contact_header_addFriend_notice);
                boolean b = SharedPreferencesHelp.getInstance().getNewFriendNotice();
                if (b) {
                    notice.setVisibility(View.VISIBLE);
                } else {
                    notice.setVisibility(View.GONE);
                }
            } else {
                // A recycled view is reused only when its type tag says contact row; header views
                // carry ITEM_TYPE_HEADER and always lead to a fresh inflate.
                ViewHolder viewHolder;
                // 初始化ItemType
                if (convertView == null
                        || (Integer)convertView.getTag(TAG_ITEM_TYPE) != ITEM_TYPE_CONTACT) {
                    // Type = 1
                    convertView = inflater.inflate(R.layout.contact_list_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                    viewHolder.tvCatalogLine = convertView.findViewById(R.id.contactitem_catalog_line);
                    viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                    viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                    viewHolder.viewDivider = convertView.findViewById(R.id.viewDivider);
                    viewHolder.viewDivider.setVisibility(View.VISIBLE);
                    convertView.setTag(TAG_VIEW_HOLDER, viewHolder);
                    convertView.setTag(TAG_ITEM_TYPE, ITEM_TYPE_CONTACT);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag(TAG_VIEW_HOLDER);
                }

                int positionNoHead = position - 1;
                ContactBaseBean friendBean = myContactList.get(positionNoHead);
                // The catalog letter is the upper-cased first pinyin character; entries starting
                // with a non-letter are grouped under #.
                String catalog = friendBean.getPinyin().substring(0, 1).toUpperCase();
                // 判断是否显示目录
                if (positionNoHead == 0) {
                    // 如果是第一个条目，是一定要显示目录的
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalogLine.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalog.setText(PingYinUtil.isABC(catalog.charAt(0)) ? catalog : "#");
                } else {
                    // 判断前一个条目的目录与这个条目的目录是否一致，一致则不显示目录
                    String prevCatalog = myContactList.get(positionNoHead - 1)
                            .getPinyin().substring(0, 1);
                    // 如果当前是ABC类
                    if (PingYinUtil.isABC(catalog.charAt(0))) {
                        // Matching the previous contact's initial, ignoring case, hides the
                        // heading; for example "liu" after "li" shows no L heading.
                        if (catalog.equalsIgnoreCase(prevCatalog)) {
                            viewHolder.tvCatalog.setVisibility(View.GONE);
                            viewHolder.tvCatalogLine.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                            viewHolder.tvCatalogLine
                                    .setVisibility(View.VISIBLE);
                            viewHolder.tvCatalog.setText(catalog);
                        }
                    } else {
                        // 此时为特殊符号分组
                        if (PingYinUtil.isABC(prevCatalog.charAt(0))) {
                            viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                            viewHolder.tvCatalogLine.setVisibility(View.VISIBLE);
                            // 说明前一个目录是ABC
                            viewHolder.tvCatalog.setText("#");
                        } else {
                            viewHolder.tvCatalog.setVisibility(View.GONE);
                            viewHolder.tvCatalogLine.setVisibility(View.GONE);
                        }
                    }
                }
                // 加载头像
                ImageDisplayUtil.getAvatar(FriendListActivity.this,
                        viewHolder.ivAvatar, friendBean.getUserHeadImageUrl());
                // 显示其他内容
                viewHolder.tvNick.setText(friendBean.getUserName());
            }
            return convertView;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /** 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置 */
        @Override
        public int getPositionForSection(int section) {
            // Returns a ListView position, so index i maps to i + 1 because of the header; -1 when
            // no contact matches.
            int listSize = myContactList.size();
            int ii = -1;
            // 全部显示
            if (section == 0x2191) {
                // This section value jumps to position 0, the header row.
                return 0;
            }

            // For # the first contact whose upper-cased initial is not a letter wins; index 7
            // gives position 8.
            if (section == '#') {
                for (int i = 0; i < listSize; i++) {
                    String l = myContactList.get(i).getPinyin().substring(0, 1);
                    char firstChar = l.toUpperCase().charAt(0);
                    if (!PingYinUtil.isABC(firstChar)) {
                        ii = i + 1;
                        break;
                    }
                }
                return ii;
            } else {
                for (int i = 0; i < listSize; i++) {
                    String l = myContactList.get(i).getPinyin().substring(0, 1);
                    char firstChar = l.toUpperCase().charAt(0);
                    // Compares the section as a char against the upper-cased initial, so only an
                    // upper-case code such as 'C' can match.
                    if (firstChar == section) {
                        ii = i + 1;
                        break;
                    }
                }
                return ii;
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Caches a contact row's subviews under TAG_VIEW_HOLDER so recycled rows skip the
         * findViewById calls.
         */
        private class ViewHolder {
            TextView tvCatalog;
            View tvCatalogLine;
            ImageView ivAvatar;
            TextView tvNick;
            View viewDivider;
        }

    }

    /**
     * init calls this with null, and the View argument is never read; it shows a loading dialog
     * while the database helper refreshes the user's contacts asynchronously.
     */
    public void refreshCache(View v) {
        DialogView.loadingShow(this);
        ContactDBHelper.getInstance().asynRefreshContacts(
                AccountUtil.getUser().getNumber(),
                new IContactDataRefreshListener() {

                    @Override
                    public void refreshSuccess() {
                        // On success, hides the dialog and replaces the field with a freshly read
                        // list; the handler then builds the adapter or redraws.
                        DialogView.loadingHide();
                        // 重新读取联系人列表并通知刷新
                        myContactList = ContactDBHelper.getInstance().getContacts(
                                        AccountUtil.getUser().getNumber(),
                                        "USER");
                        handler.sendEmptyMessage(INIT_SUCCESS);
                    }

                    @Override
                    public void refreshFaile(Throwable t, String strMsg) {
                        DialogView.loadingHide();
                        // Failure only switches to the failure layout; the previous list field is
                        // left as it was.
                        handler.sendEmptyMessage(INIT_FAILE);
                    }
                });
    }


    /**
     * 自定义菜单栏回调函数
     */

    //返回
    public void Return() {
        finish();
    }

    //搜索好友
    public void Search() {
        Intent intent = new Intent(this,ContactLocalSearchAct.class);
        startActivityForResult(intent, 1105);
    }

    private TextView loadFaileCauseText;

    /**
     * The failure layout is a ViewStub inflated on the first failure; later failures only make it
     * visible again.
     */
    public void showFaileView() {
        if (loadFaileLay == null) {
            loadFaileLay = ((ViewStub) this.findViewById(R.id.viewStub))
                    .inflate();
            loadFaileCauseText = (TextView) loadFaileLay
                    .findViewById(R.id.contact_faileCause);
            loadFaileCauseText.setText("加载失败");
        } else {
            loadFaileLay.setVisibility(View.VISIBLE);
        }
        loadSuccessLay.setVisibility(View.GONE);
    }

    /**
     * Besides hiding the index bar and popup letter, this connects the index bar to the list and
     * sets the item click listener; init is the only caller, so both links are made during the
     * first load.
     */
    public void showLoadingView() {
        mDialogText.setVisibility(View.INVISIBLE);
        contactIndexBar.setVisibility(View.GONE);
        contactIndexBar.setListView(listView);
        listView.setOnItemClickListener(this);
        // 如果加载失败的布局已经加载了
        if (loadFaileLay != null) {
            loadFaileLay.setVisibility(View.GONE);
        }
        loadSuccessLay.setVisibility(View.VISIBLE);
    }

    /**
     * Only the index bar is made visible here; the list content itself is driven by the adapter.
     */
    public void showSuccessView() {
        contactIndexBar.setVisibility(View.VISIBLE);
        // 如果加载失败的布局已经加载了
        if (loadFaileLay != null) {
            loadFaileLay.setVisibility(View.GONE);
        }
        loadSuccessLay.setVisibility(View.VISIBLE);
    }

    private LayoutInflater inflater;

    /*
     * 找到子控件
     */
    private void findViews() {
        inflater = this.getLayoutInflater();

        // 获取加载成功后的布局
        loadSuccessLay = this.findViewById(R.id.contact_loadSuccess);
        listView = (ListView) this.findViewById(R.id.lvContact);

        // 首字母选择按钮
        contactIndexBar = (ContactIndexBar)this.findViewById(R.id.sideBar);
        // Inflated without a parent and attached to the window only later, by the index bar's
        // handler.
        mDialogText = (TextView) inflater.inflate(R.layout.contact_list_position, null);

        // 建立句柄传送
        contactIndexBar.addHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The first message from the index bar adds the popup letter as a non-focusable,
                // non-touchable overlay and hands it to the bar; later messages find
                // mWindowManager set and do nothing.
                if (mWindowManager == null) {
                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                    mWindowManager.addView(mDialogText,lp);
                    contactIndexBar.setTextView(mDialogText);
                }
            }
        });

    }

}
