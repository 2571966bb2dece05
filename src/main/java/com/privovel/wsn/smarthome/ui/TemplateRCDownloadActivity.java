/*
 * Lists the keys of a target remote-control key group and sends the keys from the source group's
 * getCloneLearnedKeyObj to the hardware one at a time, while a progress dialog tracks the round.
 * Each key goes out through HELPER.sendHomeCmd as a download request. The hardware reply and then
 * the save reply arrive through the two registered listeners and are posted to the main-thread
 * handler, where each one either advances currentDownloadIndex or ends the round. A 10-second
 * timeout task is rescheduled on every send and counts a missing reply as an error before moving
 * on. planDownloadKeyObj is the send queue for the round, and unDownloadKeyObj keeps the keys
 * whose save has not succeeded, so a later round resends only those.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.TemplateRCDownloadAdapter;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.TemplateDownloadDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOperaListener;
import com.privovel.wsn.smarthome.listener.IRCKeysOpHardwareResultListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.stickylistheaders.ExpandableStickyListHeadersListView;
import com.privovel.wsn.smarthome.stickylistheaders.StickyListHeadersListView;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 遥控模板的按键下载界面
 * 该界面提供遥控模板的下载，下载对应的按键到硬件设备
 * 可以查看将要下载对应分类的按键详情
 */
