/*
 * Wraps a BlueToothService to connect to a Bluetooth printer, report connection changes and print
 * order templates. init stores the context, builds a Handler that turns service state messages
 * into toasts and refresh broadcasts, creates the service if none was set, and starts a
 * PrinterOrderHelper whose background thread passes queued JSON orders back into
 * printJsonTemplate. printJsonTemplate fills each template line from order data through
 * fillTemplate, sends the text in pieces, and may print a 2D barcode per copy through
 * printBarcode, which scales it with resizeImage. The isPrintering flag is shared with the queue
 * thread, which waits while it is set.
 */
package com.privovel.print.io.printer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bluetoothprinter.BarcodeCreater;
import com.example.bluetoothprinter.BlueToothService;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.bean.Barcode;
import com.privovel.canting.bean.TemplateMenuItemBean;
import com.privovel.print.bean.TemplatePrintMenuBean;
import com.privovel.print.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蓝牙打印机打印订单帮助类
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class BluetoothPrinterHelper {

	/**
	 * Stays null until init or setBlueToothService runs, so every method that delegates to it
	 * needs one of those called first.
	 */
	private BlueToothService blueToothService = null;
	/**
	 * Read only when a connection succeeds, to remember its address for automatic printing.
	 */
	public BluetoothDevice currentDevice;

	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * Multiplied by 8 to give the pixel width limit for printed images: 48 * 8 = 384, the same
	 * size as the barcode bitmap made in printJsonTemplate.
	 */
	private static int verson = 48;

	/**
	 * Scales the bitmap uniformly so its width becomes the smaller of argWidth and argScaleWidth.
	 * For example, a 600 px wide image with argWidth 384 and argScaleWidth 200 is scaled by 200 /
	 * 600, about 0.33.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int argWidth,
			int argScaleWidth) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap BitmapOrg = bitmap;

		int newWidth = argWidth;

		if (argWidth > argScaleWidth) {
			newWidth = argScaleWidth;
		}

		// Height uses the same factor so the aspect ratio is kept.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);

		// A shrunken image is placed on a canvas as wide as the original, so the printed width
		// does not change; an enlarged one is returned as is.
		if (width > resizedBitmap.getWidth()) {
			resizedBitmap = BluetoothPrinterHelper.resizeImageCenter(
					BitmapOrg, resizedBitmap);
		}

		return resizedBitmap;
	}

	/**
	 * Output width comes from the original bitmap and height from the resized one, giving a white
	 * band on each side of the smaller image.
	 */
	public static Bitmap resizeImageCenter(Bitmap bitmap, Bitmap resizedBitmap)
			throws Exception {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),
				resizedBitmap.getHeight());

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);

		Paint paintImage = new Paint();
		paintImage.setAntiAlias(true);
		paintImage.setFilterBitmap(true);
		paintImage.setDither(true);

		// Horizontal offset centres the image: with widths 600 and 200 it is drawn at x = (600 -
		// 200) / 2 = 200.
		canvas.drawBitmap(resizedBitmap,
				(bitmap.getWidth() - resizedBitmap.getWidth()) / 2, 0,
				paintImage);

		return output;
	}

	public void closeDevice() {
		blueToothService.CloseDevice();
	}

	public void closePrintProgreeDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Drops any current connection before connecting, so switching printers needs no separate
	 * disconnect; if Bluetooth is off it only shows a toast and does not connect.
	 */
	public void connectToDevice(Context context,
			BlueToothService blueToothService, BluetoothDevice device)
			throws Exception {
		if (blueToothService.IsOpen()) {
			blueToothService.DisConnected();
			blueToothService.ConnectToDevice(device.getAddress());
		} else {
			DialogView.toastShow(context, "蓝牙未打开,请到系统设置的"
					+ "蓝牙页面开启蓝牙");
		}
	}

	public void connectToDevice(Context context,
			BlueToothService blueToothService, String deviceAddress)
			throws Exception {
		if (blueToothService.IsOpen()) {
			blueToothService.DisConnected();
			blueToothService.ConnectToDevice(deviceAddress);
		} else {
			DialogView.toastShow(context, "蓝牙未打开,请到系统设置的"
					+ "蓝牙页面开启蓝牙");
		}
	}

	/**
	 * Unlike the overloads above, this one neither checks that Bluetooth is open nor disconnects
	 * first.
	 */
	public void connectToDevice(String deviceAddress) {
		blueToothService.ConnectToDevice(deviceAddress);
	}

	/**
	 * Calls a public no-argument method named createBond on the device by reflection; lookup or
	 * invoke failures, and a null result at unboxing, surface as exceptions to the caller.
	 */
	public boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	public boolean dialogIsShowing(Dialog dialog) {
		return dialog != null ? dialog.isShowing() : false;
	}

	public void disConnected() {
		blueToothService.DisConnected();
	}

	/**
	 * 填充模板，返回填充后的内容
	 * 
	 * @param menuItemBean
	 *            模板项。包含模板的名称，长度,对齐方式等信息
	 * @param printdata
	 *            打印模板中的键值对数据
	 * @param i
	 *            当前打印份数的序号，用于从数据数组中取值
	 * @param sb
	 *            要把结果填充到的容器
	 * @return 填充后的容器
	 */
	private StringBuilder fillTemplate(TemplateMenuItemBean menuItemBean,
			JSONObject printdata, int i, StringBuilder sb) throws Exception {
		String valString = menuItemBean.getVal();
		// Each {%key%} placeholder replaces the whole value with element i of the JSON array
		// stored under key, so val "{%name%}" with data {"name":["A","B"]} and i = 1 gives "B";
		// with several placeholders the last one wins.
		if (valString != null && !valString.isEmpty()) {
			Pattern p = Pattern.compile("\\{\\%(.*?)\\%\\}");

			Matcher m = p.matcher(valString);
			while (m.find()) {
				JSONArray dataList = printdata.getJSONArray(m.group(1));
				valString = dataList.getString(i);
			}
		}
		// Covers a null template value and a null array element, so the padding below never sees
		// null.
		if (valString == null) {
			valString = "";
		}

		int start = menuItemBean.getStart();// 起始位置

		// A null or unknown alignment appends the text unpadded; left adds start spaces before the
		// text and pads to len, right adds them after and pads on the left, center ignores start.
		if (null == menuItemBean.getAlign()) {
			sb.append(valString);
		} else if (menuItemBean.getAlign().equals("left")) {
			if (start > 0) {
				StringBuilder valStringBuilder = new StringBuilder(valString);
				valStringBuilder.insert(0, getSpaces(start));
				valString = valStringBuilder.toString();
			}
			sb.append(StringUtils.rightPadSpaces(valString,
					menuItemBean.getLen(), menuItemBean.getOverLen()));
		} else if (menuItemBean.getAlign().equals("center")) {
			sb.append(StringUtils.center(valString, menuItemBean.getLen()));
		} else if (menuItemBean.getAlign().equals("right")) {
			if (start > 0) {
				valString = valString + getSpaces(start);
			}
			sb.append(StringUtils.leftPadSpaces(valString,
					menuItemBean.getLen()));
		} else {
			sb.append(valString);
		}
		return sb;
	}

	public BlueToothService getBlueToothService() {
		return blueToothService;
	}

	public void setBlueToothService(BlueToothService blueToothService) {
		this.blueToothService = blueToothService;
	}

	public Context getContext() {
		return context;
	}

	public Handler blueToothHandler;
	public PrinterOrderHelper printerOrderHelper;

	/**
	 * Returns an empty string when count is zero or negative.
	 */
	private String getSpaces(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	// 判断蓝牙打印服务是否有设备
	public boolean hasDevice() {
		return blueToothService.HasDevice();
	}

	private boolean isPrintering = false;
	private Context context;

	/**
	 * 初始化蓝牙打印机服务
	 * 
	 * @param context
	 */
	public void init(final Context context) {
		// Kept for toasts and broadcasts made later from the handler, the queue thread and the
		// print callbacks.
		this.context = context;
		// The Handler is bound to the looper of the thread calling init, so init is expected on a
		// thread that has one, normally the main thread.
		blueToothHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				System.out.println("msg.what = " + msg.what + ",msg.arg1 = "
						+ msg.arg1);
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {

					case 5:// 连接失败
						DialogView.toastShow(context, "蓝牙打印机连接失败");
						
						break;
					case 4:// 丢失连接
						DialogView.toastShow(context, "蓝牙打印机丢失连接");
						
						break;
					default:
						break;

					case 6:// 连接成功
						// 保存最后一次连接蓝牙打印机的地址
						if (SharedPreferencesHelp.getInstance().getBlueAutoPrint() && currentDevice != null) {
							String lastPrintDeviceAddress = currentDevice.getAddress();
							SharedPreferencesHelp.getInstance().setLastPrintDeviceAddress(lastPrintDeviceAddress);
						}
						DialogView.toastShow(context, "蓝牙打印机设备连接成功！");
						break;
					}

					// Both refresh broadcasts go out for every state change message, whatever arg1
					// is.
					context.sendBroadcast(new Intent(
							"com.privovel.apptestbluetooth_refresh_receiver"));// 标识蓝牙刷新了，在需要的界面同步打印机状态。
					context.sendBroadcast(new Intent(
							"bluetooth_refresh_receiver"));
				}
			}
		};
		// A service supplied earlier through setBlueToothService is kept, and then reports state
		// to whatever handler it was built with rather than this one.
		if (blueToothService == null) {
			blueToothService = new BlueToothService(context, blueToothHandler);
		}

		// Each call creates and starts a new queue and print thread; orders queued before a repeat
		// call stay on the old helper.
		printerOrderHelper = new PrinterOrderHelper(this);
		printerOrderHelper.start();
	}

	public boolean isOpen() {
		boolean isOpenned = blueToothService.IsOpen();
		return isOpenned;

	}

	/**
	 * 判断蓝牙打印机是否已连接上
	 * 
	 * @return 已连接返回true
	 */
	public boolean isPrinterConnected() {
		// State 3 is treated as the only connected state.
		boolean isConnect = blueToothService.getState() == 3;
		return isConnect;
	}

	/**
	 * 判断是否在打印状态
	 * 
	 * @return 正在打印返回true
	 */
	public boolean isPrintering() {
		return isPrintering;
	}

	public void setPrintering(boolean isPrintering) {
		this.isPrintering = isPrintering;
	}

	public void openDevice() {
		blueToothService.OpenDevice();
	}

	/**
	 * Scales the bitmap to at most 384 px wide, prints it, then prints the description or a bare
	 * line break.
	 */
	public boolean printBarcode(Bitmap bitmap, String barcodeDescription,
			int barcodeSize) {
		boolean isPrinted = false;
		if (isPrinterConnected()) {
			// print barcode
			if (bitmap != null) {
				Bitmap BitmapOrg = bitmap;
				try {
					// The target width is barcodeSize capped at 384: a size of 200 makes the 384
					// px barcode shrink to 200 and be centred back on a 384 px canvas.
					BitmapOrg = resizeImage(BitmapOrg, BluetoothPrinterHelper.verson * 8,
							(barcodeSize >= BluetoothPrinterHelper.verson * 8 || BluetoothPrinterHelper.verson * 8 <= 0) ? BluetoothPrinterHelper.verson * 8
									: barcodeSize);
					blueToothService.PrintImage(BitmapOrg, 1000);

					byte[] resetSpacint = { 0x1B, 0x38, 0x02 };
					// The same three command bytes are sent before each text block in
					// printJsonTemplate.
					blueToothService.write(resetSpacint);

					if (!StringUtils.isEmpty(barcodeDescription)) {

						blueToothService.PrintCharacters(barcodeDescription
								+ "\r\n");

					} else {
						blueToothService.PrintCharacters("\r\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while scaling or sending is reported only by a toast; the method
					// still returns true.
					DialogView.toastShow(context, "打印机不支持二维码打印！");
				}
			}
			// barcode end
			isPrinted = true;
		}
		// True whenever the printer was connected, even if the bitmap was null or printing failed.
		return isPrinted;
	}

	/**
	 * 打印JSON 字符串形式模板
	 */
	public void printJsonTemplate(String printerOrder) {
		// Only queues the string; the queue thread later parses it as both the template and the
		// placeholder data.
		printerOrderHelper.printerOrder(printerOrder);
	}

	/**
	 * 打印结果为JSON对象{result:true||false,message:'描述消息'}
	 * 
	 * @param printMenuBean
	 * @param printdata
	 * @return 打印结果
	 */
	public JSONObject printJsonTemplate(TemplatePrintMenuBean printMenuBean,
			JSONObject printdata) {
		JSONObject jsonObject = new JSONObject();

		if (!isPrinterConnected()) {
			jsonObject.put("result", false);
			jsonObject.put("message", "蓝牙打印机设备暂未连接,请检查打印机状态");
			return jsonObject;
		}

		try {
			// 二维码
			Bitmap barcodeBitmap = null;
			Barcode barcode = printMenuBean.getBarcode();

			List<String> print_list = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();

			// Each copy i reads element i of every data array, so arrays must have at least
			// getRepeatCount elements; a count of zero or less prints nothing yet reports success.
			int count = printMenuBean.getRepeatCount();

			List<TemplateMenuItemBean> menuItemList = printMenuBean.getPrint();

			if (null == menuItemList || menuItemList.isEmpty()) {
				jsonObject.put("result", false);
				jsonObject.put("message", "当前账单打印内容为空，没必要打印");
				return jsonObject;
			}

			for (int i = 0; i < count; i++) {

				for (TemplateMenuItemBean bean : menuItemList) {
					List<TemplateMenuItemBean> itemList = bean.getList();
					// Items with a sub-list are joined onto one line; other items take a line
					// each.
					if (null != itemList && !itemList.isEmpty()) {
						for (TemplateMenuItemBean item : itemList) {
							sb = fillTemplate(item, printdata, i, sb);
						}
						sb.append("\n");
					} else {
						sb = fillTemplate(bean, printdata, i, sb);
						sb.append("\n");
					}
				}

				print_list.add(sb.toString());
				System.out.println(sb.toString());

				// Clearing lets the same builder be reused for the next copy.
				sb.delete(0, sb.length());// 清空
			}
			for (int i = 0; i < print_list.size(); i++) {
				String print_item_string = print_list.get(i);
				setPrintering(true);
				// Text over 2000 GBK bytes is handed to StringUtils.splitList with a limit of 2000
				// and sent piece by piece.
				if (print_item_string.getBytes("GBK").length <= 2000) {
					byte[] resetSpacint = { 0x1B, 0x38, 0x02 };
					blueToothService.write(resetSpacint);
					blueToothService.PrintCharacters(print_item_string);
				} else {
					List<String> print_item = StringUtils.splitList(
							print_item_string, 2000);

					if (null != print_item && !print_item.isEmpty()) {
						for (String string : print_item) {
							byte[] resetSpacint = { 0x1B, 0x38, 0x02 };
							blueToothService.write(resetSpacint);
							blueToothService.PrintCharacters(string);
						}
					}
				}

				// print barcode
				// 按二维码的打印设置判断当前这一份是否需要打印二维码
				if (barcode != null) {
					int barcodeSize = BluetoothPrinterHelper.verson * 8;
					String barcodeUrl = barcode.getUrl();
					String barcodeDescription = barcode.getDescription();
					int codeSizeT = barcode.getSize();
					List<Boolean> print_B = barcode.getPrint();
					Boolean is_print_B = false;
					// The barcode prints for copy i only when the print list has an entry at index
					// i that is true.
					if (null != print_B && print_B.size() >= i + 1) {
						is_print_B = print_B.get(i);
						if (is_print_B) {
							// The bitmap is generated once at 384 x 384 and reused for later
							// copies.
							if (!StringUtils.isEmpty(barcodeUrl)
									&& barcodeBitmap == null) {
								barcodeBitmap = BarcodeCreater
										.encode2dAsBitmap(barcodeUrl, 384, 384,
												2);
							}
							if (barcodeBitmap != null) {
								try {
									// Waits five seconds before every barcode, holding up the
									// queue thread for that time.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								printBarcode(barcodeBitmap, barcodeDescription,
										codeSizeT);
							}
						}
					}

				}

			}

			jsonObject.put("result", true);
			jsonObject.put("message", "打印成功");
			setPrintering(false);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject.put("result", false);
			jsonObject.put("message", "打印失败,请检查订单数据格式是否正确");
		}
		// Reached after success and after a caught failure alike, so the queue thread can move on
		// to the next order.
		setPrintering(false);
		return jsonObject;
	}

	/**
	 * Same reflective call as createBond, invoking removeBond on the device.
	 */
	public boolean removeBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	public void scanDevice() {
		blueToothService.ScanDevice();
	}

	/**
	 * Both callbacks broadcast the result JSON, which includes the original order under
	 * ORDER_PRINTER, in the data extra.
	 */
	public void sendPrintCallBackFaile(String orderJson) {
		Intent intent = new Intent("com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_FAILE");
		intent.putExtra("data", orderJson);
		context.sendBroadcast(intent);
	}

	public void sendPrintCallBackSuccess(String orderJson) {
		Intent intent = new Intent("com.privovel.apptestBLUETOOTH_RECEIVE_PRINT_CALLBACK_SUCCESS");
		intent.putExtra("data", orderJson);
		context.sendBroadcast(intent);
	}

	public void stopScan() {
		blueToothService.StopScan();
	}

}
