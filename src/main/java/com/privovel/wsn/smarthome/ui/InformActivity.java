/*
 * Edits a weekly notification schedule of seven entries, keyed "1" to "7" and holding
 * "HH:MM-HH:MM" ranges, where "00:00-00:00" marks a day as off. onCreate asks the device for the
 * schedule with a "GET" command and shows defaults until workTimeReceived stores a reply and the
 * handler redraws the list. The time pickers and the on/off toggle write into the activity's map,
 * and Save sends that map back with the "SET" code, then closes the screen.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.listener.IWorkTimeListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseDeviceWorktime;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformActivity extends Activity implements View.OnClickListener, IWorkTimeListener {

    /**
     * Message code for a received schedule.
     */
    private static final int WORKTIME = 191414;
    /**
     * Current schedule; it is replaced by each received message and is the object Save sends.
     */
    private BaseDeviceWorktime worktime;
    private InformAdapter informAdapter;
    private ListView inform;
    private List<BaseDeviceWorktime> worktimeList = null;
    /**
     * The map that edits are written to and that Save sends; the handler repoints it to the
     * received schedule's map.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);
        MessageHelper.addIWorkTimeListener(this);
        initView();

        // The request goes out before the defaults are built, and the reply arrives later through
        // workTimeReceived.
        BaseDeviceWorktime bdw = new BaseDeviceWorktime();
        bdw.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        bdw.setWorktimeCfgCode("GET");
        SmartHomeApp.getIntanceHelper().sendHomeCmd(bdw);
        // If no reply has set worktime yet, it defaults to Monday to Friday "08:00-20:00" and keys
        // "6" and "7" off.
        if (worktime == null) {
            worktime = new BaseDeviceWorktime();
            map.put("1", "08:00-20:00");
            map.put("2", "08:00-20:00");
            map.put("3", "08:00-20:00");
            map.put("4", "08:00-20:00");
            map.put("5", "08:00-20:00");
            map.put("6", "00:00-00:00");
            map.put("7", "00:00-00:00");
            worktime.setWorktimes(map);
        }
        informAdapter = new InformAdapter(InformActivity.this, worktime);
        inform.setAdapter(informAdapter);
    }

    @Override
    protected void onDestroy() {
        MessageHelper.removeIWorkTimeListener(this);
        super.onDestroy();
    }

    private Handler inHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WORKTIME:
                    // The map is repointed even for non-"GET" messages, but the list is rebuilt
                    // only for "GET" replies, so later edits and Save work on the received
                    // schedule.
                    map = worktime.getWorktimes();
                    if (worktime.getWorktimeCfgCode().equals("GET")) {
                        informAdapter = new InformAdapter(InformActivity.this, worktime);
                        inform.setAdapter(informAdapter);
                    }
                    break;
            }
        }
    };

    public void initView() {
        Button back = (Button) findViewById(R.id.title_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_set);
        title.setText("通知提醒设置");
        Button saveButton = (Button) findViewById(R.id.inform_save_button);
        saveButton.setOnClickListener(this);
        inform = (ListView) findViewById(R.id.listView_inform);

    }

    /**
     * Joins the picked time with the row's other end and stores it under key position + 1. Order 1
     * means the picked time is the start: position 0, picked "09:30", other "20:00" stores "1" =
     * "09:30-20:00". Order 0 puts the picked time last: "08:00-18:15".
     */
    public void timeMap(String halftime, int position, int order, String time) {
        String alltime;
        if (order == 1) {
            alltime = halftime + "-" + time;
        } else {
            alltime = time + "-" + halftime;
        }
        map.put("" + (position + 1), alltime);
    }

    /**
     * Opens a 24-hour picker set to the current time; on confirm it shows the chosen time in
     * regularTime and records the new range through timeMap.
     */
    public void showTimePickerDialog(final TextView regularTime, final int position, final int order,
                                     final String time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(InformActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    private String halftime;

                    @Override
                    public void onTimeSet(TimePicker arg0, int hour, int minute) {
                        // Hour and minute are each padded to two digits, so 7:05 gives "07:05" and
                        // 14:30 stays "14:30", keeping the fixed width that getView slices by.
                        if (hour <= 9) {
                            if (minute <= 9) {
                                regularTime.setText("0" + hour + ":" + "0" + minute);
                                halftime = "0" + hour + ":" + "0" + minute;
                            } else {
                                regularTime.setText("0" + hour + ":" + minute);
                                halftime = "0" + hour + ":" + minute;
                            }
                        } else {
                            if (minute <= 9) {
                                regularTime.setText(hour + ":" + "0" + minute);
                                halftime = hour + ":" + "0" + minute;
                            } else {
                                regularTime.setText(hour + ":" + minute);
                                halftime = hour + ":" + minute;
                            }
                        }

                        timeMap(halftime, position, order, time);
                    }
                }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * One row per map entry, and row position p reads key p + 1, so position 0 is key "1", shown
     * as Monday.
     */
    class InformAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private BaseDeviceWorktime worktime;
        Map<String, String> worktimes = null;

        public InformAdapter(Context context, BaseDeviceWorktime worktime) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.worktime = worktime;
            this.worktimes = worktime.getWorktimes();
        }

        @Override
        public int getCount() {
            return worktimes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and each call attaches fresh listeners
            // bound to that row's position.
            View view = inflater.inflate(R.layout.inform_item, null);
            final TextView dayTextView = (TextView) view.findViewById(R.id.infrom_day);
            final TextView startTimeTextView = (TextView) view.findViewById(R.id.infrom_starttime);
            final TextView endTimeTextView = (TextView) view.findViewById(R.id.infrom_endtime);
            TextView statcodeimage = (TextView) view.findViewById(R.id.infrom_enable);
            startTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the start time passes order 1 and the row's current end text;
                    // tapping the end time passes order 0 and the start text.
                    showTimePickerDialog(startTimeTextView, position, 1, endTimeTextView.getText().toString());

                }
            });
            endTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog(endTimeTextView, position, 0, startTimeTextView.getText().toString());
                }
            });
            statcodeimage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the day: an off entry becomes "08:00-23:59" and any other becomes
                    // "00:00-00:00". The check reads the adapter's schedule, the write goes to the
                    // activity's map, which is then set on that schedule before the list redraws.
                    if (worktime.getWorktimes().get("" + (position + 1)).equals("00:00-00:00")) {
                        map.put("" + (position + 1), "08:00-23:59");
                        worktime.setWorktimes(map);
                        notifyDataSetChanged();
                    } else {
                        map.put("" + (position + 1), "00:00-00:00");
                        worktime.setWorktimes(map);
                        notifyDataSetChanged();
                    }
                }
            });
            view.setTag(view);
            // Positions 0 to 6 are labelled Monday to Sunday; position 7 gets no label.
            String worktimec = worktimes.get("" + (position + 1));
            switch (position) {
                case 0:
                    dayTextView.setText("周一");
                    break;
                case 1:
                    dayTextView.setText("周二");
                    break;
                case 2:
                    dayTextView.setText("周三");
                    break;
                case 3:
                    dayTextView.setText("周四");
                    break;
                case 4:
                    dayTextView.setText("周五");
                    break;
                case 5:
                    dayTextView.setText("周六");
                    break;
                case 6:
                    dayTextView.setText("周日");
                    break;
                case 7:
                    break;
            }

            // Assumes the fixed "HH:MM-HH:MM" form: "08:00-20:00" gives start "08:00" (chars 0–4)
            // and end "20:00" (chars 6–10); an empty value leaves both text views unchanged.
            if (!worktimec.equals("")) {
                startTimeTextView.setText(worktimec.substring(0, 5));
                endTimeTextView.setText(worktimec.substring(6, 11));
            }
            // The off icon is shown only for the exact value "00:00-00:00".
            if (worktimec.equals("00:00-00:00")) {
                statcodeimage.setBackgroundResource(R.drawable.device_off);
            } else {
                statcodeimage.setBackgroundResource(R.drawable.device_on);
            }

            return view;
        }

        public class ViewHolder {
            TextView dayTextView;
            TextView startTimeTextView;
            TextView endTimeTextView;
            TextView statcodeimage;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inform, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.inform_save_button:
                // Save sends the edited map under the "SET" code and closes the screen without
                // waiting for a reply.
                worktime.setWorktimeCfgCode("SET");
                worktime.setWorktimes(map);
                SmartHomeApp.getIntanceHelper().sendHomeCmd(worktime);
                finish();
                break;
        }
    }

    @Override
    public void workTimeReceived(Object message) {
        // Only stores the schedule and posts a message; the list is redrawn in the handler, not in
        // this callback.
        worktime = (BaseDeviceWorktime) message;
        Message msg = new Message();
        msg.what = WORKTIME;
        inHandler.sendMessage(msg);
    }


}
