/*
 * Shows a camera's locally saved pictures, grouped by the first ten characters of each file name,
 * using paths read from the database for the camera id passed in the intent. initData rebuilds
 * groupList and childMap, and the adapter shows one row per group. Tapping a row opens
 * ShowLocalPicGridActivity with that group's paths. onStart reloads the data on every start after
 * the first.
 */
package com.velribex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.adapter.LocalPictureAdapter;
import com.velribex.util.DatabaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPictureActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Stays false through the first onStart, because onCreate has already loaded the data; after
	 * that, each onStart reloads.
	 */
	private boolean isFirstStart = false;
	private LocalPictureAdapter mAdapter = null; 
	private String strDID, cameraName;
	private DatabaseUtil dbUtil;
	private int wh;
	private TextView tvCameraName;
	private List<String> groupList;
	private Map<String,ArrayList<String>> childMap;
	private ListView mListView;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before initData and the title text, which read strDID and cameraName.
		getDataFromOther();
		getWindowManager().getDefaultDisplay().getWidth();
		// Screen height in pixels; the adapter gets a fifth of it, e.g. 1920 gives 384.
		wh = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.local_picture);
		dbUtil = new DatabaseUtil(this);
		groupList = new ArrayList<String>();
		childMap = new HashMap<String, ArrayList<String>>();
		findView();
		tvCameraName.setText(cameraName);
		initData();
		mAdapter = new LocalPictureAdapter(this, groupList, childMap, wh/5);
		mAdapter.setMode(1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void findView(){
		mListView = (ListView) findViewById(R.id.localpic_listview);
        View emptyView = findViewById(R.id.empty_list_view);
        mListView.setEmptyView(emptyView);
		tvCameraName = (TextView) findViewById(R.id.tv_title);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	private void getDataFromOther(){
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}
	
	private void initData(){
		Cursor cursor = null;
		String filePath = "";
		File file;
		String date = "";
		try{
			// Cleared first so that reloads from onStart replace the old entries instead of
			// appending to them.
			groupList.clear();
			childMap.clear();
			dbUtil.open();
			cursor = dbUtil.queryAllPicture(strDID);
			while(cursor.moveToNext()){
				filePath = cursor.getString(cursor.getColumnIndex("filepath"));
				file = new File(filePath);
				// Database rows whose file is gone are deleted rather than shown, so the table is
				// trimmed on each load.
				if(file.exists()){
					// pictures are grouped by the first 10 characters of the file name
					date = filePath.substring(filePath.lastIndexOf("/") + 1).substring(0, 10);
					// Groups keep the order in which the cursor first returns them, with no
					// duplicates.
					if (!groupList.contains(date)){
						groupList.add(date);
					}
					if (childMap.containsKey(date)){
						childMap.get(date).add(filePath);
					}else{
						ArrayList<String> childList = new ArrayList<String>();
						childList.add(filePath);
						childMap.put(date, childList);
					}
				}else{
					dbUtil.deletePicOrVideo(strDID, filePath, "picture");
				}
			}
			dbUtil.close();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		groupList.clear();
		groupList = null;
		childMap.clear();
		childMap = null;
		dbUtil = null;
		mAdapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes groupList because the adapter rows were built from that list.
		String date = groupList.get(position);
		ArrayList<String> childList = childMap.get(date);
		Intent intent = new Intent(LocalPictureActivity.this, ShowLocalPicGridActivity.class);
		intent.putExtra("did", strDID);
		intent.putExtra("list", childList);
		intent.putExtra("date", date);
		intent.putExtra("camera_name", cameraName);
        startActivity(intent);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Refreshes the adapter with the rebuilt lists so changes made while the activity was
        // hidden appear.
        if (isFirstStart)
        {
			initData();
			mAdapter.updateGroup(groupList);
			mAdapter.updateChild(childMap);
			mAdapter.notifyDataSetChanged();
        }
        isFirstStart = true;
	}
	
}
