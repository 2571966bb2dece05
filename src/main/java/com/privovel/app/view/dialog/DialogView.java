/*
 * Static helpers that build the app's dialogs and toasts. alert and confirm both call
 * CreateDialog, which inflates the confirm layout into a CustomDialog and wires its buttons to an
 * OnDialogClickListener; the caller must still call show. The loading dialog is a single instance
 * stored on PrivovelApp: each loadingShow calls loadingHide first and then stores the new dialog.
 * popMenu builds a list from JSON and posts the chosen SystemMenu to a Handler; showNotice and
 * toastShow display at once.
 */
package com.privovel.app.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.view.ClearEditText;

import java.util.List;

/**
 * 弹出窗口
 */
public class DialogView {

    /**
     * 警报框
     *
     * @param context
     * @param title_string
     * @param content_string
     * @param confirmBtnText_string
     */
    public static CustomDialog alert(Activity context, String title_string, String content_string, String confirmBtnText_string, OnDialogClickListener onDialogClickListener) {
        // Shows only the confirm button and no edit field; tapping outside does not cancel, but
        // the back key still does.
        return CreateDialog(context, title_string, content_string, confirmBtnText_string, null, false, null, false, onDialogClickListener);
    }

    /**
     * 确认框
     *
     * @param context
     * @param title_string
     * @param content_string
     * @param confirmBtnText_string
     * @param cancelBtnText_string
     */
    public static CustomDialog confirm(Activity context, String title_string, CharSequence content_string,
                                       String confirmBtnText_string, String cancelBtnText_string, OnDialogClickListener onDialogClickListener) {
        // The content is a CharSequence, so styled text keeps its spans.
        return CreateDialog(context, title_string, content_string, confirmBtnText_string, cancelBtnText_string, false, null, false, onDialogClickListener);
    }


