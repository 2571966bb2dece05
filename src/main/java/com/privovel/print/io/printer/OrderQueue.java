/*
 * Unbounded first-in-first-out queue of order strings that can be shared between threads.
 */
package com.privovel.print.io.printer;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 待打印订单队列，先进先出
 */
class OrderQueue {
	private LinkedBlockingQueue<String> orders = new LinkedBlockingQueue<String>();

	public void push(String order) {
		orders.offer(order);
	}

	/**
	 * Waits until an order is queued.
	 */
	public String pop() {
		// An interrupt is logged and the wait starts again, so pop returns only with an order.
		while (true) {
			try {
				return orders.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
