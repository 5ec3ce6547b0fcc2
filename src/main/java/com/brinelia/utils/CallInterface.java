/*
 * Declares two generic callbacks that each receive one untyped Object argument.
 */
package com.brinelia.utils;

/**
 * 两个回调方法
 */
public interface CallInterface {
	public void callMethod1(Object obj);
	public void callMethod2(Object obj);

}
