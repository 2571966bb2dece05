package com.privovel.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.help.SharedPreferencesHelp;

/**
 * tab 控件
 */
public class TabRadioButton extends FrameLayout {

    private TextView btnRadio;

    private ImageView imgUnread;

    FrameLayout layTabRadio;

    Drawable tabDraw;

    Drawable tabDrawOn;

    AttributeSet attrs;

    Context context;

    @SuppressLint("NewApi")
    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tab_radio_button, this,true);
        btnRadio = (TextView) this.findViewById(R.id.radio);
        imgUnread = (ImageView) findViewById(R.id.imgUnread);
        layTabRadio = (FrameLayout) findViewById(R.id.layTabRadio);

        // Attributes are read by their index in R.styleable.TabRadioButton: 0 is the text, 2 the
        // normal icon, 3 the checked icon and 5 the checked state. Reordering the styleable
        // changes what each index reads.
        TypedArray tabAttr = context.obtainStyledAttributes(attrs,
                R.styleable.TabRadioButton);
        boolean isCheck = tabAttr.getBoolean(5, false);
        tabDraw = tabAttr.getDrawable(2);
        tabDrawOn = tabAttr.getDrawable(3);

        // Both icons must be set in XML, because a missing one is null and throws here. Each icon
        // is drawn at 80% of its minimum size, e.g. 60x60 becomes 48x48. setCompoundDrawables
        // needs these bounds set first.
        tabDrawOn.setBounds(0, 0,(int) (tabDrawOn.getMinimumWidth() * 0.8), (int) (tabDrawOn.getMinimumHeight() * 0.8));
        tabDraw.setBounds(0, 0,(int) (tabDraw.getMinimumWidth() * 0.8), (int) (tabDraw.getMinimumHeight() * 0.8));

        if (isCheck) {
            btnRadio.setCompoundDrawables(null, tabDrawOn, null, null);
        } else {
            btnRadio.setCompoundDrawables(null, tabDraw, null, null);
        }

        setUnread(false);
        // The checked state is kept in layTabRadio's enabled flag, which getChecked reads back.
        layTabRadio.setEnabled(isCheck);
        btnRadio.setText(tabAttr.getString(0));
        tabAttr.recycle();
    }

    /**
     * @return the checked
     */
    public boolean getChecked() {
        return layTabRadio.isEnabled();
    }

    /**
     * Title: setChecked
     *
     * @param isCeck
     */
    public void setChecked(boolean isCeck) {
        if (isCeck) {
            btnRadio.setCompoundDrawables(null, tabDrawOn, null, null);
            btnRadio.setTextColor(this.getResources().getColor(R.color.tab_txt_press));
        } else {
            btnRadio.setCompoundDrawables(null, tabDraw, null, null);
            btnRadio.setTextColor(this.getResources().getColor(R.color.tab_txt_normal));
        }
        layTabRadio.setEnabled(isCeck);
    }

    /**
     * @return the unread
     */
    public boolean isUnread() {
        return imgUnread.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * @param unread
     *            the unread to set
     */
    public void setUnread(boolean unread) {
        if (unread) {
            imgUnread.setVisibility(View.VISIBLE);
        } else {
            imgUnread.setVisibility(View.GONE);
        }
    }

    /**
     * @Title setUnread
     * @Description 设置多功能模块对应显红点和标识，表示已经浏览过
     * @param unread
     * @param id
     */
    public void setUnread(boolean unread,String id) {
        if (unread) {
            imgUnread.setVisibility(View.VISIBLE);
        } else {
            imgUnread.setVisibility(View.GONE);
        }
        // Besides showing or hiding the dot, this stores the flag for id through
        // SharedPreferencesHelp.
        SharedPreferencesHelp.getInstance().setShowReadDot(unread,id);
    }

}
