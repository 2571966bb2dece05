/*
 * A GridView whose items can be dragged out after a long press. On ACTION_DOWN it finds the
 * pressed item, snapshots it into a bitmap and posts a long-press task; lifting, cancelling or
 * leaving that item before the delay removes the task. When the task runs it hides the item,
 * reports the position to the IDragPosition callback and shows a translucent copy in its own
 * window. onTouchEvent then moves the copy with the finger and asks the callback to swap items
 * while over the target grid. On release it restores the item, reports the outcome and removes the
 * copy.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.interfaces.IDragPosition;

/**
 * Drag state lives in fields shared by dispatchTouchEvent, the long-press runnable and
 * onTouchEvent; setGridviewNow, setTvEmpty and setIdragPosition must all be called before the
 * first long press, because the runnable uses all three.
 */
public class DragGridViewForShortcutSelect extends GridView {

	/**
	 * 触摸相对本GridView左上角的距离
	 */
	private int mDownX;
	private int mDownY;
	
	/**
	 * 触摸相对屏幕左上角的距离
	 */
	private int mRawX;
	private int mRawY;
	
	/**
	 * 触摸相对当前拖动项的距离
	 */
	private int mPoint2ItemTop;
	/**
	 * These offsets are subtracted from raw finger positions so the floating copy keeps the same
	 * spot under the finger as on the original item.
	 */
	private int mPoint2ItemLeft;
	
	/**
	 * 相对于屏幕的上左偏移系数
	 */
	private int mOffset2Top;
	private int mOffset2Left;
	
	/**
	 * 长按拖拽项时间
	 */
	private long dragResponseMS = 1000;
	/**
	 * 判断是否是拖拽状态
	 */
	private boolean isDrag = false;
	
	private boolean mAnimationEnd = true;

	private Vibrator mVibrator;//手机震动
	/**
	 * 操纵所有item视图的WindowManager
	 */
	private WindowManager mWindowManager;
	/**
	 * item镜像的布局参数
	 */
	private WindowManager.LayoutParams mWindowLayoutParams;
	/**
	 * 要拖拽的item对应的Bitmap
	 */
	private Bitmap mDragBitmap;
	/**
	 * 正在拖拽item的position
	 */
	private int mDragPosition;

	/**
	 * 拖拽时候的镜像的ImageView
	 */
	private ImageView mDragImageView;

	/**
	 * GirdView的列数
	 */
	private int mNumColumns;
	/**
	 * GridView的列宽
	 */
	private int mColumnWidth;
	/**
	 * This field has no initializer, so a true written by setNumColumns during the superclass
	 * constructor is kept, and the constructor then leaves the column count alone.
	 */
	private boolean mNumColumnsSet;
	/**
	 * Copies of the column width and spacing are kept by the overridden setters because onMeasure
	 * needs them to work out AUTO_FIT.
	 */
	private int mHorizontalSpacing;

	/**
	 * 状态栏的高度
	 */
	private int mStatusHeight;

	/**
	 * 移动时候的坐标
	 */
	private int moveX;
	private int moveY;
	/**
	 * 移动时候相对屏幕的坐标
	 */
	private int moveRawX;
	private int moveRawY;
	
	/**
	 * The Handler is bound to the looper of the thread that builds the view, and it only carries
	 * the long-press task.
	 */
	private Handler mHandler = new Handler();
	
	private TextView tvEmpty;
	/**
	 * The screen bounds of this grid decide whether a move triggers a swap and which result a
	 * release reports.
	 */
	private DragGridViewEx gridviewNow;
	private IDragPosition idragPosition;
	
	//开始拖动的View
	private View mStartDragItemView = null;
	
