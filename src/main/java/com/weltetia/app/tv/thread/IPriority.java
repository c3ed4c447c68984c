/*
 * Declares a single method that returns an integer priority.
 */
package com.weltetia.app.tv.thread;

/**
 * 获取线程的优先级
 */
public interface IPriority {

    public int getPriority();
}
