package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 * 调查表问题的选项
 */
public class SurveyOptionVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public long surveyId;
	public long questionId;
	public String optionTitle;
	public String optionValue;
}
