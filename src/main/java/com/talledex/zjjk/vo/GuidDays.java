/*
 * Groups GuidDay entries under a year and a month-day pair. The constructor creates an empty list,
 * so guidList starts non-null.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuidDays implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String year;
	public String monthDay;
	public List<GuidDay> guidList;
	public GuidDays()
	{
		guidList =  new ArrayList<GuidDay>();
	}
}
