/*
 * Starts the four servers and launches AppFirstActivity through an explicit main/launcher intent.
 * It then records the settled screen twice: as its visible texts and as a PNG drawn from the
 * window's decor view. The texts are gathered once, written to screen.txt and also printed to
 * standard output.
 */
package com.privovel.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.stub.server.CarServer;
import com.privovel.stub.server.ChatServer;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The start: runs the stand-ins on 127.0.0.1, launches the launcher activity under Robolectric as Android would,
 * lets the screen settle, and writes its visible texts and a screenshot to target/start/. It drives nothing itself.
 * Run it with the README's start command (surefire leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpBackend.start();
		ChatServer.start();
		SmartHomeServer.start();
		CarServer.start();
		// setClass makes the intent explicit, so it needs no resolution, while the action and
		// category match what a launcher sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), AppFirstActivity.class);
		Activity screen = new AppHost().launch(launcher);
		File dir = new File("target/start");
		dir.mkdirs();
		View root = screen.getWindow().getDecorView();
		// The file's first line names the activity that ended on top, followed by one line per
		// text.
		StringBuilder texts = new StringBuilder(screen.getClass().getName()).append('\n');
		collectTexts(root, texts);
		// UTF-8 is set so Chinese labels come out the same whatever the platform's default
		// charset.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "screen.txt")), "UTF-8");
		w.write(texts.toString());
		w.close();
		// The bitmap takes the decor view's laid-out size, and root.draw paints the whole view
		// tree into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.print(texts);
	}

	private static void collectTexts(View v, StringBuilder out) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			// Text wins, and only an empty field falls back to its hint in brackets, so an empty
			// box hinted Password prints [Password].
			if (t != null && t.length() > 0) {
				out.append(t).append('\n');
			} else if (hint != null && hint.length() > 0) {
				out.append('[').append(hint).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}
}
