/*
 * Models the JSON that drives custom title-bar menus: a list of MenuButtonParam buttons plus an
 * int styleType, where a button whose type is list opens ListItem entries. When the JSON is bound
 * as a bean, each key matches a setter name, so renaming a setter changes the key it binds to.
 */
package com.privovel.app.model;

import com.privovel.app.help.CustomButtonStyle;
import java.util.List;

/**
 * 标题栏自定义菜单（网页 CUSTOMTOPBAR 指令的 JSON）
 */
public class CustomMenuJson {
	private List<MenuButtonParam> buttons;
	/**
	 * Primitive int, so a JSON without styleType reads as 0.
	 */
	private int styleType;

	public List<MenuButtonParam> getButtons() {
		return buttons;
	}

	public void setButtons(List<MenuButtonParam> buttons) {
		this.buttons = buttons;
	}

	/** 标题栏样式：JSON 中的 styleType（见 CustomButtonStyle.getStyle） */
	public CustomButtonStyle getStyle() {
		// Converted on each call with nothing cached, so the style follows any later setStyleType.
		return CustomButtonStyle.getStyle(styleType);
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}


	/** 下拉列表中的一项 */
	public static class ListItem {
		/**
		 * An int here, while MenuButtonParam keeps its id as a String.
		 */
		private int id;
		private String title;
		private String img;
		private String action;
		private String param;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getParam() {
			return param;
		}

		public void setParam(String param) {
			this.param = param;
		}
	}

	/** 标题栏的一个按钮；type 为 list 时点开 itemData 列表 */
	public static class MenuButtonParam {
		private String id;
		private String title;
		private String img;
		private String rightImg;
		private String action;
		private String param;
		private String type;
		/**
		 * Spelled algin as it stands; the JSON key has to match this spelling.
		 */
		private String algin;
		/**
		 * Primitive, so a button whose JSON omits enable reads false.
		 */
		private boolean enable;
		/**
		 * Null unless the JSON supplies it, even for a button whose type is list.
		 */
		private List<ListItem> itemData;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getRightImg() {
			return rightImg;
		}

		public void setRightImg(String rightImg) {
			this.rightImg = rightImg;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getParam() {
			return param;
		}

		public void setParam(String param) {
			this.param = param;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getAlgin() {
			return algin;
		}

		public void setAlgin(String algin) {
			this.algin = algin;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public List<ListItem> getItemData() {
			return itemData;
		}

		public void setItemData(List<ListItem> itemData) {
			this.itemData = itemData;
		}
	}
}
