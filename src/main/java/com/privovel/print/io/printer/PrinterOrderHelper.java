package com.privovel.print.io.printer;

public class PrinterOrderHelper {
	private OrderQueue queue;
	private OrderPrinter player;

	public PrinterOrderHelper(BluetoothPrinterHelper bluetoothPrinterHelper) {
		queue = new OrderQueue();
		player = new OrderPrinter(queue, bluetoothPrinterHelper);
	}
	public void printerOrder(String printerOrder) {
		queue.push(printerOrder);
	}

	public void setPrinterEnabled(boolean printerEnabled) {
		player.setPlayEnabled(printerEnabled);
		if (printerEnabled) {
			start();
		}
	}

	/**
	 * Each call starts another thread on the same player and queue.
	 */
	public void start() {
		Thread thread = new Thread(player);
		thread.start();
	}
}
