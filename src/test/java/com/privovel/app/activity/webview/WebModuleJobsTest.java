package com.privovel.app.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.LoadModuleActivity;
import com.privovel.app.activity.javascriptinterface.CurrentUserHelp;
import com.privovel.app.activity.javascriptinterface.For_WebViewActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.model.SystemMenu;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Web modules from the update file, downloaded and unpacked on first use, shown with the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleJobsTest {
	static final String ME = "13800000173";
	static final String TASK_PAGE = "APP_CACHE_DIR/files/PrivovelTask_server/WebContent/index.html";
	final AppHost host = new AppHost();

	/** Logs in with the task module offered and a menu item for its page; waits for the update file to be read. */
	Activity logIn() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret173");
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("index.html", "<html><body><h1>任务</h1><script>myjs.runOnAndroidJavaScript('GETUSER{}')</script></body></html>");
		files.put("city.html", "<html><body>城市</body></html>");
		HttpBackend.addModule("PrivovelTask_server", files);
		HttpBackend.addMenuItem("任务", "openBrower", TASK_PAGE);
		HttpBackend.addMenuItem("报表", "openBrower", "APP_CACHE_DIR/files/PrivovelReport_server/WebContent/index.html");
		host.logIn(ME, "secret173");
		return host.settle();
	}

	Activity openMenu(String title) throws Exception {
		ListView menu = host.mineMenu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((SystemMenu) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return host.settle();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Logs in and opens the task module's page. */
	Activity page() throws Exception {
		logIn();
		return openMenu("任务");
	}

	/** The page calls myjs.runOnAndroidJavaScript(command), as its script would. */
	Activity js(Activity web, String command) throws Exception {
		((For_WebViewActivity) shadowOf(webView(web)).getJavascriptInterface("myjs")).runOnAndroidJavaScript(command);
		return host.settle();
	}

	/** What the app last handed the page (a javascript: URL). */
	static String handedBack(Activity web) throws Exception {
		return shadowOf(webView(web)).getLastLoadedUrl();
	}

	static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static File moduleFile(String module, String page) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.privovel.app/files/" + module + "/WebContent/" + page);
	}

	static WebView webView(Activity web) throws Exception {
		return ((WebViewActivity) web).getCurrentWebView();
	}

	@Test
	public void moduleDownloadedUnpackedAndShownWithTheBridge() throws Exception {
		logIn();
		assertFalse(moduleFile("PrivovelTask_server", "index.html").exists());
		Activity web = openMenu("任务");
		assertTrue(web instanceof WebViewActivity);
		assertEquals("<html><body>城市</body></html>",
				new String(Files.readAllBytes(moduleFile("PrivovelTask_server", "city.html").toPath()), StandardCharsets.UTF_8));
		String loaded = shadowOf(webView(web)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("file://") && loaded.contains("/files/PrivovelTask_server/WebContent/index.html?"));

		// The page's LocalStorage keeps what it sets; appUserInfo tells it who is logged in.
		LocalStorageDBHelp storage = (LocalStorageDBHelp) shadowOf(webView(web)).getJavascriptInterface("LocalStorage");
		storage.setItem("draft", "明天开会");
		assertEquals("明天开会", storage.getItem("draft"));
		storage.removeItem("draft");
		assertEquals(null, storage.getItem("draft"));
		CurrentUserHelp user = (CurrentUserHelp) shadowOf(webView(web)).getJavascriptInterface("appUserInfo");
		assertEquals(HttpBackend.number(ME), JSONObject.parseObject(user.getInfo()).getString("number"));
		web.finish();
		host.settle();

		// A module the update file does not name cannot be loaded: the page says so and closes.
		web = openMenu("报表");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出"));
		host.settle();
		assertTrue(web.isFinishing());
		assertFalse(moduleFile("PrivovelReport_server", "index.html").exists());
	}

	@Test
	public void bridgeDispatch() throws Exception {
		HttpBackend.start();
		Activity web = page();
		// A date from the date dialog goes back to the page's callback.
		js(web, "TIME_CHOOSE{callback:'onDate',initDate:'2026-12-20'}");
		android.widget.DatePicker picker = (android.widget.DatePicker) dialog().findViewById(R.id.datePicker1);
		picker.updateDate(2027, 0, 5);
		dialog().findViewById(R.id.confirmBtn).performClick();
		host.settle();
		assertEquals("javascript:onDate('2027-01-05')", handedBack(web));

		// A material chosen for the page goes back as JSON.
		String art = HttpBackend.addArt(ME, "ad", "新年贺卡");
		Activity choose = js(web, "ARTCHOOSE{type:'ad',callback:'onArt'}");
		assertTrue(choose instanceof com.privovel.app.activity.matter.MatterManagerActivity);
		ListView arts = (ListView) choose.findViewById(R.id.listView1);
		arts.performItemClick(arts.getChildAt(0), 0, 0);
		assertTrue(AppHost.clickText(choose.getWindow().getDecorView(), "发送"));
		assertTrue(host.settle() == web);
		String back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onArt({"));
		assertEquals(art, JSONObject.parseObject(back.substring("javascript:onArt(".length(), back.length() - 1)).getString("artid"));

		// A number: the call menu dials it in the phone's dialler.
		js(web, "OPENTEL{val:'电话 138-0000-0999',un:'张三'}");
		assertTrue(AppHost.clickText(dialog().getWindow().getDecorView(), "拨打电话"));
		host.settle();
		android.content.Intent dial = host.outside.get(host.outside.size() - 1);
		assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000999", dial.getDataString());

		// Commands the bridge does not know, or without their callback, open nothing and hand nothing back.
		int outside = host.outside.size();
		assertTrue(js(web, "NO_SUCH_COMMAND{callback:'x'}") == web);
		assertTrue(js(web, "UPLOAD_IMAGES{title:'头像'}") == web);
		assertTrue(js(web, "OPEN_WRITE_DRAW{}") == web);
		assertEquals(back, handedBack(web));
		assertEquals(outside, host.outside.size());
	}

	@Test
	public void reminderSetFiredAndCleared() throws Exception {
		Activity web = page();
		android.app.AlarmManager alarms = (android.app.AlarmManager) web.getSystemService(android.content.Context.ALARM_SERVICE);
		long at = System.currentTimeMillis() + 3600000L;
		js(web, "ADDALARM{requestID:21,title:'打卡提醒',msg:'上班打卡',type:'punch',repeatTime:'day',time:" + at
				+ ",url:'APP_CACHE_DIR/files/PrivovelTask_server/WebContent/city.html'}");
		js(web, "ADDALARM{requestID:22,title:'开会',msg:'周会',type:'punch',repeatTime:'',time:" + (at + 60000) + ",url:'x'}");
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(at, daily.getTriggerAtMs());
		assertEquals(24 * 3600000L, daily.getIntervalMs());

		// At its time the reminder is a notification; tapping it opens its page.
		host.fireNextAlarm();
		android.app.Notification n = shadowOf((android.app.NotificationManager) web.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getNotification(21);
		assertEquals("打卡提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("上班打卡", shadowOf(n).getContentText().toString());
		Activity opened = host.tap(n);
		assertTrue(opened instanceof WebViewActivity && opened != web);
		assertTrue(handedBack(opened).contains("/files/PrivovelTask_server/WebContent/city.html"));

		// Removing one clears only that alarm.
		js(opened, "REMOVEALARM{requestID:21}");
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(at + 60000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
	}

	static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void calendarAndTimePickers() throws Exception {
		Activity web = page();
		String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		// Two dates, start and end: the end may not come before the start.
		Activity calendar = js(web, "CALENDARVIEW_CHOOSE{callback:'onRange',Data:[{title:'开始',intro:'',initDate:'" + month
				+ "-10'},{title:'结束',intro:'',initDate:''}]}");
		assertTrue(calendar instanceof com.privovel.app.activity.CalendarView);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) calendar.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		host.settle();
		com.syrerix.MFCalendarView days = find(calendar.getWindow().getDecorView(), com.syrerix.MFCalendarView.class);
		assertTrue(AppHost.clickText(days, "5"));
		host.settle();
		assertEquals("开始 大于 结束,请重新选择", AppHost.toastText());
		assertTrue(AppHost.clickText(days, "20"));
		assertTrue(AppHost.clickText(calendar.getWindow().getDecorView(), "完成"));
		assertTrue(host.settle() == web);
		assertEquals("javascript:onRange([\"" + month + "-10\",\"" + month + "-20\"],[null,null])", handedBack(web));

		// A time of day.
		Activity time = js(web, "TIME_Picker{callback:'onTime',initTime:'08:30'}");
		android.widget.TimePicker picker = (android.widget.TimePicker) time.findViewById(R.id.time_pick_picker);
		assertEquals(8, (int) picker.getCurrentHour());
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		assertTrue(host.click(R.id.time_pick_confirm) == web);
		assertEquals("javascript:onTime(\"09:05\")", handedBack(web));
	}

	@Test
	public void chooseFriendsForThePage() throws Exception {
		Activity web = page();
		// The page offers three people and has already chosen one: two are shown; the one ticked goes back.
		Activity pick = js(web, "CHOOSE_FRIENDS{callback:'onPick',chooseList:'u3',customData:["
				+ "{userId:'u1',userName:'赵一'},{userId:'u2',userName:'钱二'},{userId:'u3',userName:'孙三'}]}");
		assertTrue(pick instanceof com.privovel.app.activity.contact.group.GroupMemberSelectActivity);
		ListView people = (ListView) pick.findViewById(R.id.lvContact);
		assertEquals(2, people.getAdapter().getCount());
		int qian = -1;
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if ("钱二".equals(((com.privovel.app.model.ContactBaseBean) people.getAdapter().getItem(i)).getUserName())) {
				qian = i;
			}
		}
		assertTrue(people.performItemClick(people.getChildAt(qian), qian, qian));
		assertTrue(host.click(R.id.btnConfirm) == web);
		String back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onPick(["));
		com.alibaba.fastjson.JSONArray chosen = com.alibaba.fastjson.JSONArray.parseArray(back.substring("javascript:onPick(".length(), back.length() - 1));
		assertEquals(1, chosen.size());
		assertEquals("u2", chosen.getJSONObject(0).getString("userid"));
		assertEquals("钱二", chosen.getJSONObject(0).getString("userNickName"));
	}

	@Test
	public void postForThePageAndPickAPlace() throws Exception {
		Activity web = page();
		String server = "http://" + System.getProperty("privovel.server") + ":" + HttpBackend.PORT;
		// The page posts to a server it names; the reply goes to its success callback, a failure to its error callback.
		js(web, "APP_POST{url:'" + server + "/gd/api/1/searchContacters.json',data:{key:'" + ME.substring(3)
				+ "',page:'0',token:'x'},signKey:'token',success:'onFound',error:'onFail'}");
		Thread.sleep(500);
		host.settle();
		String back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onFound(["));
		assertEquals(HttpBackend.number(ME), com.alibaba.fastjson.JSONArray.parseArray(back.substring("javascript:onFound(".length(),
				back.length() - 1)).getJSONObject(0).getString("userId"));
		js(web, "APP_POST{url:'" + server + "/gd/api/no/such.json',data:{},signKey:'',success:'onFound',error:'onFail'}");
		Thread.sleep(500);
		host.settle();
		assertTrue(handedBack(web), handedBack(web).startsWith("javascript:onFail("));

		// A place looked up by name on the map goes back with its city.
		com.baidu.mapapi.search.core.KnownPlaces.add("西湖", "龙井路1号", "杭州市", "西湖区", new com.baidu.mapapi.model.LatLng(30.25, 120.14));
		Activity map = js(web, "SELECT_LOCATION{callback:'onPlace',showPosition:'西湖'}");
		assertTrue(map instanceof com.privovel.app.activity.SelectLocationActivity);
		// Searching with nothing typed only asks for a name.
		host.click(R.id.imgSearch);
		assertEquals("请输入搜索的城市和地名", AppHost.toastText());
		assertTrue(host.click(R.id.btnSaveLocation) == web);
		assertEquals("javascript:onPlace(\"120.14\",\"30.25\",{lng:\"120.14\",lat:\"30.25\",city:\"西湖区\"});", handedBack(web));
	}

	@Test
	public void messagesAndGalleryForThePage() throws Exception {
		Activity web = page();
		// A comment of 2 to 10 characters: a shorter one is refused, the next goes back to the page.
		Activity message = js(web, "ADD_MESSAGE{callback:'onMsg',resultCode:'c1',title:'评论',limitText:[2,10]}");
		assertTrue(message instanceof com.privovel.app.activity.AddMessageActivity2);
		android.widget.EditText text = (android.widget.EditText) message.findViewById(R.id.msg_et);
		text.setText("好");
		host.click(R.id.send_btn);
		assertEquals("字数限制：2~10字", AppHost.toastText());
		text.setText("很好的活动");
		assertTrue(host.click(R.id.send_btn) == web);
		String back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onMsg(\"c1\",{"));
		assertEquals("很好的活动", JSONObject.parseObject(back.substring("javascript:onMsg(\"c1\",".length(), back.length() - 2)).getString("text"));

		// Editing starts from the page's text.
		message = js(web, "EDIT_MESSAGE{callback:'onEdit',resultCode:'c2',textArea:'原来的评论'}");
		text = (android.widget.EditText) message.findViewById(R.id.msg_et);
		assertEquals("原来的评论", text.getText().toString());
		text.setText("改过的评论");
		assertTrue(host.click(R.id.send_btn) == web);
		back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onEdit(\"c2\",{"));
		assertEquals("改过的评论", JSONObject.parseObject(back.substring("javascript:onEdit(\"c2\",".length(), back.length() - 2)).getString("text"));

		// A comment with a picture: the picture button's panel offers the add button, the phone's gallery hands one over.
		android.net.Uri picked = UploadImageJobTest.picture("comment.png", 60, 40);
		host.gallery.add(picked);
		message = js(web, "ADD_MESSAGE{callback:'onPic',resultCode:'c3',imagesLimit:[1,3]}");
		((android.widget.EditText) message.findViewById(R.id.msg_et)).setText("有图");
		host.click(R.id.btnMode);
		android.widget.GridView pictures = (android.widget.GridView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.button).performClick();
		host.settle();
		assertTrue(host.click(R.id.add_image_album) == message);
		host.click(R.id.send_btn);
		assertTrue(host.settleUntil(() -> host.top() == web) == web);
		back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onPic(\"c3\",{"));
		String images = JSONObject.parseObject(back.substring("javascript:onPic(\"c3\",".length(), back.length() - 2)).getString("images");
		assertTrue(images, images.endsWith("|") && images.indexOf('|') == images.length() - 1);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(picked.getPath()).toPath()),
				HttpBackend.file(images.substring(0, images.length() - 1))));

		// The page's pictures, opened at the second of three.
		Activity gallery = js(web, "IMAGE_GALLERY{urls:'http://a.example/1.png|http://a.example/2.png|http://a.example/3.png|',index:'1'}");
		assertTrue(gallery instanceof com.privovel.app.activity.ImageGalleryActivity);
		assertEquals("2/3", ((android.widget.TextView) gallery.findViewById(R.id.gallery_index)).getText().toString());
	}

	/** A finger held on the recorder's button for the given time (of the looper and of the wall clock). */
	void holdToRecord(Activity recorder, long millis) throws Exception {
		android.view.View button = recorder.findViewById(R.id.layRecord);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f;
		float y = at[1] + button.getHeight() / 2f;
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (long held = 0; held < millis; held += 100) { // the recorder counts wall-clock seconds
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(0, millis, android.view.MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(200); // the recorder's thread ends the file
		host.settle();
	}

	@Test
	@org.robolectric.annotation.Config(shadows = com.privovel.start.Microphone.class)
	public void voiceRecordedUploadedAndPlayedForThePage() throws Exception {
		Activity web = page();
		Activity recorder = js(web, "VOICE_UPLOAD{callback:'onVoice',title:'语音留言'}");
		assertTrue(String.valueOf(recorder), recorder instanceof com.privovel.app.activity.VoiceUploadActivity);
		assertEquals("语音留言", ((android.widget.TextView) recorder.findViewById(R.id.tvTitle)).getText().toString());
		// A second and a half is too short: refused, nothing to save.
		holdToRecord(recorder, 1500);
		assertEquals("录音长度不得小于3''", AppHost.toastText());
		assertEquals(android.view.View.GONE, recorder.findViewById(R.id.btnAction).getVisibility());

		holdToRecord(recorder, 4500);
		assertEquals("保存", ((android.widget.Button) recorder.findViewById(R.id.btnAction)).getText().toString());
		host.click(R.id.btnAction);
		Thread.sleep(1500);
		assertTrue(host.settle() == web);
		String back = handedBack(web);
		assertTrue(back, back.startsWith("javascript:onVoice({"));
		JSONObject voice = JSONObject.parseObject(back.substring("javascript:onVoice(".length(), back.length() - 1));
		int seconds = voice.getIntValue("voice_length");
		assertTrue(String.valueOf(seconds), seconds >= 4 && seconds <= 6);
		File recorded = new File(com.privovel.app.util.FilePathUtils.getRecorderFilePath(voice.getString("voice_name")));
		byte[] sound = Files.readAllBytes(recorded.toPath());
		assertTrue(sound.length > 1000);
		assertEquals(1, HttpBackend.fileCount());
		assertTrue(java.util.Arrays.equals(sound, HttpBackend.file(voice.getString("url"))));

		// Played for the page from its address (no copy left on the phone): fetched, played, the page told it ended.
		assertTrue(recorded.delete());
		Activity top = js(web, "VOICE_PLAY{callback:'onPlayed',url:'" + voice.getString("url") + "',voice_name:'"
				+ voice.getString("voice_name") + "',voice_length:'" + seconds + "'}");
		assertTrue(top == web);
		assertEquals("javascript:onPlayed()", handedBack(web));
		assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(recorded.toPath())));
	}

	@Test
	public void accountReadAgainForThePage() throws Exception {
		Activity web = page();
		assertEquals(ME, com.privovel.app.util.AccountUtil.getUser().getNickName());
		// The page changed the nickname on the server; the bound service reads the account again, then the page closes.
		HttpBackend.nickName(ME, "小张");
		js(web, "UPDATA_INFO{autoclose:true}");
		assertTrue(web.isFinishing());
		// Saved as the phone's latest account. (The main screen then restarts and reads the user back from a table where
		// the app's menu update keeps older copies of the user, so which copy it reads is not the job's result.)
		assertEquals("小张", com.privovel.app.model.help.UserDBHelp.getUserList().get(0).getNickName());
	}
}
