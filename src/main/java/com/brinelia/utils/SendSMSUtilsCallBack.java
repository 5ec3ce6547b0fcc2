/*
 * Receives SendSMSUtils outcomes; both methods do nothing unless overridden.
 */
package com.brinelia.utils;

public abstract class SendSMSUtilsCallBack {
    public void success(String result, String msg, String code) {

    }

    public void fail(String error, String message) {

    }
}
