/*
 * Holds one queue and one OrderPrinter for a BluetoothPrinterHelper, queues order strings, and
 * runs the printer on its own thread, making a new thread only when none is alive.
 */
package com.privovel.print.io.printer;

public class PrinterOrderHelper {
	private OrderQueue queue;
	private OrderPrinter player;
	private Thread thread;

	public PrinterOrderHelper(BluetoothPrinterHelper bluetoothPrinterHelper) {
		queue = new OrderQueue();
		player = new OrderPrinter(queue, bluetoothPrinterHelper);
	}
	public void printerOrder(String printerOrder) {
		queue.push(printerOrder);
	}

	/**
	 * Passing true re-enables the loop and restarts the thread if it had ended; false only stops
	 * the loop.
	 */
	public void setPrinterEnabled(boolean printerEnabled) {
		player.setPlayEnabled(printerEnabled);
		if (printerEnabled) {
			start();
		}
	}

	/**
	 * Starts a thread on the player and queue unless one is still running.
	 */
	public synchronized void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(player);
		thread.start();
	}
}
