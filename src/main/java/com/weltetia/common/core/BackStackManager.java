package com.weltetia.common.core;

import java.util.ArrayList;

/**
 * The modules in history, oldest first, and the module shown last.
 */
public class BackStackManager {
	private static BackStackManager instance;
	private final ArrayList<TaskModule> stack = new ArrayList<TaskModule>();
	private TaskModule current;

	public static synchronized BackStackManager getInstance() {
		if (instance == null) {
			instance = new BackStackManager();
		}
		return instance;
	}

	public TaskModule getCurrent() {
		return current;
	}

	/**
	 * A new main activity starts with an empty history.
	 */
	public void clear() {
		stack.clear();
		current = null;
	}

	void add(TaskModule taskModule) {
		current = taskModule;
		if (taskModule.inHistory) {
			stack.add(taskModule);
		}
	}

	/**
	 * Finds the latest module in history other than the current one; it becomes current and the
	 * modules after it leave history. Null when there is none.
	 */
	TaskModule back() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			TaskModule taskModule = stack.get(i);
			if (taskModule != current && taskModule.inHistory) {
				stack.subList(i + 1, stack.size()).clear();
				current = taskModule;
				return taskModule;
			}
		}
		return null;
	}
}
