/*
 * Command exchange failure; because it is an IOException, handlers that catch socket errors also
 * catch it.
 */
package com.talledex.zjjk.cmd;

import java.io.IOException;

/**
 * 命令通讯异常，如接收数据超时。
 */
public class CmdException extends IOException {
	private static final long serialVersionUID = 1L;

	public CmdException(String msg) {
		super(msg);
	}
}
