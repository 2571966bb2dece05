/*
 * Lists the recording files stored on a camera's SD card, grouped by day, and opens a tapped file
 * in PlayBackActivity. onCreate asks NativeCaller for the first page of files. BridgeService then
 * calls callBackRecordFileSearchResult once per file, which appends files with new paths to
 * arrayList; when bEnd is 1 it posts PARAMS to mHandler, which regroups the whole list by the
 * first eight characters of each path and refreshes the adapter. A runnable posted once after
 * TIMEOUT shows the empty notice if no complete list arrived. The footer button requests further
 * pages sized by pageCount, which the user can change through a selection dialog.
 */
package com.velribex.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privovel.app.R;
import com.privovel.app.page.ListViewPager;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.adapter.PlayBackAdapter;
import com.velribex.bean.PlayBackBean;
import com.velribex.service.BridgeService;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 本地远程回放
 *
 */
public class PlayBackTFActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BridgeService.PlayBackTFInterface {
	private Button btnBack;// 返回
	private ExpandableListView expandlistview;// 文件列表
	private TextView tvNoVideo;
	private PlayBackAdapter mAdapter;// 适配器
	private String strDID;// 设备ID
	private String strName;// 设备名
	private TextView tvTitle;
	private EditText editDateBegin;
	private EditText editDateEnd;
	private Button loadCount;
	protected ListViewPager listPager;// 历史文件列表
	private ListViewPager.OnServiceFinished finished;

	private Button loadMoreButton;// 加载更多按钮
	private View viewFoot;// 加载更多按钮容器
	/**
	 * Set only when LoadMoreData takes its final-request branch; from then on the handler never
	 * shows the footer again.
	 */
	private boolean isnodata;// 是否完全加载

	private final int PARAMS = 1;// 文件列表接收完毕的消息
	/**
	 * callBackRecordFileSearchResult only sends a message, so every adapter and view change
	 * happens here on the thread whose Looper this no-argument Handler was bound to when the
	 * activity was built.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARAMS:
				// Once true, the timeout runnable no longer changes the no-video notice.
				successFlag = true;
				ArrayList<String> DateList = new ArrayList<String>();// 数据组
				Map<String, ArrayList<PlayBackBean>> groupmap = new HashMap<String, ArrayList<PlayBackBean>>();// 内容一
				// 将arrayList转换成groupmap
				if (arrayList.size() != 0) {
					// DateList and groupmap are new on each message and rebuilt from all files
					// received so far, so earlier pages stay in the view.
					getClonePlayBackBean(DateList, groupmap);
					mAdapter.setGroupList(DateList);
					mAdapter.setChildMap(groupmap);
					mAdapter.notifyDataSetChanged();

					// 显示“加载更多”按钮
					if (mAdapter.getallcount() < fileTFCount && !isnodata) {
						viewFoot.setVisibility(View.VISIBLE);
					}
					// Auto-expands only when every loaded file falls in a single day group.
					if (1 == DateList.size()) {
						expandlistview.expandGroup(0);// 展开对应的目录
					}
					DialogView.loadingHide();
					if (getFinished() != null) {
						getFinished().onFinished(true);
					}
				}
				break;
			}
		}
	};

	/**
	 * Accumulates files across every page received; each path appears once.
	 */
	public ArrayList<PlayBackBean> arrayList = new ArrayList<PlayBackBean>();// 视频文件列表

	/**
	 * Delay in milliseconds before the one-shot timeout check runs.
	 */
	private int TIMEOUT = 10000;
	private boolean successFlag = false;// 搜索成功标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		setContentView(R.layout.playbacktf);
		findView();
		if (StringUtils.isEmpty(strName)) {
			tvTitle.setText("摄像机远程录像");
		} else {
			tvTitle.setText(strName + "远程录像");
		}

		initDate();
		mAdapter = new PlayBackAdapter(this);
		BridgeService.setPlayBackTFInterface(this);
		expandlistview.setGroupIndicator(null);
		expandlistview.setAdapter(mAdapter);

