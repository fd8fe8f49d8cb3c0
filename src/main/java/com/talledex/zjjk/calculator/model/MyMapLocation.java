/*
 * Serializable holder for one map position as nullable latitude and longitude values.
 */
package com.talledex.zjjk.calculator.model;

import java.io.Serializable;

/**
 * 地图的经纬度位置
 *
 */
public class MyMapLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	public Double latitude; // 纬度
	public Double longitude;// 经度

}
