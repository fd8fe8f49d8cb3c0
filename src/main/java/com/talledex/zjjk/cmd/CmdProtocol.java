/*
 * Builds and reads the fixed 24-byte header used by both requests and replies. The two length
 * fields are written as 32-bit big-endian values and read back as unsigned.
 */
package com.talledex.zjjk.cmd;

import java.nio.ByteBuffer;

/**
 * 报文头协议。请求与应答使用同一24字节报文头，整数均为大端：<br/>
 * 字节0：命令类型；字节4-7：报文头之后全部内容（JSON加文件）的长度，无符号；<br/>
 * 字节8-11：JSON长度，无符号；其余字节为0。
 */
public class CmdProtocol {
	private static final int HEADER_LEN = 24;

	/**
	 * 只有JSON报文体的报文头
	 */
	public static byte[] buildHeader(byte cmdType, int jsonLen) {
		return buildHeader(cmdType, jsonLen, 0);
	}

	/**
	 * JSON之后还跟随fileLen字节文件的报文头
	 */
	public static byte[] buildHeader(byte cmdType, int jsonLen, int fileLen) {
		ByteBuffer bb = ByteBuffer.allocate(HEADER_LEN);
		bb.put(0, cmdType);
		// The sum is done in long and then cut to 32 bits. For example, jsonLen 100 and fileLen
		// 2000 write 2100 here and 100 at byte 8.
		bb.putInt(4, (int) ((long) jsonLen + fileLen));
		bb.putInt(8, jsonLen);
		return bb.array();
	}

	/**
	 * 报文头之后全部内容的长度
	 */
	public static long parseBodyLen(byte[] header) {
		// The mask reads the field as unsigned, so totals above Integer.MAX_VALUE come back
		// positive, up to 2^32 - 1.
		return ByteBuffer.wrap(header).getInt(4) & 0xFFFFFFFFL;
	}

	/**
	 * 报文体中JSON部分的长度
	 */
	public static long parseJsonLen(byte[] header) {
		return ByteBuffer.wrap(header).getInt(8) & 0xFFFFFFFFL;
	}
}