    /**
     * 创建一个对话框
     *
     * @param act
     * @param title_string
     * @param content_string
     * @param confirmBtnText_string
     * @param cancelBtnText_string
     * @param showEditText_boolean
     * @param editTextDefaultValue_string
     * @param canceledOnTouchOutside_boolean
     * @param onDialogClickListener
     */
    public static CustomDialog CreateDialog(Activity act, String title_string, CharSequence content_string,
                                            String confirmBtnText_string, String cancelBtnText_string, boolean showEditText_boolean,
                                            String editTextDefaultValue_string, boolean canceledOnTouchOutside_boolean, final OnDialogClickListener onDialogClickListener) {

        //创建对象
        final CustomDialog commonDialog = new CustomDialog(act, R.style.dialog);
        // Inflated with no parent and stored with setView before the getters below, because they
        // look up widgets in this view.
        View view = commonDialog.getLayoutInflater().inflate(R.layout.activity_confirm, null);
        commonDialog.setView(view);
        //控件定义
        TextView tvTitle = (TextView) view.findViewById(R.id.confirm_title);
		// The title bar takes the current user's menu colour.
		tvTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		TextView tvMessage = commonDialog.getTvMessage();
        Button btnConfirm = commonDialog.getBtnConfirm();
        Button btnCancel = commonDialog.getBtnCancel();
        // Both click handlers read this field even when it stays hidden, and pass whatever text it
        // holds.
        final ClearEditText etText = (ClearEditText) view.findViewById(R.id.etText);
        //编辑框控制
        if (showEditText_boolean) {
            etText.setVisibility(View.VISIBLE);
            if (editTextDefaultValue_string != null) {
                etText.setText(editTextDefaultValue_string);
            }
        }
        //取消按钮控制
        if (cancelBtnText_string == null) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelBtnText_string);
        }
        //确认按钮控制
        if (confirmBtnText_string == null) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            btnConfirm.setText(confirmBtnText_string);
        }
        //对象样式与内容
        commonDialog.setContentView(view);
        if (title_string != null) {
            tvTitle.setText(title_string);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (content_string != null) {
            tvMessage.setText(content_string);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        //对象属性
        commonDialog.setCanceledOnTouchOutside(canceledOnTouchOutside_boolean);
        // The back key always cancels the dialog, whatever the outside-touch flag says. Each
        // cancel, by back key or outside touch, reaches the listener as onClickOutSide.
        commonDialog.setCancelable(true);
        // With no listener, the buttons get no click handlers, so tapping them does nothing.
        if (onDialogClickListener != null) {
            commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogClickListener.onClickOutSide(commonDialog);
                }
            });
            // The click handlers do not dismiss the dialog; the listener has to dismiss
            // commonDialog itself.
            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDialogClickListener.onConfirmClick(commonDialog, v, etText.getText().toString());
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDialogClickListener.onCancelClick(commonDialog, v, etText.getText().toString());
                }
            });
        }

        return commonDialog;
    }

    /**
     * Only one progress dialog is tracked, on PrivovelApp. The reference is cleared in finally even
     * if dismiss throws.
     */
    public static void loadingHide() {
        try {
            Dialog progressDialog = PrivovelApp.getInstance().getProgressDialog();
            // Only a dialog that is still showing is dismissed; the stored reference is cleared
            // either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            PrivovelApp.getInstance().setProgressDialog(null);
        }
    }

    /**
     * Skips a null or finishing activity; the empty message hides the text line.
     */
    public static void loadingShow(Activity activity) {
        if (activity != null && !activity.isFinishing())
            loadingShow(activity, "");
    }

    /**
     * Calling loadingHide first closes and forgets any earlier loading dialog, so at most one is
     * stored. Tapping outside does not close it, but the back key does. Any exception is caught
     * and printed.
     */
    public static void loadingShow(Activity act, String message) {
        try {
            loadingHide();
            //创建对象
            Dialog progressDialog = new Dialog(act, R.style.transparent_dialog);
            //控件定义
            View v = progressDialog.getLayoutInflater().inflate(R.layout.common_loading_dialog, null);
            TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            //对象样式与内容
            if (message != null && message.length() > 0) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            progressDialog.setContentView(v);
            //对象属性
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Stored only after show succeeds; if show throws, the reference stays null from
            // loadingHide.
            PrivovelApp.getInstance().setProgressDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Activity version, this one catches no exceptions, and tapping outside closes the
     * dialog.
     */
    public static void loadingShow(Context context, String message) {
        loadingHide();
        //创建对象
        Dialog progressDialog = new Dialog(context, R.style.transparent_dialog);
        //控件定义
        View v = progressDialog.getLayoutInflater().inflate(R.layout.common_loading_dialog, null);
        TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        //对象样式与内容
        if (message != null && message.length() > 0) {
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        progressDialog.setContentView(v);
        //对象属性
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        PrivovelApp.getInstance().setProgressDialog(progressDialog);
    }

    /**
     * Selections go to a DashboardClickActionHandler made for this activity.
     */
    public static void popMenu(Activity activity, String jsonStr) {
        DashboardClickActionHandler btnlistHandler = new DashboardClickActionHandler(activity, null);
        popMenu(activity, jsonStr, btnlistHandler);
    }

    /**
     * jsonStr is an object with a "title" string and a "menus" array of SystemMenu. For example,
     * two entries in "menus" give two tappable rows, and a blank title hides the title bar.
     */
    @SuppressLint("NewApi")
    public static void popMenu(final Activity activity, String jsonStr, final Handler handler) {
        final Dialog dg = new Dialog(activity, R.style.dialog);
        //创建对象
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_mycontextmenu, null);
        final LinearLayout layContainer = (LinearLayout) v.findViewById(R.id.layContainer);

        // The divider calls exist on LinearLayout only from API 11 on; below that, the rows have
        // no dividers.
        if (Build.VERSION.SDK_INT >= 11) {
            layContainer.setDividerDrawable(activity.getResources().getDrawable(R.drawable.divider_h1));
            layContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

        //控件定义
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
        layContainer.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        //对象样式与内容
        dg.setCanceledOnTouchOutside(true);
        dg.setCancelable(true);
        //json解析
        JSONObject json = JSONObject.parseObject(jsonStr);
        String title = json.getString("title");
        if (title != null && title.trim().length() != 0) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        String menus = json.getString("menus");
        List<SystemMenu> list = JSONObject.parseArray(menus, SystemMenu.class);
        //添加的每一项为一个TextView
        int dp10 = DensityUtil.dip2px(activity.getResources(), 10);
        // One LayoutParams object, full width and content height, is shared by every row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < list.size(); i++) {
            final SystemMenu menu = list.get(i);
            TextView tvItem = new TextView(activity);
            tvItem.setLayoutParams(params);
            tvItem.setText(menu.getTitle());
            tvItem.setTextColor(activity.getResources().getColor(R.color.B_black_85));
            tvItem.setTextSize(16);

            tvItem.setPadding(dp10, dp10, dp10, dp10);
            tvItem.setGravity(Gravity.CENTER_VERTICAL);
            tvItem.setLayoutParams(params);
            layContainer.addView(tvItem);
            //处理选项事件
            tvItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dg.cancel();
                    //发送消息，统一处理
                    Message msg = new Message();
                    msg.obj = menu;
                    handler.sendMessage(msg);
                }
            });
        }
        dg.setContentView(v);
        dg.show();
    }

    /**
     * 展示通告
     *
     * @param activity
     * @param siteNotice
     */
    public static void showNotice(final Context activity, String siteNotice) {
        // A tap on the notice itself or outside it closes the dialog.
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_busuness_notice, null);
        dialog.setContentView(view);
        TextView contentView = (TextView) dialog.findViewById(R.id.content_view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        contentView.setText(siteNotice);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /***
     * Toast信息
     */
    public static void toastShow(Context context, String tip) {
        // Uses the short duration.
        toastShow(context, tip, false);
    }

    /**
     * 显示toast
     *
     * @param context  上下文信息
     * @param tip      要显示的提示信息
     * @param isShowAt 是否停留较长时间
     */
    public static void toastShow(Context context, String tip, boolean isShowAt) {
        // The toast uses a custom view set with setView, which a Toast created with its
        // constructor needs before show. It sits at the bottom, raised 150 pixels; the padding
        // values are also raw pixels, not dp.
        Toast toast = new Toast(context);
        if (isShowAt) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        LinearLayout rl = new LinearLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setPadding(4, 0, 4, 0);
        textView.setText(tip);
        textView.setBackgroundResource(R.drawable.simple_toast_bg);
        textView.setGravity(Gravity.CENTER);
        rl.setPadding(20, 0, 20, 0);
        rl.addView(textView);
        toast.setView(rl);
        toast.show();
    }

}
