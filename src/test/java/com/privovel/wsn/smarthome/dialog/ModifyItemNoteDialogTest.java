/*
 * Shows the remark dialog on a bare activity and checks three things: its title is set, confirming
 * hands the typed remark to setItemRemark, and the dialog then closes.
 */
package com.privovel.wsn.smarthome.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.privovel.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModifyItemNoteDialogTest {

	@Test
	public void confirmHandsTheEnteredRemarkOnAndDismisses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// A one-element array lets the anonymous subclass write the remark for the test to read,
		// since a captured local must stay final.
		final String[] got = new String[1];
		ModifyItemNoteDialog dialog = new ModifyItemNoteDialog(activity) {
			@Override
			protected void setItemRemark(String remark) {
				got[0] = remark;
			}
		};
		dialog.setTitle("备注");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("备注", dialog.titleTextView.getText().toString());
		((EditText) dialog.findViewById(R.id.remark)).setText("客厅灯");
		dialog.findViewById(R.id.button_yes).performClick();
		// Runs whatever the click posted to the main looper before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals("客厅灯", got[0]);
		assertFalse(dialog.isShowing());
	}
}
