/*
 * Holds the colors, text size, bar background and position of a button bar, built either from
 * presets or from a fastjson object. Each static factory starts from the defaults and overrides
 * the bar, normal and pressed colors and the text color. getStateDrawable turns the two button
 * colors into a pressed/normal background. Methods marked serialize = false are kept out of
 * toJSONString output, so only the getter-backed fields are written.
 */
package com.privovel.app.help;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.R;

public class CustomButtonStyle {
	/**
	 * Style codes accepted by getStyle; any other code falls back to WHITE2.
	 */
	public static final int GREEN = 1;
	public static final int WHITE = 2;
	public static final int WHITE2 = 3;
	public static final int DARK = 4;
	/**
	 * 0 means no drawable resource; only getWhite2 sets one.
	 */
	int Bar_bg_DrawRes = 0;
	int bar_bgCorlor = Color.parseColor("#000000");
	int btn_normal_bgCorlor = Color.parseColor("#293134");
	int btn_pressed_bgCorlor = Color.parseColor("#3B98D8");
	/**
	 * Position code: 0 top, 1 left, 2 right, 3 for "buttom", as mapped in the JSON constructor.
	 */
	int position = 1;
	int text_color = Color.parseColor("#E0E2E4");
	/**
	 * Default text size, used when the JSON gives none or an unparsable one.
	 */
	int text_size = 12;

	public CustomButtonStyle() {
	}

