/*
 * Shows the stored keys of one backed-up key group, passed in as the serializable extra
 * "KeyGroupItem"; without it the screen shows a toast and closes. The group's map of key lists is
 * flattened into one list in map order and handed to TemplateBackupAdapter with the group's
 * template id. Only for template id 4, a header click collapses or expands its section.
 * AnimationExecutor animates those section views between zero and a cached full height.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.TemplateBackupAdapter;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.stickylistheaders.ExpandableStickyListHeadersListView;
import com.privovel.wsn.smarthome.stickylistheaders.StickyListHeadersListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 模板备份数据详细界面
 */
public class TemplateBackupDetailActivity extends HomeBaseActivity implements
		View.OnClickListener {
	private TemplateBackupAdapter templateBackupAdapter;
	private RCKeyGroupItem currentKeyGroupItem;
	private ExpandableStickyListHeadersListView templateBackupListView;
	/**
	 * Cache of each animated view's height, taken the first time it animates and reused for every
	 * later toggle. Weak keys let discarded views be collected.
	 */
	private WeakHashMap<View, Integer> originalViewHeightPool = new WeakHashMap<View, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_backup_detail);
		Serializable serializableExtra = getIntent().getSerializableExtra(
				"KeyGroupItem");
		if (serializableExtra == null) {
			getToastor().showSingletonLongToast("备份模板参数错误");
			finish();
		} else {
			currentKeyGroupItem = (RCKeyGroupItem) serializableExtra;
			if (currentKeyGroupItem == null) {
				finish();
			} else {
				initView();
			}
		}
	}

	private void initView() {
		Button titleBack = (Button) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

		TextView tremoteName = (TextView) findViewById(R.id.title_set);
		tremoteName.setText("【" + currentKeyGroupItem.getGroupName() + "】备份详情");

		LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem
				.getRcKeyObjMap();

		List<RCKeyObj> keyObjs = new ArrayList<RCKeyObj>();

		// LinkedHashMap iterates in insertion order, so keys stay grouped as stored:
		// {"A":[k1,k2],"B":[k3]} becomes [k1,k2,k3].
		Set<String> keySet = rcKeyObjMap.keySet();
		for (String item : keySet) {
			keyObjs.addAll(rcKeyObjMap.get(item));
		}

		templateBackupListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		// Expand and collapse triggered from header clicks are animated through this executor.
		templateBackupListView.setAnimExecutor(new AnimationExecutor());
		templateBackupAdapter = new TemplateBackupAdapter(this,
				currentKeyGroupItem.getTempId(), keyObjs);
		templateBackupListView.setAdapter(templateBackupAdapter);

		// Groups with any other template id get no header listener, so their sections cannot be
		// toggled.
		if (currentKeyGroupItem.getTempId() == 4) {
			templateBackupListView
					.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
						@Override
						public void onHeaderClick(
								StickyListHeadersListView l,
								View header,
								int itemPosition,
								long headerId,
								boolean currentlySticky) {
							if (templateBackupListView.isHeaderCollapsed(headerId)) {
								templateBackupListView.expand(headerId);
							} else {
								templateBackupListView.collapse(headerId);
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	class AnimationExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {
		// animType: 0 = expand, 1 = collapse
		@Override
		public void executeAnim(final View target, final int animType) {
			// Expanding a visible view or collapsing a hidden one returns at once, so repeated
			// toggles do not restart the animation.
			if (0 == animType
					&& target.getVisibility() == View.VISIBLE) {
				return;
			}
			if (1 == animType
					&& target.getVisibility() != View.VISIBLE) {
				return;
			}
			if (null == originalViewHeightPool.get(target)) {
				originalViewHeightPool.put(target, target.getHeight());
			}
			// Both directions use the cached value, so a view collapsed to zero still expands back
			// to its recorded height.
			final int viewHeight = originalViewHeightPool.get(target);
			// Expand runs 0 to the height and collapse runs the height to 0; with 120 px, expand
			// grows 0 to 120 over 200 ms.
			float animStartY = animType == 0 ? 0f
					: viewHeight;
			float animEndY = animType == 0 ? viewHeight
					: 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
			animator.setDuration(200);
			// Made visible before starting, so a collapsing view is drawn as it shrinks and an
			// expanding one as it grows.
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
					// Restores the full layout height after either direction; a collapsed view is
					// hidden by GONE instead of keeping zero height.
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
					// Each frame truncates the animated float to whole pixels and re-applies the
					// layout params so the new height takes effect.
					lp.height = ((Float) valueAnimator.getAnimatedValue())
							.intValue();
					target.setLayoutParams(lp);
					target.requestLayout();
				}
			});
			animator.start();
		}
	}
}
