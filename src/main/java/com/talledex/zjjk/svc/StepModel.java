/*
 * Counts steps from vibration-strength samples with a peak and valley detector. push adds samples
 * to a shared buffer. CalStepCount scans the buffer, tracks high, low and rising, and counts a
 * step when the signal falls by the threshold after rising. reset clears the buffer but keeps
 * high, low and rising. Every method locks the class, so a push never lands mid-scan.
 */
package com.talledex.zjjk.svc;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步算法。SensorModel每秒送入约6个振动强度值（单位0.047g，不超过s4的为0），
 * CalStepCount统计这一秒内的步数：强度升起后又回落，升、落幅度都达到阈值时计为一步。
 * 灵敏度越低阈值越高；静止时强度全为0，不计步。波峰状态跨窗口保留，
 * 窗口末尾的波峰在下一窗口回落时计入。
 */
public class StepModel {
	/** 当前一秒窗口内送入的强度值 */
	private static final List<Integer> buffer = new ArrayList<Integer>();
	/** 最近一次CalStepCount得到的步数 */
	private static int stepCount = 0;
	/** 波谷以来的最高值 */
	private static int high = 0;
	/** 波峰以来的最低值 */
	private static int low = 0;
	/** 已从波谷升起，等待回落 */
	private static boolean rising = true;

	public static synchronized void push(int value) {
		buffer.add(value);
	}

	/**
	 * 统计当前窗口的步数
	 * @param stepSensitivity 灵敏度，越低越严格
	 */
	public static synchronized void CalStepCount(int stepSensitivity) {
		int threshold = getThreshold(stepSensitivity);
		// Each call counts only the current buffer, so getStepCount must be read before the next
		// call or reset.
		stepCount = 0;
		for (int value : buffer) {
			if (value > high) {
				high = value;
			}
			if (value < low) {
				low = value;
			}
			if (rising) {
				// Example with threshold 6, starting from high 0, low 0 and rising: the samples 3,
				// 8, 5, 1 raise high to 8. Then 1 <= 8-6 counts a step and sets low to 1. A later
				// 0 lowers low to 0, and 7 >= 0+6 sets high to 7 and marks rising again.
				if (value <= high - threshold) {
					// 从波峰回落，计一步
					stepCount++;
					low = value;
					rising = false;
				}
			} else if (value >= low + threshold) {
				// 从波谷升起
				high = value;
				rising = true;
			}
		}
	}

	public static synchronized int getStepCount() {
		return stepCount;
	}

	/**
	 * 清空窗口缓存，波峰状态保留到下一窗口
	 */
	public static synchronized void reset() {
		// high, low and rising are kept, so a peak at the end of this window can still count when
		// the next window falls.
		buffer.clear();
		stepCount = 0;
	}

	/**
	 * 一步的最小升落幅度：灵敏度1为6（约0.28g），2为4，3为2，4及以上为1，0及以下为8
	 */
	private static int getThreshold(int stepSensitivity) {
		int sensitivity = Math.max(0, stepSensitivity);
		// Examples: sensitivity 2 gives 8-4 = 4, 5 gives max(1, -2) = 1, and a negative value is
		// clamped to 0, giving 8.
		return Math.max(1, 8 - 2 * sensitivity);
	}
}
