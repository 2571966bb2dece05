/*
 * Puts an icon on a view from either an http URL or a drawable resource name. Remote images are
 * loaded through FinalBitmap: image switchers and image views get the bitmap directly, and other
 * views get it as a compound drawable on the side chosen by the TOP/LEFT/RIGHT/BOTTOM constant.
 * Other names are looked up as drawables in the app package and applied the same way, with Button
 * and TextView using the side constant. A null URL or an unknown name leaves the view unchanged.
 */
package com.privovel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class ButtonIcoUtil {
	/**
	 * 上面
	 */
	public static final int TOP = 0;
	/**
	 * 左面
	 */
	public static final int LEFT = 1;
	/**
	 * 右面
	 */
	public static final int RIGHT = 2;
	/**
	 * 下面
	 */
	public static final int BOTTOM = 3;
	/**
	 * Shared config for image switchers, built on the first call; its displayer captures no
	 * per-call values, unlike bcf, which captures poisition and context.
	 */
	static BitmapDisplayConfig imageSwitcherBcf;

	public static void displayImg(final int poisition , final View imgView, final String imgurl, final Context context) {

		// The button config is built for each call; the image switcher config is built once and then
		// shared by every later call.
		BitmapDisplayConfig bcf;
		{
			// The displayer captures this call's poisition and context, and it casts to TextView,
			// so it applies to TextView and its subclasses such as Button.
			bcf = new BitmapDisplayConfig().setDisplayer(new Displayer() {
				@Override
				public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
					Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					// A position outside 0 to 3 sets no drawable.
					switch (poisition) {
					case TOP:
						((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
						break;
					case LEFT:
						((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
						break;
					case RIGHT:
						((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(null, null,drawable,null);
						break;
					case BOTTOM:
						((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(null, null,null, drawable);
						break;
					}
				}

				@Override
				public void loadFailDisplay(View imageView, Bitmap bitmap) {
				}
			});
		}
		if (imageSwitcherBcf == null) {
			imageSwitcherBcf = new BitmapDisplayConfig().setDisplayer(new Displayer() {
				@Override
				public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
					((ImageSwitcher) imageView).setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
				}

				@Override
				public void loadFailDisplay(View imageView, Bitmap bitmap) {
				}
			});
		}
		if ((imgurl != null)) {
			if (imgurl.startsWith("http://") ) {
				if ((imgView instanceof ImageSwitcher)) {
					FinalBitmap fb = FinalBitmap.create(null);
					fb.display(imgView, imgurl, imageSwitcherBcf);
				} else if ((imgView instanceof ImageView) || (imgView instanceof ImageButton)) {
					FinalBitmap fb = FinalBitmap.create(null);
					fb.display(((ImageView) imgView), imgurl);
				} else {
					// Other views get the loaded bitmap as a compound drawable; errors here are
					// logged rather than thrown.
					try {
						FinalBitmap fb = FinalBitmap.create(null);
						fb.display(imgView, imgurl, bcf);
					} catch (Exception e) {
						LogerUtil.post(e,"获取图标异常:"+e.toString());
					}
				}
			} else {
				try {
					int resid =0;
					// Names resolve as package:drawable/name, so "ic_x" in package p becomes
					// "p:drawable/ic_x"; getIdentifier returns 0 when no such drawable exists, and
					// then nothing is applied.
					if(imgurl.startsWith("glyphicons_")){
						resid = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + imgurl, null, null);
					}else{
						resid = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + imgurl, null, null);
					}
					if (resid != 0) {
						if ((imgView instanceof ImageSwitcher)) {
							((ImageSwitcher) imgView).setImageDrawable(context.getResources().getDrawable(resid));
						} else if ((imgView instanceof ImageView) || (imgView instanceof ImageButton)) {
							((ImageView) imgView).setImageDrawable(context.getResources().getDrawable(resid));
						} else if ((imgView instanceof Button)) {
							switch (poisition) {
							case TOP:
								((Button) imgView).setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(resid),null,null);
								break;
							case LEFT:
								((Button) imgView).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(resid),null,null,null);
								break;
							case RIGHT:
								((Button) imgView).setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(resid),null);
								break;
							case BOTTOM:
								((Button) imgView).setCompoundDrawablesWithIntrinsicBounds(null, null,null, context.getResources().getDrawable(resid));
								break;
							}
						}else if ((imgView instanceof TextView)) {
							switch (poisition) {
							case TOP:
								((TextView) imgView).setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(resid),null,null);
								break;
							case LEFT:
								((TextView) imgView).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(resid),null,null,null);
								break;
							case RIGHT:
								((TextView) imgView).setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(resid),null);
								break;
							case BOTTOM:
								((TextView) imgView).setCompoundDrawablesWithIntrinsicBounds(null, null,null, context.getResources().getDrawable(resid));
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only names starting with glyphicons_ or b_glyphicons_ are resolved; any other or unknown
	 * name returns 0, and a null imgurl throws.
	 */
	public static int getResid(String imgurl, Context context) {
		int resid = 0;
		if (imgurl.startsWith("glyphicons_") || imgurl.startsWith("b_glyphicons_")) {
			resid = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + imgurl, null, null);
		} 
		return resid;
	}

}