		expandlistview
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = new Intent(PlayBackTFActivity.this,
								PlayBackActivity.class);
						intent.putExtra("playBeanlist",
								(Serializable) mAdapter.getGroup(groupPosition));
						intent.putExtra("position", childPosition);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						return true;
					}
				});

		DialogView.loadingShow(this, "加载文件中..");
		// Requests page index 0 with the current pageCount, which defaults to 50.
		NativeCaller.PPPPGetSDCardRecordFileList(strDID, 0, pageCount);// 获取第一页记录文件
		// Posted only here, so later LoadMoreData requests get no timeout check.
		mHandler.postDelayed(runnable, TIMEOUT);
	}

	/**
	 * Fills the two date fields with yesterday and today, and fills the page-size choices.
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		int eyear = calendar.get(Calendar.YEAR);
		int emonth = calendar.get(Calendar.MONTH);
		int eday = calendar.get(Calendar.DAY_OF_MONTH);

		int byear;
		int bmonth;
		int bday;
		// On the first of the month, yesterday is the last day of the previous month; e.g. on
		// March 1 ca2 is built for February 1 and getActualMaximum gives 28 or 29. In January the
		// month argument is -1, which the lenient GregorianCalendar turns into December of the
		// previous year.
		if (eday == 1) {
			GregorianCalendar ca2;
			ca2 = new GregorianCalendar(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) - 1, 1);
			byear = ca2.get(Calendar.YEAR);
			bmonth = ca2.get(Calendar.MONTH);
			bday = ca2.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			byear = eyear;
			bmonth = emonth;
			bday = eday - 1;
		}
		Calendar bca = new GregorianCalendar(byear, bmonth, bday);
		Calendar eca = new GregorianCalendar(eyear, emonth, eday);
		Date bdate = bca.getTime();
		Date edate = eca.getTime();
		// Both times are local midnight of their day, in epoch milliseconds.
		startTime = bdate.getTime();
		endTime = edate.getTime();
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String strDateBegin = f.format(bdate);
		String strDateEnd = f.format(edate);
		editDateBegin.setText(strDateBegin);
		editDateEnd.setText(strDateEnd);
		
		
		// Choices offered by showLoadcount; the chosen string is parsed back into pageCount.
		mLoadcounts.add("50");
		mLoadcounts.add("100");
		mLoadcounts.add("150");
		mLoadcounts.add("200");
		mLoadcounts.add("300");
		mLoadcounts.add("500");
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strName = intent.getStringExtra("camera_name");
		strDID = intent.getStringExtra("cameraid");
		String strUser = intent.getStringExtra("camera_user");
		Log.d("info", "PlayBackTFActivity  strName:" + strName + " strDID:"
				+ strDID + " strUser:" + strUser);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}
	
	
	private List<String> mLoadcounts = new ArrayList<String>();
	private CustomSingleSelectionDialog<String> loadcountdialog;
	/**
	 * The dialog is built on first use and reused. A choice only sets pageCount for the next
	 * LoadMoreData and does not refetch anything.
	 */
	public void showLoadcount(){
		if (loadcountdialog == null) {
			loadcountdialog = new CustomSingleSelectionDialog<>(this, mLoadcounts, "设置加载多个文件",

					R.layout.item_uuid_centrelist,

					new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

						@Override
						public void onItemOnclick(int positon, String loadcount) {
							pageCount = Integer.valueOf(loadcount);
							getToastor().showSingletonLongToast(
									"已设置加载" + loadcount + "个文件");

						}

						@Override
						public void convertListItem(
								CommonViewHolder viewHolder, String item,
								int position) {
							viewHolder.setText(R.id.uuid_text, item);
						}

					});
		}
		loadcountdialog.show();
	}
	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		expandlistview = (ExpandableListView) findViewById(R.id.listview);
		tvNoVideo = (TextView) findViewById(R.id.no_video);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		editDateBegin = (EditText) findViewById(R.id.edit_date_begin);
		editDateEnd = (EditText) findViewById(R.id.edit_date_end);

		loadCount = (Button) findViewById(R.id.load_more);
		loadCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoadcount();
			}
		});
	
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});

		editDateBegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strBd = editDateBegin.getText().toString();
				date(strBd, true);
			}
		});
		editDateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEd = editDateEnd.getText().toString();
				date(strEd, false);
			}
		});

		// The footer holds the load-more button; it is added to the list once and shown or hidden
		// through viewFoot's visibility.
		viewFoot = getLayoutInflater().inflate(R.layout.item_tvrecordfile, null);

		loadMoreButton = (Button) viewFoot.findViewById(R.id.load_btn);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadMoreData();// 监听事件
			}
		});

		expandlistview.addFooterView(viewFoot);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the adapter's list, such as the footer row, are ignored.
		if (position < mAdapter.arrayList.size()) {
			Intent intent = new Intent(PlayBackTFActivity.this,
					PlayBackActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("playBeanlist", (Serializable) mAdapter.arrayList);
			intent.putExtras(bundle);
			intent.putExtra("position", position);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Opens a date picker seeded from the field's current text; text that does not parse as
	 * yyyy-MM-dd opens no dialog.
	 */
	private void date(String d, final boolean flag) {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = f.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		DatePickerDialog dialog = new DatePickerDialog(PlayBackTFActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						// DatePicker reports a zero-based month, matching what GregorianCalendar
						// expects.
						GregorianCalendar ca = new GregorianCalendar(year,
								month, day);
						Date date = ca.getTime();
						String strDate = f.format(date);
						if (flag) {
							String strE = editDateEnd.getText().toString();
							// Zero-padded yyyy-MM-dd strings sort in calendar order, so compareTo
							// compares the days themselves. An equal begin and end are accepted.
							int result = strDate.compareTo(strE);
							Log.d("tag", "result:" + result);
							if (result > 0) {
								showToast(R.string.remote_start_prompt);
							} else {
								startTime = date.getTime();
								editDateBegin.setText(strDate);
							}
						} else {
							String strB = editDateBegin.getText().toString();
							int result = strDate.compareTo(strB);
							// An end day earlier than the begin day is rejected and leaves endTime
							// unchanged.
							if (result < 0) {
								showToast(R.string.remote_end_prompt);
							} else {
								endTime = date.getTime();
								editDateEnd.setText(strDate);
							}
						}
					}
				}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resource variant shows a long toast; the string variant shows a short one.
	 */
	public void showToast(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_LONG)
				.show();
	}

	private long startTime = 0;
	private long endTime = 0;
	private int pageCount = 50;// 每页加载的文件数，默认50
	/**
	 * Overwritten by each file callback with the device's recordcount.
	 */
	private int fileTFCount = 0;// 文件总数

	private int totalSize = 0;// 文件大小
	/**
	 * Also overwritten by each callback with the page index the device reports.
	 */
	private int currentPageIndex = 0;// 当前页，开始为0
	private int TotalPageSize = 0;// 总页数

	/**
	 * Either requests the next full page or makes one final request for the remainder. With 100
	 * files loaded and pageCount 50, a full page fits if the total is at least 150, and the page
	 * index becomes 100 / 50 = 2.
	 */
	public void LoadMoreData() {
		DialogView.loadingShow(this, "加载"+pageCount+"个文件中....");
		// Hidden until the handler decides, after the response ends, whether more remain.
		viewFoot.setVisibility(View.GONE);
		int count = mAdapter.getallcount();
		if (pageCount + count <= fileTFCount
				&& currentPageIndex + 1 <= TotalPageSize) {
			currentPageIndex = count / pageCount;
			NativeCaller.PPPPGetSDCardRecordFileList(strDID, currentPageIndex,
					pageCount);
		} else {
			// Final branch: marks loading complete and asks for the next page index with a size
			// large enough for what is left.
			isnodata = true;
			int filecount = fileTFCount - count;// 剩余文件总数
			currentPageIndex++;

			int tempcount = 0;
			// Picks the smallest option above the remaining count; e.g. 30 left gives 50 and 120
			// left gives 150. A remainder of 500 or more leaves tempcount at 0.
			if (50 > filecount) {
				tempcount = 50;
			} else if (100 > filecount) {
				tempcount = 100;
			} else if (150 > filecount) {
				tempcount = 150;
			} else if (200 > filecount) {
				tempcount = 200;
			} else if (300 > filecount) {
				tempcount = 300;
			} else if (500 > filecount) {
				tempcount = 500;
			} 

			NativeCaller.PPPPGetSDCardRecordFileList(strDID, currentPageIndex,
					tempcount);
		}
	}
	
	/**
	 * Runs once after TIMEOUT. If no complete list has arrived yet, it shows the no-video notice
	 * and reports failure when nothing is loaded; otherwise it hides the notice and reports
	 * success.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (!successFlag) {
				if(mAdapter.getallcount()>0){
					if (getFinished() != null) {
						getFinished().onFinished(true);
					}
					tvNoVideo.setVisibility(View.GONE);
				}else{
					if (getFinished() != null) {
						getFinished().onFinished(false);
					}
					DialogView.loadingHide();
					tvNoVideo.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Called once per file. The page metadata fields take the values from the latest call, and
	 * files for other device IDs are ignored.
	 */
	@Override
	public void callBackRecordFileSearchResult(String did, String filename,
			int size, int recordcount, int pagecount, int pageindex,
			int pagesize, int bEnd) {
		Log.d("RecordFile", "did: " + did + " filename: " + filename
				+ " size: " + size + " recordcount :" + recordcount
				+ "pagecount: " + pagecount + "pageindex:" + pageindex
				+ "pagesize: " + pagesize + "bEnd:" + bEnd);
		if (strDID.equals(did)) {
			this.fileTFCount = recordcount;
			this.currentPageIndex = pageindex;
			this.totalSize = size;
			this.TotalPageSize = pagesize;
			PlayBackBean bean = new PlayBackBean();
			bean.setDid(did);
			bean.setPath(filename);
			bean.setSize(size);
			// 同一路径的文件只添加一次
			boolean exists = false;
			// Linear scan by path, so files repeated by a re-requested page are not added twice.
			for (PlayBackBean item : arrayList) {
				if (filename != null && filename.equals(item.getPath())) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				arrayList.add(bean);
			}
			// bEnd 1 marks the last file of a response; only then is the list regrouped and shown.
			if (bEnd == 1) {
				mHandler.sendEmptyMessage(PARAMS);
			}

		}
	}

	/**
	 * 将arrayList转换成groupmap
	 * 
	 * @param DateList
	 *            对应groupPosition的日期名
	 * @param groupmap
	 *            内容一
	 */
	public void getClonePlayBackBean(ArrayList<String> DateList,
			Map<String, ArrayList<PlayBackBean>> groupmap) {
		// Files are grouped under the first eight characters of their path. The first file of a
		// day creates its group, and the contains check then stops that same file from being added
		// a second time. Within a group, files keep their arrayList order.
		for (int i = 0; i < arrayList.size(); i++) {
			String str = arrayList.get(i).getPath().substring(0, 8);
			if (!DateList.contains(str)) {
				DateList.add(str);// 示例：20130205
				ArrayList<PlayBackBean> list = new ArrayList<PlayBackBean>();
				list.add(arrayList.get(i));
				groupmap.put(str, list);
			}
			ArrayList<PlayBackBean> arraylistItem = groupmap.get(str);
			if (!arraylistItem.contains(arrayList.get(i))) {
				arraylistItem.add(arrayList.get(i));
			}
		}
		// Uses reverse string order, so the greatest eight-character key is the first group.
		Collections.sort(DateList, new DataComparator());//排序
	}

	// 排序类（倒序）
	private class DataComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			return rhs.compareTo(lhs);
		}

	}

	/**
	 * Optional listener; every caller checks for null before notifying it.
	 */
	public ListViewPager.OnServiceFinished getFinished() {
		return finished;
	}

	public void setFinished(ListViewPager.OnServiceFinished finished) {
		this.finished = finished;
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so BridgeService stops delivering file callbacks to this activity,
		// then drops any pending timeout check.
		BridgeService.setPlayBackTFInterface(null);
		try {
			mHandler.removeCallbacks(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
