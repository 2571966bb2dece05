/*
 * A title-and-message dialog assembled by the nested Builder, which collects a title, a message
 * and up to two button texts with listeners. create inflates prompt_message_dialog into a new
 * dialog. Each button is shown only when its text is non-empty, and the whole bottom bar hides
 * when both texts are empty. A click dismisses the dialog and calls that button's listener, or
 * cancels the dialog when that listener is null. The message is rendered as HTML and the window is
 * centred.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.R;

/**
 * 通用消息框对话
 * 包含标题和内容的对话消息框
 * 
 */
public class PromptMessageDialog extends Dialog {
    public PromptMessageDialog(Context context, boolean flag,
                               OnCancelListener listener) {
        super(context, flag, listener);
    }

    /**
     * Builder.create uses this constructor with the selection theme.
     */
    public PromptMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public PromptMessageDialog(Context context) {
        super(context);
    }
    
    
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;

        public Builder(Context context){
        	this.context=context;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // Resolves the string resource at once through the builder's context; getText keeps
            // any styling in the resource.
            this.title = context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        
        /**
         * Set the Dialog message from String
         * 
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Reads all builder settings once, so they must be set before this call. message must not
         * be null, since toString is called on it.
         */
        public PromptMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PromptMessageDialog dialog = new PromptMessageDialog(context,
                    R.style.theme_dialog_selection);
            View layout = inflater.inflate(R.layout.prompt_message_dialog, null);
            // addContentView adds the layout at full width and wrapped height rather than
            // replacing the window content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Button buttonClose = (Button) layout.findViewById(R.id.button_close);
            Button buttonNever = (Button) layout.findViewById(R.id.button_close_never_prompt);

            View buttonView = layout.findViewById(R.id.dialog_bottom_view);
		
			// TextUtils.isEmpty treats null and "" alike, so the bar hides only when both texts
			// are null or empty.
			buttonView.setVisibility(TextUtils.isEmpty(mPositiveButtonText) && TextUtils.isEmpty(mNegativeButtonText)?View.GONE:View.VISIBLE);

			buttonClose.setVisibility(TextUtils.isEmpty(mPositiveButtonText) ? View.GONE: View.VISIBLE);
			buttonNever.setVisibility(TextUtils.isEmpty(mNegativeButtonText) ? View.GONE: View.VISIBLE);

			buttonClose.setText(mPositiveButtonText);
			buttonNever.setText(mNegativeButtonText);
			// A click listener is attached only to a button that is shown.
			if(!TextUtils.isEmpty(mPositiveButtonText)){
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mPositiveButtonListener != null) {
						// The dialog is dismissed before the listener runs. With no listener,
						// cancel is used instead, which also fires any cancel listener set on the
						// dialog.
						dialog.dismiss();
						mPositiveButtonListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.cancel();
					}
				}
			});
			}
			if(!TextUtils.isEmpty(mNegativeButtonText)){
			buttonNever.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mNegativeButtonListener != null) {
						dialog.dismiss();
						mNegativeButtonListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.cancel();
					}
				}
			});
			}
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			// Html.fromHtml turns tags such as <b> into styling, so plain text that contains < or
			// & may display differently.
			messageView.setText(Html.fromHtml(message.toString()));
			return dialog;
		}

		/**
		 * Button state is held in plain builder fields like title and message; a null text hides
		 * its button.
		 */
		private CharSequence mPositiveButtonText;
		private DialogInterface.OnClickListener mPositiveButtonListener;

        /**
         * Set the positive button text and its listener
         * 
         * @param text
         * @param listener
         * @return
         */
        public Builder setPositiveButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;

        /**
         * Set the negative button text and its listener
         * 
         * @param text
         * @param listener
         * @return
         */
        public Builder setNegativeButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }
    }
}
