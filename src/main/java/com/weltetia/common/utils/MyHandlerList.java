package com.weltetia.common.utils;

import java.util.ArrayList;

/**
 * Steps run one after another: each step calls doNext when it is done (possibly from another
 * thread, e.g. an HTTP callback), or doLast to jump to the final step.
 */
public class MyHandlerList {

	public interface MyHandler {
		void run();
	}

	private final ArrayList<MyHandler> handlerList = new ArrayList<MyHandler>();
	private final boolean multiThread;
	private int index = -1;

	/**
	 * With multiThread the steps start on a new thread instead of the caller's.
	 */
	public MyHandlerList(boolean multiThread) {
		this.multiThread = multiThread;
	}

	public void add(MyHandler handler) {
		handlerList.add(handler);
	}

	public void start() {
		if (multiThread) {
			new Thread(new Runnable() {
				public void run() {
					doNext();
				}
			}).start();
		} else {
			doNext();
		}
	}

	public void doNext() {
		index++;
		if (index < handlerList.size()) {
			handlerList.get(index).run();
		}
	}

	public void doLast() {
		index = handlerList.size() - 1;
		if (index >= 0) {
			handlerList.get(index).run();
		}
	}
}
