/*
 * Common server reply header: a result code, -1 until parsed, plus a message.
 */
package com.welnonix.android.rcbox.bean;

import java.io.Serializable;

public class BaseHttpResultBean implements Serializable {

	public int code = -1;
	public String msg;

}
