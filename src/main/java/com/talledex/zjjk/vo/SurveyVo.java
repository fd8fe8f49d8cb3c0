package com.talledex.zjjk.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 调查表
 */
public class SurveyVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public Long id;
	public String title;
	public String status; // "1" 已提交答案
	public List<SurveyQuestionVo> questions = new ArrayList<SurveyQuestionVo>();
}