	//获取Android当前的屏幕状态高度
	private static int getStatusHeight(Context context){
		// The status bar height is read as the top of the visible display frame. If that is 0, it
		// is looked up through the internal dimen resource, and 0 is returned if that lookup
		// fails. The context must be an Activity, or the cast throws.
		int statusHeight = 0;
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusHeight = frame.top;
		if(0 == statusHeight){
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}
	
	/**
	 * 长按响应时间的响应方法
	 */
	public Runnable mLongClickRunnable = new Runnable() {

		// Posted on ACTION_DOWN and run after dragResponseMS unless ACTION_UP or ACTION_CANCEL, or a move outside
		// the pressed item, removes it first.
		@Override
		public void run() {
			// This depends on mStartDragItemView, mDragBitmap, mRawX and mRawY, all captured on
			// the ACTION_DOWN that posted this task.
			isDrag = true; // 设置可以拖拽
			mVibrator.vibrate(50);
			mStartDragItemView.setVisibility(View.INVISIBLE);//隐藏该item
			//设置当前要拖动图标的position
			DragGridViewForShortcutSelect.this.getIdragPosition().setPosition(mDragPosition);
			getTvEmpty().setVisibility(View.GONE);
			getGridviewNow().setVisibility(View.VISIBLE);
			createDragImage(mDragBitmap, mRawX, mRawY);//创建镜像
		}
	};

	public DragGridViewForShortcutSelect(Context context) {
		this(context, null);
	}

	public DragGridViewForShortcutSelect(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridViewForShortcutSelect(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mStatusHeight = getStatusHeight(context); // 获取状态栏的高度

		// While still unset, the count becomes AUTO_FIT so that onMeasure derives it from the
		// width.
		if (!mNumColumnsSet) {
			mNumColumns = AUTO_FIT;
		}
	}
	
	/**
	 * 创建拖动的镜像
	 * 
	 * @param bitmap
	 * @param downX
	 *            按下的点相对屏幕的X坐标
	 * @param downY
	 *            按下的点相对屏幕的Y坐标
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The copy is placed where the item sits on screen. For example, with a raw touch at y
		// 500, a touch 30 px below the item's top and a 60 px status bar, y is 500 - 30 - 60 =
		// 410.
		mWindowLayoutParams.x = downX - mPoint2ItemLeft;
		mWindowLayoutParams.y = downY - mPoint2ItemTop - mStatusHeight;
		mWindowLayoutParams.alpha = 0.55f; // 透明度
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Because the copy is not touchable, touches pass through it and the grid keeps receiving
		// the move and up events.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		mDragImageView = new ImageView(this.getContext());
		mDragImageView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX(); // 相对于GridView的坐标
			mDownY = (int) ev.getY();

			mRawX = (int) ev.getRawX(); // 相对于屏幕的坐标
			mRawY = (int) ev.getRawY();

			mDragPosition = pointToPosition(mDownX, mDownY);// 根据按下的坐标获取所要拖拽的item的view

			// A press on empty space posts no long-press task, so no drag can start from it.
			if (mDragPosition == AdapterView.INVALID_POSITION){ // 无效的position
				return super.dispatchTouchEvent(ev);
			}

			mHandler.postDelayed(mLongClickRunnable, dragResponseMS);

			// Child views exist only for visible rows, so the child index is the adapter position
			// minus the first visible position.
			mStartDragItemView = getChildAt(mDragPosition
					- getFirstVisiblePosition());

			// For example, a press at y 130 on an item whose top is 100 gives an offset of 30.
			mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
			mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();

			mOffset2Top = (int) (ev.getRawY() - mDownY);
			mOffset2Left = (int) (ev.getRawX() - mDownX);

			mStartDragItemView.setDrawingCacheEnabled(true);

			// The cache is copied before destroyDrawingCache, so mDragBitmap stays valid after the
			// cache is released.
			mDragBitmap = Bitmap.createBitmap(mStartDragItemView
					.getDrawingCache());
			mStartDragItemView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// 移动超出按下的item的边界时移除长按任务，也就是说，长按时间内移出item就不是长按拖拽而是滑动GridView了。
			if (!isTouchInItem(mStartDragItemView, moveX, moveY)) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}

			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	public DragGridViewEx getGridviewNow() {
		return gridviewNow;
	}

	public void setGridviewNow(DragGridViewEx gridviewNow) {
		this.gridviewNow = gridviewNow;
	}

	public IDragPosition getIdragPosition() {
		return idragPosition;
	}

	public void setIdragPosition(IDragPosition idragPosition) {
		this.idragPosition = idragPosition;
	}

	public TextView getTvEmpty() {
		return tvEmpty;
	}

	public void setTvEmpty(TextView tvEmpty) {
		this.tvEmpty = tvEmpty;
	}

	/**
	 * 判断触摸点是否在item范围之内
	 * @param dragView
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isTouchInItem(View dragView, int x, int y) {
		// With no pressed item the touch counts as outside, so any move removes the long-press
		// task.
		if (dragView == null) {
			return false;
		}
		int leftOffset = dragView.getLeft();
		int topOffset = dragView.getTop();
		// Coordinates are relative to this grid, the same space as the child's bounds, and both
		// edges count as inside.
		if (x < leftOffset || x > leftOffset + dragView.getWidth()) {
			return false;
		}
		if (y < topOffset || y > topOffset + dragView.getHeight()) {
			return false;
		}
		return true;
	}
	
	private void onDragItem(int moveX, int moveY) {
		// This takes raw screen coordinates and applies the same offsets as createDragImage.
		mWindowLayoutParams.x = moveX - mPoint2ItemLeft; 
		mWindowLayoutParams.y = moveY - mPoint2ItemTop - mStatusHeight;
		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, with width 1000, padding 20+20, column width 300 and spacing 40, the grid
		// width is 960 and 960/300 gives 3. Since 3*300+2*40 = 980 > 960, the count drops to 2,
		// because 640 <= 960.
		if (mNumColumns == AUTO_FIT) {
			int numFittedColumns;
			if (mColumnWidth > 0) {
				int gridWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec)
						- getPaddingLeft() - getPaddingRight(), 0);
				numFittedColumns = gridWidth / mColumnWidth;
				if (numFittedColumns > 0) {
					while (numFittedColumns != 1) {
						if (numFittedColumns * mColumnWidth
								+ (numFittedColumns - 1) * mHorizontalSpacing <= gridWidth) {
							break;
						}
						numFittedColumns--;
					}
				} else {
					numFittedColumns = 1;
				}
			} else {
				// With no column width set, two columns are used.
				numFittedColumns = 2;
			}
			mNumColumns = numFittedColumns;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	private void onStopDrag(boolean isIn) {
		//当前没在可以删除的区域,则应该恢复item显示
		if(!isIn){
			// In both branches the item is made visible again. The callback receives true when the
			// drop lands outside the target area and false when it lands inside.
			View view = getChildAt(mDragPosition - getFirstVisiblePosition());
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
			getIdragPosition().change(mDragPosition,true);
		}else{
			// 在删除的回调方法中进行操作
			getIdragPosition().change(mDragPosition,false);
			View view = getChildAt(mDragPosition	- getFirstVisiblePosition());
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		removeDragImage();
	}
	
	/**
	 * 处理拖动变换的item
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling applies only after the long-press task has run and while the floating copy
		// exists. Otherwise the grid handles touches normally.
		if (isDrag && mDragImageView != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				int rawX = (int) ev.getRawX();
				int rawY = (int) ev.getRawY();

				int[] locationEnd = new int[2];
				getGridviewNow().getLocationOnScreen(locationEnd);
				int rightNow = locationEnd[0] + getGridviewNow().getWidth();
				int bottomNow = locationEnd[1] + getGridviewNow().getHeight();

				// Only the right and bottom edges of the target grid are compared, so any point to
				// its left or above it also counts as inside.
				if (rawX < rightNow && rawY < bottomNow) {
					onStopDrag(true);
				} else {
					onStopDrag(false);
				}
				// isDrag is cleared after onStopDrag has removed the copy, so later touches return
				// to normal grid handling.
				isDrag = false;
				break;

			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();

				moveRawX = (int) ev.getRawX();
				moveRawY = (int) ev.getRawY();
				
				// 判断是否在可以删除的区域
				int[] location = new int[2];
				getGridviewNow().getLocationOnScreen(location);
				int rightRev = location[0] + getGridviewNow().getWidth();
				int bottomRev = location[1] + getGridviewNow().getHeight();

				onDragItem(moveRawX, moveRawY); // 拖动item
				// A swap is requested on every move event while the finger is inside this area.
				if (moveRawX < rightRev && moveRawY < bottomRev) {
					// 交换item
					getIdragPosition().onSwapItem(moveRawX, moveRawY);
				}
				break;
			}
			// Returning true consumes the event, so the grid does not scroll during a drag.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 从界面上面移走镜像
	 */
	private void removeDragImage() {
		// The null check makes repeated calls harmless. Clearing the field stops onTouchEvent's
		// drag branch.
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}
	
	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		mColumnWidth = columnWidth;
	}
	/**
	 * 设置响应拖拽的毫秒数，默认是1000毫秒
	 * 
	 * @param dragResponseMS
	 */
	public void setDragResponseMS(long dragResponseMS) {
		// The new delay applies from the next ACTION_DOWN, which is when the task is posted.
		this.dragResponseMS = dragResponseMS;
	}
	
	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		mHorizontalSpacing = horizontalSpacing;
	}
	
	
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// This marks the count as chosen by the caller, so the constructor will not replace it
		// with AUTO_FIT.
		mNumColumnsSet = true;
		mNumColumns = numColumns;
	}
	
}
