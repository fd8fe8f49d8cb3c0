package com.talledex.zjjk.convertcalori;

/**
 * 能量换算（本地库convertCalori，src/main/jni/convertCalori.c）
 */
public class ConvertCalori {

	/**
	 * 两分钟运动块的能量（千卡）
	 * @param secValue 120个每秒运动强度（0..127）
	 * @param weight 体重（公斤）
	 * @param s19 设置参数s19
	 * @param a 固定传6
	 * @param b 固定传4
	 */
	public static native int convertsCalori(byte[] secValue, int weight, int s19, int a, int b);
}
