/*
 * Bundles a SportResultVo and a SportGraphVo into one serializable object; both parts are
 * Serializable.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

public class SportResultAndGraph implements Serializable
{
	private static final long serialVersionUID = 4221370255414011025L;
	
	public SportResultVo result;
	public SportGraphVo graph;
}
