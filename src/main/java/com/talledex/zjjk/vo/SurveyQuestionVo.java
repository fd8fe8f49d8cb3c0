package com.talledex.zjjk.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 调查表问题
 */
public class SurveyQuestionVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public long surveyId;
	public String questionTitle;
	public int choiceType; // 选择方式
	public String answer; // 多个答案以逗号分隔
	public List<SurveyOptionVo> options = new ArrayList<SurveyOptionVo>();
}
