/*
 * Side index bar that draws an arrow, A–Z and '#' in equal rows. On touch it maps the finger's row
 * to a character, shows that character in a caller-supplied TextView and scrolls the linked
 * ListView to its section through the adapter's SectionIndexer. onDraw computes the row height and
 * onTouchEvent reuses it, so touches depend on an earlier draw. addHandler must be called before
 * the first touch because every touch sends a message to the handler. Touch handling is skipped
 * while the text view is unset.
 */
package com.privovel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privovel.app.R;

/**
 * 联系人索引表
 * 
 */
public class ContactIndexBar extends View {

	private final static String TAG = "SideBar";
	/**
	 * 28 entries; their order is both the top-to-bottom drawing order and the index a touch
	 * resolves to.
	 */
	private static final char[] narChars = { '\u2191', 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };
	private SectionIndexer sectionIndexter = null;// 索引表对象
	private ListView list;//
	private TextView mDialogText;//
	private int m_nItemHeight; // 行高
	Handler handler;
	/**
	 * The what value of the empty message sent to the handler on every touch event, before any
	 * other handling.
	 */
	public static final int TOUCH = 5686;

	public ContactIndexBar(Context context) {
		super(context);
		init();
	}

	public ContactIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void addHandler(Handler handler) {
		this.handler = handler;
	}

	public ContactIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	/**
	 * 先写个最简单的onDraw()方法
	 */
	protected void onDraw(Canvas canvas) {
		// 26个字母+↑+#
		m_nItemHeight = getHeight() / narChars.length;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF595C61);
		// Text size is 70% of the row height; a 560px-tall bar has 20px rows and 14px glyphs.
		paint.setTextSize((int) (m_nItemHeight*0.7));
		paint.setTextAlign(Paint.Align.CENTER);

		// 字体左右居中
		float widthCenter = (float) (getMeasuredWidth() / 2);
		// Each character's baseline is the bottom of its row, (i + 1) * row height, so the first
		// row ends at 20px in the example above.
		for (int i = 0; i < narChars.length; i++)
			canvas.drawText(String.valueOf(narChars[i]), widthCenter,
					m_nItemHeight + (i * m_nItemHeight), paint);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handler.sendEmptyMessage(TOUCH);
		if (mDialogText != null) {

			super.onTouchEvent(event);
			int i = (int) event.getY();
			// With 20px rows, y = 45 gives idx 2, which is 'B'. The clamp below keeps drags above
			// or below the bar on the first or last entry.
			int idx = i / m_nItemHeight;

			if (idx >= narChars.length)
				idx = narChars.length - 1;
			else if (idx < 0)
				idx = 0;

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				setBackgroundResource(R.drawable.shape_bg_contact_sidebar);
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText("" + narChars[idx]);

				if (sectionIndexter == null) {
					ListAdapter mListAdapter = list.getAdapter();
					
					// A list with headers or footers wraps its adapter in HeaderViewListAdapter,
					// so the indexer is the wrapped adapter; it is looked up once and then cached.
					if(mListAdapter instanceof HeaderViewListAdapter){
						sectionIndexter=(SectionIndexer) ((HeaderViewListAdapter)mListAdapter).getWrappedAdapter();
					}else{
						sectionIndexter = (SectionIndexer) list.getAdapter();
					}
					
				}
				// The section passed is the character code, for example 66 for 'B', so the
				// SectionIndexer must key its sections by character code. A result of -1 leaves
				// the list where it is.
				int position = sectionIndexter.getPositionForSection((int) narChars[idx]);
				if (position != -1) {
					list.setSelection(position);
				}

			} else {
				// Up, cancel and any other actions hide the letter bubble and clear the highlight
				// background.
				mDialogText.setVisibility(View.INVISIBLE);
				setBackgroundDrawable(null);
			}
		}
		// Returning true for every event keeps the move and up events coming to this view after
		// the down event.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param _list
	 */
	public void setListView(ListView _list) {
		list = _list;
		// If the list has no adapter yet, this stores null, and the indexer is looked up on the
		// first touch instead.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}
}
