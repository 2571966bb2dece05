package com.privovel.print.bean;

import com.privovel.canting.bean.TemplateMenuItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * A print order template: the lines to print (print), how many copies (repeatCount) and the
 * optional QR code (barcode). The values of the {%key%} placeholders come from the same order JSON.
 */
public class TemplatePrintMenuBean implements Serializable{
	private Barcode barcode;
	private int repeatCount;
	private List<TemplateMenuItemBean> print;
	public Barcode getBarcode() {
		return barcode;
	}
	public void setBarcode(Barcode barcode) {
		this.barcode = barcode;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public List<TemplateMenuItemBean> getPrint() {
		return print;
	}
	public void setPrint(List<TemplateMenuItemBean> print) {
		this.print = print;
	}
}
