/*
 * Serializable holder for one log string with its id and a hasMore flag.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

public class LogVo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;
	public String log;
	public boolean hasMore;
}