	public CustomButtonStyle(JSONObject jsonObject) {
		// Each key is optional, and a missing key keeps the field default. Color values go through
		// Color.parseColor, which throws IllegalArgumentException on an unknown color string, so a
		// bad color aborts construction.
		if (jsonObject.containsKey("text_color")) {
			this.setText_color(Color.parseColor(jsonObject
					.getString("text_color")));
		}
		if (jsonObject.containsKey("text_size")) {
			// A non-numeric text_size is only logged and leaves 12; e.g. "14" sets 14, while "abc"
			// keeps 12.
			try {
				this.setText_size(Integer.valueOf(jsonObject
						.getString("text_size")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
		if (jsonObject.containsKey("bar_bgCorlor")) {
			this.setBar_bgCorlor(Color.parseColor(jsonObject
					.getString("bar_bgCorlor")));
		}
		if (jsonObject.containsKey("btn_normal_bgCorlor")) {
			this.setBtn_normal_bgCorlor(Color.parseColor(jsonObject
					.getString("btn_normal_bgCorlor")));
		}
		if (jsonObject.containsKey("btn_pressed_bgCorlor")) {
			this.setBtn_pressed_bgCorlor(Color.parseColor(jsonObject
					.getString("btn_pressed_bgCorlor")));
		}
		if (jsonObject.containsKey("position")) {
			// Only the four exact strings below are mapped; any other value leaves position at 1.
			String pos = jsonObject.getString("position");
			if ("top".equals(pos)) {
				this.setPosition(0);
			} else if ("left".equals(pos)) {
				this.setPosition(1);
			} else if ("right".equals(pos)) {
				this.setPosition(2);
			} else if ("buttom".equals(pos)) {
				this.setPosition(3);
			}
		}
	}

	@JSONField(serialize = false)
	public static CustomButtonStyle getDark() {
		CustomButtonStyle customButtonStyle = new CustomButtonStyle();
		customButtonStyle.setBar_bgCorlor(Color.parseColor("#000000"));
		customButtonStyle.setBtn_normal_bgCorlor(Color.parseColor("#222222"));
		customButtonStyle.setBtn_pressed_bgCorlor(Color.parseColor("#3B98D8"));
		customButtonStyle.setText_color(Color.parseColor("#ffffff"));
		return customButtonStyle;
	}

	@JSONField(serialize = false)
	public static CustomButtonStyle getGreen() {
		CustomButtonStyle customButtonStyle = new CustomButtonStyle();
		customButtonStyle.setBar_bgCorlor(Color.parseColor("#00CB71"));
		customButtonStyle.setBtn_normal_bgCorlor(Color.parseColor("#00CB71"));
		customButtonStyle.setBtn_pressed_bgCorlor(Color.parseColor("#05AF64"));
		customButtonStyle.setText_color(Color.parseColor("#ffffff"));
		return customButtonStyle;
	}

	/**
	 * Maps a style code to a fresh preset; e.g. 4 gives getDark, and 0 or any unknown code gives
	 * getWhite2.
	 */
	@JSONField(serialize = false)
	public static CustomButtonStyle getStyle(int styleType) {
		CustomButtonStyle style;
		switch (styleType) {
		case GREEN:
			style = getGreen();
			break;
		case WHITE:
			style = getWhite();
			break;
		case WHITE2:
			style = getWhite2();
			break;
		case DARK:
			style = getDark();
			break;
		default:
			style = getWhite2();
			break;
		}
		return style;
	}

	@JSONField(serialize = false)
	public static CustomButtonStyle getWhite() {
		CustomButtonStyle customButtonStyle = new CustomButtonStyle();
		customButtonStyle.setBar_bgCorlor(Color.parseColor("#E0E0E0"));
		customButtonStyle.setBtn_normal_bgCorlor(Color.parseColor("#FCFCFC"));
		customButtonStyle.setBtn_pressed_bgCorlor(Color.parseColor("#00CACA"));
		customButtonStyle.setText_color(Color.parseColor("#3C3C3C"));
		return customButtonStyle;
	}

	@JSONField(serialize = false)
	public static CustomButtonStyle getWhite2() {
		CustomButtonStyle customButtonStyle = new CustomButtonStyle();
		customButtonStyle.setBar_bgCorlor(Color.parseColor("#ffffff"));
		// Fully transparent, so unpressed buttons show the bar background behind them.
		customButtonStyle.setBtn_normal_bgCorlor(0x00000000);
		customButtonStyle.setBtn_pressed_bgCorlor(Color.parseColor("#F2F2F2"));
		customButtonStyle.setText_color(Color.parseColor("#00CB71"));
		customButtonStyle.setBar_bg_DrawRes(R.drawable.white2_top_bg);
		return customButtonStyle;
	}

	public int getBar_bg_DrawRes() {
		return Bar_bg_DrawRes;
	}

	public void setBar_bg_DrawRes(int bar_bg_DrawRes) {
		Bar_bg_DrawRes = bar_bg_DrawRes;
	}

	public int getBar_bgCorlor() {
		return bar_bgCorlor;
	}

	public void setBar_bgCorlor(int bar_bgCorlor) {
		this.bar_bgCorlor = bar_bgCorlor;
	}

	/**
	 * String overload for a color such as "#RRGGBB"; parsing errors propagate from
	 * Color.parseColor.
	 */
	public void setBar_bgCorlor(String string) {
		this.bar_bgCorlor = Color.parseColor(string);
	}

	public int getBtn_normal_bgCorlor() {
		return btn_normal_bgCorlor;
	}

	public void setBtn_normal_bgCorlor(int btn_normal_bgCorlor) {
		this.btn_normal_bgCorlor = btn_normal_bgCorlor;
	}

	public int getBtn_pressed_bgCorlor() {
		return btn_pressed_bgCorlor;
	}

	public void setBtn_pressed_bgCorlor(int btn_pressed_bgCorlor) {
		this.btn_pressed_bgCorlor = btn_pressed_bgCorlor;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@JSONField(serialize = false)
	public StateListDrawable getStateDrawable() {
		StateListDrawable sd = new StateListDrawable();
		ColorDrawable drawPress = new ColorDrawable(getBtn_pressed_bgCorlor());
		ColorDrawable drawNormal = new ColorDrawable(getBtn_normal_bgCorlor());

		// The pressed entry must come first: StateListDrawable uses the first matching state set,
		// and the empty set matches every state, so reversing them would never show the pressed
		// color.
		sd.addState(new int[] { android.R.attr.state_pressed }, drawPress);
		sd.addState(new int[] {}, drawNormal);
		return sd;
	}

	public int getText_color() {
		return text_color;
	}

	public void setText_color(int text_color) {
		this.text_color = text_color;
	}

	public void setText_color(String string) {
		this.text_color = Color.parseColor(string);
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	/**
	 * Serializes through fastjson's getter-based mapping, so the values written are those of the
	 * unannotated getters.
	 */
	@JSONField(serialize = false)
	public String toJSONString() {
		return JSONObject.toJSONString(this);
	}
}
