/*
 * Runs on the print thread, taking order strings from an OrderQueue and printing each through
 * BluetoothPrinterHelper, then broadcasting success or failure. The loop runs until
 * setPlayEnabled(false), waiting while the helper reports printing is in progress.
 */
package com.privovel.print.io.printer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.print.bean.TemplatePrintMenuBean;

/**
 * 订单打印线程，从队列取出订单打印并广播打印结果
 */
class OrderPrinter implements Runnable {
	private OrderQueue orderQueue = new OrderQueue();
	/**
	 * Volatile so a change made from another thread is seen by the running loop.
	 */
	private volatile boolean printerEnabled = true;
	private BluetoothPrinterHelper bluetoothPrinterHelper;

	public OrderPrinter(OrderQueue orderQueue, BluetoothPrinterHelper bluetoothPrinterHelper) {
		this.orderQueue = orderQueue;
		this.bluetoothPrinterHelper=bluetoothPrinterHelper;
	}

	@Override
	public void run() {
		while (printerEnabled) {
			// While a print is under way the loop sleeps 0 to 999 ms and checks again instead of
			// taking another order.
			if (bluetoothPrinterHelper.isPrintering()) {
				try {
					Thread.sleep((int) (Math.random() * 1000));
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
			}
			String orderPrinter = orderQueue.pop();
			// The same string is parsed twice: as raw data for placeholders and as the template
			// bean.
			JSONObject printdata = JSONObject.parseObject(orderPrinter);
			TemplatePrintMenuBean measuresAndmore = JSON.parseObject(
					orderPrinter, TemplatePrintMenuBean.class);
			JSONObject result = bluetoothPrinterHelper.printJsonTemplate(measuresAndmore, printdata);
			// The order data is attached so receivers know which order the result belongs to.
			result.put("ORDER_PRINTER", printdata);
			String resultString = result.toJSONString();
			if (result.getBooleanValue("result")) {
				// 发送打印成功回调
				bluetoothPrinterHelper.sendPrintCallBackSuccess(resultString);
			} else {
				// 发送打印失败回调
				bluetoothPrinterHelper.sendPrintCallBackFaile(resultString);
			}
			try {
				// 随机睡眠一段时间再处理下一单
				Thread.sleep((int) (Math.random() * 1000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing the flag ends the loop only when the condition is next checked, after the current
	 * order finishes.
	 */
	public void setPlayEnabled(boolean printerEnabled) {
		this.printerEnabled = printerEnabled;
	}

}