public class TemplateRCDownloadActivity extends HomeBaseActivity implements
View.OnClickListener, IRCKeysOpHardwareResultListener, IOperaListener{
	
	/**
	 * Sends every download and save command built in this activity.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	/**
	 * 校准按键下载到硬件->>>返回消息
	 */
	public static final int RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD = 1408251446;
	
	/**
	 * 校准按键下载到硬件之后，存储到数据库中的存储结果
	 */
	public static final int RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD_SAVE = 1408251447;
	
	/**
	 * Shows the target group's keys, flattened in the map's key order, and is refilled each time a
	 * save reply carries an updated group.
	 */
	private ExpandableStickyListHeadersListView downloadListView;
	private TemplateRCDownloadAdapter downloadAdapter;
	private DeviceObj deviceObj;
	/**
	 * targetGroupItem supplies the template, device, home and group fields of every command and is
	 * replaced by the group returned in a successful save reply. sourceGroupItem supplies the keys
	 * to send and is what the detail button shows.
	 */
	private RCKeyGroupItem targetGroupItem,sourceGroupItem;
	
	/**
	 * 用于存储每个View对应的原始高度，主要作用是进行伸缩动画的计算
	 */
	private WeakHashMap<View, Integer> originalViewHeightPool = new WeakHashMap<View, Integer>();
	
	/**
	 * 用于存储按键的下载进度对话框
	 */
	private TemplateDownloadDialog templateDownloadDialog ;
	/**
	 * 当前正在进行下载
	 */
	private int currentDownloadIndex = 0;
	
	/**
	 * 将要下载的按键,从对应的分类中获取
	 */
	private List<RCKeyObj> planDownloadKeyObj = new ArrayList<RCKeyObj>();
	/**
	 * 未下载完毕的按键
	 */
	private List<RCKeyObj> unDownloadKeyObj = new ArrayList<RCKeyObj>();
	
	/**
	 * 进行下载超时的处理
	 */
	private static final int DOWNLOAD_DELAY_TIME = 10 * 1000;
	/**
	 * Created during field initialisation, so its tasks run on the activity's main thread and
	 * cannot interleave with the handler below.
	 */
	private Handler downloadHandler = new Handler();
	/**
	 * Timeout path: when no reply moves the round on within DOWNLOAD_DELAY_TIME, one error is
	 * counted and the next key is sent. For example, with 3 planned keys at index 1 it sends index
	 * 2, and at index 2 the check 3 > 3 fails, so the round ends.
	 */
	private Runnable downloadTemplateDownloadTask = new Runnable() {
		
		@Override
		public void run() {
			// Nothing happens once the dialog is closed, so a timeout left over from a finished
			// round does nothing.
			if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
							templateDownloadDialog.addDownloadErrorCount(1);
							//下载未结束，继续向下执行
							if (planDownloadKeyObj.size()>currentDownloadIndex+1) {
								currentDownloadIndex = currentDownloadIndex+1;
								templateKeysDownload(planDownloadKeyObj.get(currentDownloadIndex));
							}else {
								//下载已经结束了，跳出下载循环
								currentDownloadIndex = 0;
								templateDownloadCompleteHandle();
							}
						}
					}
				});
			}
			
		}
	};
	
	/**
	 * Expects three serializable extras: "deviceObj", "targetGroupItem" and "sourceGroupItem".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_rc_download);
		
		Intent intent = getIntent();
		Object deviceObjExtra = intent.getSerializableExtra("deviceObj");
		Object targetGroupItemExtra = intent.getSerializableExtra("targetGroupItem");
		Object sourceGroupItemExtra = intent.getSerializableExtra("sourceGroupItem");
		if (deviceObjExtra==null||targetGroupItemExtra==null||sourceGroupItemExtra==null) {
			getToastor().showSingletonLongToast("下载模板参数错误");
			// finish() does not leave this method, so execution goes on to the casts below. The
			// second null check is what stops initView and listener registration from running.
			finish();
		}
		deviceObj = (DeviceObj)deviceObjExtra;
		targetGroupItem = (RCKeyGroupItem)targetGroupItemExtra;
		sourceGroupItem = (RCKeyGroupItem)sourceGroupItemExtra;
		if (deviceObj==null||targetGroupItem==null||sourceGroupItem==null) {
			finish();
		}else {
			initView();
			MessageHelper.addOperaLisener(this);
			// Both listeners stay registered until onDestroy removes them, and without them no
			// hardware or save reply reaches the handler.
			MessageHelper.addRCKeysOpHardwareResultListener(this);
		}
	}
	
	/**
	 * 初始化界面，并设置对应的数据
	 */
	private void initView() {
		TextView tremoteName = (TextView)findViewById(R.id.title_set);
		tremoteName.setText("【"+targetGroupItem.getGroupName()+"】按键下载");
		LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = targetGroupItem.getRcKeyObjMap();
		List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();
		Set<String> keySet = rcKeyObjMap.keySet();
		// Joins the per-header lists in the LinkedHashMap's insertion order, which keeps keys
		// under the same header next to each other for the sticky-header list.
		for (String item : keySet) {
			keyObjs.addAll(rcKeyObjMap.get(item));
		}
		downloadListView = (ExpandableStickyListHeadersListView)findViewById(R.id.list);
		downloadListView.setAnimExecutor(new AnimationExecutor());//实现动画
		downloadAdapter = new TemplateRCDownloadAdapter(this,targetGroupItem.getTempId(),keyObjs);
		downloadListView.setAdapter(downloadAdapter);
		// Header taps expand or collapse a section only when the target template id is 4. For
		// other templates the headers have no click handler.
		if (targetGroupItem.getTempId()==4) {
			downloadListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
				@Override
				public void onHeaderClick(StickyListHeadersListView l, View header,int itemPosition, long headerId, boolean currentlySticky) {
					if (downloadListView.isHeaderCollapsed(headerId)) {
						downloadListView.expand(headerId);
					} else {
						downloadListView.collapse(headerId);
					}
				}
			});
		}
		// Both lists start from separate getCloneLearnedKeyObj calls. The save handler removes
		// entries from unDownloadKeyObj by rcId, while planDownloadKeyObj stays the send order for
		// the round.
		this.planDownloadKeyObj = sourceGroupItem.getCloneLearnedKeyObj();
		this.unDownloadKeyObj = sourceGroupItem.getCloneLearnedKeyObj();
		
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.bt_template_download).setOnClickListener(this);
		findViewById(R.id.bt_template_detail).setOnClickListener(this);
	}
	
	/**
	 * 下载点击之后的处理，获取对应的校准按键，并进行下载
	 */
	private void templateKeysDownloadOnclik(){
		// Three cases: nothing is left to save; nothing has been saved, so every planned key is
		// sent; or some keys were saved, so the plan is rebuilt from clones of the remaining keys.
		// For example, with 5 planned and 2 unsaved, the new plan holds those 2 and the dialog
		// maximum becomes 2.
		if (this.unDownloadKeyObj.isEmpty()) {
			getToastor().showSingletonLongToast("模板按键已下载完毕，无需重复下载");
		} else if(this.unDownloadKeyObj.size()==this.planDownloadKeyObj.size()){
			// 从头开始下载，或者下载直接未成功
			currentDownloadIndex = 0;
			templateKeysDownload(this.planDownloadKeyObj.get(currentDownloadIndex));
			// The first key is sent before the dialog opens. This is harmless because its reply is
			// handled later on the main thread, once the dialog is showing. It also resets the
			// timeout that templateKeysDownload just posted.
			showTemplateDownloadDialog(this.planDownloadKeyObj.size());
		}else if(this.unDownloadKeyObj.size()<this.planDownloadKeyObj.size()){
			// 下载未结束，一部分下载成功的不进行重复下载
			this.planDownloadKeyObj.clear();
			for (RCKeyObj item : this.unDownloadKeyObj) {
				planDownloadKeyObj.add(item.clone());
			}
			currentDownloadIndex = 0;
			templateKeysDownload(this.planDownloadKeyObj.get(currentDownloadIndex));
			showTemplateDownloadDialog(this.planDownloadKeyObj.size());
		}
	}
	
	/**
	 * 对指定的按键进行下载
	 * @param keyObj 校准的遥控按键，所有校准的遥控按键都需要进行下载操作
	 */
	private void templateKeysDownload(RCKeyObj keyObj){
		// A null key sends nothing and arms no timeout.
		if (keyObj!=null) {
			BaseRCEdit baseRCEdit = new BaseRCEdit();
			baseRCEdit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_DOWNLOAD.name());
			baseRCEdit.setTemplateId(targetGroupItem.getTempId());
			baseRCEdit.setDeviceId(targetGroupItem.getDeviceId());
			baseRCEdit.setHomeId(targetGroupItem.getHomeId());
			baseRCEdit.setGrounpName(targetGroupItem.getGroupName());
			baseRCEdit.setGrounpId(targetGroupItem.getGroupId());
			baseRCEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
			baseRCEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
			
			List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();
			// Each request carries exactly one key, which lets every reply be tied to
			// currentDownloadIndex.
			keyObjs.add(keyObj);
			baseRCEdit.setRcKeyObjs(keyObjs);
			
			HELPER.sendHomeCmd(baseRCEdit);
			
			//十秒之后向下执行
			downloadHandler.removeCallbacks(downloadTemplateDownloadTask);
			// The removal comes first so that only one timeout is ever pending, and each send
			// restarts the full 10 seconds.
			downloadHandler.postDelayed(downloadTemplateDownloadTask, DOWNLOAD_DELAY_TIME);
		}
	}
	/**
	 * 已经得到了硬件设备下载的按键码值，将指定的按键进行保存操作
	 * @param keyObj 硬件返回的按键码值需保存到模板按键
	 */
	private void templateKeysDownloadSave(RCKeyObj keyObj, String codeValue){
		// Changes the passed key object in place. An empty codeValue keeps the key's existing
		// code. No timeout is armed here; the handler restarts it after calling this.
		if (keyObj!=null) {
			if (!StringUtils.isEmpty(codeValue)) {
				keyObj.setCodeValue(codeValue);
			}
			BaseRCEdit baseRCEdit = new BaseRCEdit();
			baseRCEdit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE.name());
			baseRCEdit.setTemplateId(targetGroupItem.getTempId());
			baseRCEdit.setDeviceId(targetGroupItem.getDeviceId());
			baseRCEdit.setHomeId(targetGroupItem.getHomeId());
			baseRCEdit.setGrounpName(targetGroupItem.getGroupName());
			baseRCEdit.setGrounpId(targetGroupItem.getGroupId());
			baseRCEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
			baseRCEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
			
			List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();
			keyObjs.add(keyObj);
			baseRCEdit.setRcKeyObjs(keyObjs);
			
			HELPER.sendHomeCmd(baseRCEdit);
			
		}
	}
	
	/**
	 * 显示按键下载的对话框
	 */
	private void showTemplateDownloadDialog(int maxProgress){
		// Reuses a single dialog for every round and resets its progress to 0 with the new
		// maximum, so counts from an earlier round do not carry over.
		downloadHandler.removeCallbacks(downloadTemplateDownloadTask);
		if (templateDownloadDialog==null) {
			templateDownloadDialog = new TemplateDownloadDialog(this);
		}
		templateDownloadDialog.setDownloadProgress(0);
		templateDownloadDialog.setMaxProgress(maxProgress);
		
		if (!templateDownloadDialog.isShowing()) {
			templateDownloadDialog.show();
		}
		downloadHandler.postDelayed(downloadTemplateDownloadTask, DOWNLOAD_DELAY_TIME);
	}
	
	/**
	 * 按键下载结束之后的处理
	 */
	private void templateDownloadCompleteHandle(){
		// Cancels the pending timeout so that it cannot count an error after the round has ended.
		downloadHandler.removeCallbacks(downloadTemplateDownloadTask);
		if (this.unDownloadKeyObj.isEmpty()) {
			// When every key was saved, the dialog stays open for 1500 ms before it closes. This
			// task is not cancelled in onDestroy, which is why it checks isFinishing.
			downloadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//1500毫秒之后关闭下载对话框
					if (!isFinishing()) {
						if (templateDownloadDialog.isShowing()) {
							templateDownloadDialog.dismiss();
						}
					}
				}
			}, 1500);
		}
		//如果存在未下载完成的按键，继续提示下载
		if (this.unDownloadKeyObj.size()>0) {
			templateDownloadDialog.dismiss();
			// Counts cover only the current round, because the plan was rebuilt from the unsaved
			// keys. For example, a plan of 5 with 2 still unsaved gives 5 planned, 3 succeeded and
			// 2 failed.
			int totalDownloadSize = this.planDownloadKeyObj.size(),successDownloadSize = this.planDownloadKeyObj.size() - this.unDownloadKeyObj.size(),failDownloadSize = this.unDownloadKeyObj.size();
			new PromptMessageDialog.Builder(this)
			.setTitle("遥控模板下载结果")
			.setMessage("遥控模板下载完毕,本次计划下载"+totalDownloadSize+"个按键,其中"+successDownloadSize+"个按键下载成功,"+failDownloadSize+"个按键下载失败,是否继续下载未成功的按键?")
			.setPositiveButton("取消下载", null)
			.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Continuing calls the click handler again, which takes the partial-download
					// branch and resends only the unsaved keys.
					templateKeysDownloadOnclik();
				}
			}).create().show();
		}else {
			getToastor().showSingletonLongToast("遥控模板下载完毕");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();;
			break;
		case R.id.bt_template_download:
			templateKeysDownloadOnclik();
			break;
		case R.id.bt_template_detail:
			Intent templateBackupIntent = new Intent();
			templateBackupIntent.setClass(this,TemplateBackupDetailActivity.class);
			// The detail screen receives the source group under the key "KeyGroupItem".
			templateBackupIntent.putExtra("KeyGroupItem", this.sourceGroupItem);
			startActivity(templateBackupIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		MessageHelper.removeOperaLisener(this);
		MessageHelper.removeRCKeysOpHardwareResultListener(this);
		// Drops the pending timeout so that it cannot run after the activity is destroyed.
		downloadHandler.removeCallbacks(downloadTemplateDownloadTask);
		super.onDestroy();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD:
				BaseRCKeysOpHardwareResult result = (BaseRCKeysOpHardwareResult)msg.obj;
				// A hardware success does not advance the index. 0xFF and 0xFD lead to a save
				// request, and progress moves only when the save result comes back. 0xFE and 0xFC
				// count an error, and the next key is then sent at once. Any other
				// code is ignored while the timer keeps running.
				if (OpDeviceEnum.OP_RC_CODE_DOWNLOAD.name().equals(result.getRcKeysOp())) {
					//code_download
					int operationResult = result.getOperationResult();
					switch (operationResult) {
					case 0xFF:
					case 0xFD:
						if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
							// The hardware code is stored in the target group's key that
							// getRCKeyObj matches to the planned key. Completion is judged by the
							// dialog's counters, which this save has not yet changed.
							templateKeysDownloadSave(targetGroupItem.getRCKeyObj(planDownloadKeyObj.get(currentDownloadIndex)),result.getCodeValue());
							if (templateDownloadDialog.isDownloadCompleted()) {
								currentDownloadIndex = 0;
								templateDownloadCompleteHandle();
							}else {
								//十秒之后向下执行
								downloadHandler.removeCallbacks(downloadTemplateDownloadTask);
								// Restarting the timer means a save reply that never arrives still
								// counts as an error and the round moves on.
								downloadHandler.postDelayed(downloadTemplateDownloadTask, DOWNLOAD_DELAY_TIME);
							}
						}
						break;
					case 0xFE:
					case 0xFC:
						// Hardware failure path: one error is counted, then the round ends, or the
						// next key is sent right away without waiting for the timeout.
						if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
							templateDownloadDialog.addDownloadErrorCount(1);
							if (templateDownloadDialog.isDownloadCompleted()) {
								currentDownloadIndex = 0;
								templateDownloadCompleteHandle();
							}else if (planDownloadKeyObj.size()>currentDownloadIndex+1) {
								//下载失败，继续下载下一个按键
								currentDownloadIndex = currentDownloadIndex+1;
								templateKeysDownload(planDownloadKeyObj.get(currentDownloadIndex));
							}else {
								currentDownloadIndex = 0;
								templateDownloadCompleteHandle();
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			case RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD_SAVE:
				BaseRCEdit edit = (BaseRCEdit)msg.obj;
				// A successful save raises progress, removes the first unsaved entry with the same
				// rcId, and shows the group returned in the reply. A failed save counts an error
				// and shows the reply's message. Both outcomes then fall through to the advance
				// step below.
				if (edit.isResult()) {
					if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
						templateDownloadDialog.addDownloadProgress(1);
					}
					RCKeyObj downloadKeyObj = planDownloadKeyObj.get(currentDownloadIndex);
					String rcId = downloadKeyObj.getRcId();
					int index = -1;
					for (int i = 0; i < unDownloadKeyObj.size(); i++) {
						RCKeyObj item = unDownloadKeyObj.get(i);
						// Keys are matched by rcId rather than by object, because the plan holds
						// different objects from unDownloadKeyObj after a rebuild.
						if (item.getRcId().equals(rcId)) {
							index = i;
							break;
						}
					}
					if (index>=0) {
						unDownloadKeyObj.remove(index);
					}
					RCKeyGroupItem rcKeyGroupItem = edit.getRcKeyGroupItem();
					if (rcKeyGroupItem!=null) {
						// Later commands and getRCKeyObj lookups in this round use the replaced
						// group.
						targetGroupItem = rcKeyGroupItem;
						LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = targetGroupItem.getRcKeyObjMap();
						List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();
						Set<String> keySet = rcKeyObjMap.keySet();
						for (String item : keySet) {
							keyObjs.addAll(rcKeyObjMap.get(item));
						}
						downloadAdapter.setRcKeyObjs(keyObjs);
						downloadAdapter.notifyDataSetChanged();
					}
					
				}else {
					if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
						templateDownloadDialog.addDownloadErrorCount(1);
					}
					getToastor().showSingletonLongToast(edit.getMessage());
				}
				
				if (templateDownloadDialog!=null&&templateDownloadDialog.isShowing()) {
					if (templateDownloadDialog.isDownloadCompleted()) {
						currentDownloadIndex = 0;
						templateDownloadCompleteHandle();
					}else {
						// The index is advanced before the bounds check. For example, with 3
						// planned keys and the index at 2, it becomes 3, the check 3 >= 4 fails,
						// and the round ends instead of reading past the end.
						currentDownloadIndex = currentDownloadIndex+1;
						if (planDownloadKeyObj.size()>=currentDownloadIndex+1) {
							// 继续下载下一个按键
							templateKeysDownload(planDownloadKeyObj.get(currentDownloadIndex));
						}else {
							//越界处理，防止数组越界
							currentDownloadIndex = 0;
							templateDownloadCompleteHandle();
						}
					}
				}
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult) {
		// Every hardware result is forwarded unfiltered. handleMessage then acts only on
		// OP_RC_CODE_DOWNLOAD results.
		handler.obtainMessage(RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD, rcKeysOpHardwareResult).sendToTarget();
	}

	@Override
	public void handleBaseRCEdit(BaseRCEdit edit) {
		try {
			String rcEdit = edit.getEditRC();
			if (!StringUtils.isEmpty(rcEdit)) {
				//模板按键下载之后的存储结果->>>OP_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE
				if (rcEdit.equals(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE.name())) {
					handler.obtainMessage(RECV_OP_RC_TEMPLATE_KEY_DOWNLOAD_SAVE, edit).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 列表项伸缩动画的实现
	 */
	class AnimationExecutor implements
	ExpandableStickyListHeadersListView.IAnimationExecutor {
		/**
		 * 执行动画
		 * @param target 执行动画的View
		 * @param animType 0为展开，1为收起
		 */
		@Override
		public void executeAnim(final View target, final int animType) {
			// Nothing is animated when the view is already in the requested state: expanding a
			// visible view, or collapsing one that is not visible.
			if ((animType == 0 && target
					.getVisibility() == View.VISIBLE)
					|| (1 == animType && target
					.getVisibility() != View.VISIBLE)) {
				return;
			}
			// The first height seen for a view is kept and reused by later animations. The weak
			// keys let views that are no longer referenced be garbage-collected.
			if (originalViewHeightPool.get(target) == null) {
				originalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = originalViewHeightPool.get(target);
			// animType 0 grows the view from 0 to its stored height and 1 shrinks it back. For
			// example, with a height of 120 px, expanding runs 0→120 and collapsing runs 120→0,
			// each over 200 ms.
			float animStartY = animType == 0 ? 0f
					: viewHeight;
			float animEndY = animType == 0 ? viewHeight
					: 0f;

			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
			animator.setDuration(200);
			// The view is made visible before the animation starts, so that a collapsing view is
			// drawn while it shrinks.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (animType == 0) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}
					// The full height is restored at the end. A collapsed view is GONE and takes
					// no space, and the next expand starts from the correct layout size.
					target.getLayoutParams().height = viewHeight;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Each frame writes the animated value, truncated to int, as the layout height
					// and then requests a new layout.
					lp.height = ((Float) valueAnimator.getAnimatedValue())
							.intValue();
					target.setLayoutParams(lp);
					target.requestLayout();// 用以刷新整个View树
				}
			});
			animator.start();
		}
	}
}
