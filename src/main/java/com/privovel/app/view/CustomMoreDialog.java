/*
 * Builds a popup list next to an anchor view: one Button per item is added to a vertical
 * LinearLayout inside a ScrollView, and this is shown in a Dialog. The dialog window's gravity and
 * offsets come from one of four corner modes. Everything is built in the constructor, so the
 * anchor must already be laid out, because its location, width and height are read there. Each
 * button's id is its index in the item list, which is how a click is mapped back to its item
 * before being passed to the listener.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.privovel.app.R;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;

import java.util.List;

public class CustomMoreDialog implements View.OnClickListener{
	
	/**
	 * Chooses the window gravity corner and how the x offset is computed in initDialog.
	 */
	public final static int MODE_LEFT_TOP = 1;
	public final static int MODE_RIGHT_TOP = 2;
	public final static int MODE_LEFT_BOTTOM = 3;
	public final static int MODE_RIGHT_BOTTOM = 4;
	private final static int ITEM_DP_HEIGHT = 48;
	private final static int ITEM_SP_SIZE = 15;
	private final static int ITEM_DP_WIDHT_MIN = 110;

	private Dialog dialog;
	private LinearLayout dialogLayout;
	private Activity activity;
	private int mode;
	private View parentView;
	private List<CustomMoreDialogItemData> itemStrList;
	private MoreDialogItemOnClick listener;
	private CustomButtonStyle customButtonStyle;
	
    public CustomMoreDialog(Activity activity,View parentView,int mode,CustomButtonStyle customButtonStyle,List<CustomMoreDialogItemData> itemStrList, MoreDialogItemOnClick listener) {
		this.activity = activity;
		this.parentView = parentView;
		this.mode = mode;
		this.itemStrList = itemStrList;
		this.listener = listener;
		this.customButtonStyle = customButtonStyle;
		initDialog();
    }
    
    /**
     * Only cancels a dialog that is currently showing, so calling it more than once is harmless.
     */
    public void cancel(){
    	if(dialog.isShowing())
    		dialog.cancel();
    }
    
    /**
     * Returns the number of buttons added, which is 0 when the list is null; initDialog uses this
     * count to decide whether to cap the height.
     */
    private int fillDialogLayout(){
    	int index = 0;
    	if( itemStrList != null )
    	for ( CustomMoreDialogItemData item : itemStrList ){
			Button b			 = new Button(activity);
			
			String imgUrl = item.getImgUrl();
			if(imgUrl != null && imgUrl.length() > 0){

				// An icon is only loaded for a non-empty URL, with 10px between the icon and the
				// title.
				ButtonIcoUtil.displayImg(1,b,imgUrl,activity);
				b.setCompoundDrawablePadding(10);
			}
			
			b.setText( item.getTitle() );
			b.setMinWidth(  DensityUtil.dip2px(activity.getResources(), ITEM_DP_WIDHT_MIN) );
			b.setHeight( DensityUtil.dip2px(activity.getResources(), ITEM_DP_HEIGHT) );
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP,ITEM_SP_SIZE);
			b.setTextColor( Color.WHITE );
			b.setTextColor(customButtonStyle.getText_color());
			b.setPadding( DensityUtil.dip2px(activity.getResources(), 10), 0,
			DensityUtil.dip2px(activity.getResources(), 10), 0 );
			// Ids run 0, 1, 2 in list order, so onClick can use the id directly as the list index.
			b.setId(index);
			b.setOnClickListener( this );
			
			//如果没有自定义得样式就是用用户自定义的颜色
			if(customButtonStyle.getBtn_normal_bgCorlor() == Color.parseColor("#293134")){
				b.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
			}
			else{
				b.setBackgroundDrawable(customButtonStyle.getStateDrawable());
			}
			
			
			
			// This later call replaces the 110dp minimum set above, so each button is at least as
			// wide as the anchor view.
			b.setMinWidth(parentView.getWidth());
			
			dialogLayout.addView(b);
			index++;
		}
    	return index;
    }
	
	@SuppressWarnings("deprecation")
	private void initDialog() {
		ScrollView scView = new ScrollView(activity);
		dialogLayout = new LinearLayout(activity);
		
		dialogLayout.setOrientation( LinearLayout.VERTICAL );
				
		scView.addView(dialogLayout);
		
		// The layout must be filled before the height cap below is computed, because the cap
		// depends on the item count.
		int num = fillDialogLayout();
		
		dialog = new Dialog( activity, R.style.CustomDialog );
		dialog.setCancelable( true );
		dialog.setContentView( scView );
		dialog.setCanceledOnTouchOutside( true );
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams myLP = null;
		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		
		int viewWidth = parentView.getWidth(); 
		int viewHeight = parentView.getHeight();
		Rect rect= new Rect();  
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( rect );  //获取显示区域的大小,全屏者等于屏幕大小
		// The cap is half of the visible height after one 48dp icon's height is reserved; for
		// example, a 1920px frame with 48dp equal to 144px gives (1920 - 144) * 0.5 = 888.
		int maxHeight = (int) ((rect.height() - DensityUtil.dip2px( activity.getResources() ,48 ))*0.5);  //预留一个图标的高度
		
		switch (mode) {
		case MODE_LEFT_TOP:
			dialogWindow.setGravity( Gravity.LEFT | Gravity.TOP );
			myLP = dialogWindow.getAttributes();
			// Left modes align the window's left edge with the anchor's left edge; y is the
			// anchor's height, not its position.
			myLP.x = location[0];
			myLP.y = viewHeight;
			// Height is estimated as one anchor height per item; for example, 7 items at 144px
			// gives 1008, which is more than 888, so the window is fixed at 888 and the ScrollView
			// scrolls.
			if( parentView.getHeight() * num > maxHeight )
				myLP.height = maxHeight;
			break;
		case MODE_RIGHT_TOP:
			dialogWindow.setGravity( Gravity.RIGHT | Gravity.TOP );
			myLP = dialogWindow.getAttributes();
			// Right modes measure x from the right edge: with a decor width of 1080, an anchor at
			// 900 and an anchor width of 150, x = 1080 - 900 - 150 = 30, which lines up the right
			// edges.
			myLP.x = activity.getWindow().getDecorView().getWidth() - location[0] - viewWidth;
			myLP.y = viewHeight;
			if( parentView.getHeight() * num > maxHeight )
				myLP.height = maxHeight;
			break;
			
		case MODE_LEFT_BOTTOM:
			dialogWindow.setGravity( Gravity.LEFT | Gravity.BOTTOM );
			myLP = dialogWindow.getAttributes();
			myLP.x = location[0];
			myLP.y = viewHeight;
			if( parentView.getHeight() * num > maxHeight )
				myLP.height = maxHeight;
			break;
		case MODE_RIGHT_BOTTOM:
			dialogWindow.setGravity( Gravity.RIGHT | Gravity.BOTTOM );
			myLP = dialogWindow.getAttributes();
			myLP.x = activity.getWindow().getDecorView().getWidth() - location[0] - viewWidth;
			myLP.y = viewHeight;
			if( parentView.getHeight() * num > maxHeight )
				myLP.height = maxHeight;
			break;
		}
		
		dialogWindow.setAttributes( myLP );
		

		
		//设置自定义的分割线
		ShapeDrawable divDraw = new ShapeDrawable(new RectShape());
        // A 1px line in the bar's background color, drawn only between items, not before the first
        // or after the last.
        divDraw.setIntrinsicHeight(1);
        divDraw.setBounds(0,0,dialogLayout.getWidth(),1);
        divDraw.getPaint().setColor(customButtonStyle.getBar_bgCorlor());
        dialogLayout.setDividerDrawable(divDraw);
        dialogLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}

	@Override
	public void onClick( View v ) {
		// The view id is the index into the item list assigned in fillDialogLayout.
		if( itemStrList != null && listener != null )
			listener.onClick( this, v, v.getId(), itemStrList.get( v.getId() ) );
	}
	
	public void show() {
		dialog.show();
	}

	public interface MoreDialogItemOnClick {  
        public void onClick( CustomMoreDialog dialog, View view, int id,CustomMoreDialogItemData data );  
	}
}
