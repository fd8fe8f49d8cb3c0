package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器推送的多媒体文件（获取常用信息的mediafile），由下载图片命令下载
 */
public class MediaVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String fileType = ""; // pic图片 mp3音频 其他为视频
	public String filename = "";
	public String action = ""; // override 重新下载
	public String firstpath = "";
	public String cla = ""; // 服务器的class
	public String localPath; // 本地保存目录

	/**
	 * Missing keys give empty strings; localPath is set by the caller from fileType.
	 */
	public static MediaVo parseJsonObj(JSONObject jsonObj)
	{
		MediaVo vo = new MediaVo();
		vo.fileType = JSONUtil.getString(jsonObj, "fileType", "");
		vo.filename = JSONUtil.getString(jsonObj, "filename", "");
		vo.action = JSONUtil.getString(jsonObj, "action", "");
		vo.firstpath = JSONUtil.getString(jsonObj, "firstpath", "");
		vo.cla = JSONUtil.getString(jsonObj, "class", "");
		return vo;
	}
}
