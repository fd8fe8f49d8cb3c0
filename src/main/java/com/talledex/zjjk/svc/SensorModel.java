/*
 * Turns accelerometer readings into step counts and activity averages. setSensorData stores the
 * latest x/y/z sample under sensorLock, and each catchSensor call scores that sample's deviation
 * from a tracked baseline magnitude and feeds the score to StepModel. Every tenth call it asks
 * StepModel for steps and adds them to the SportResultDAO totals. It then sends milestone and
 * update broadcasts, reports sport state to the Callback in test mode, and appends the batch
 * average to storage. Thresholds come from SettingDAO through updateCatchParams, which the
 * constructor runs before any sampling.
 */
package com.talledex.zjjk.svc;

import android.content.Intent;
import android.util.Log;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SettingVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.util.Date;

/**
 * 传感器数据采集
 */
public class SensorModel {
	/**默认活跃度*/
	int stepSensitivity = 2;
	/**有效加速度次数*/
	int secVaildCount = 0;
	/**加速度总和*/
	int secDataSum = 0;
	/**采集次数*/
	int count = 0;	
	public int preSencond = 0;
	public Date preTimeOriginal = null;
	/**
	 * Set only by reset, on the first call, to the new window's start rounded down to two minutes;
	 * later resets leave it unchanged.
	 */
	public Date preTimeRounding = null;
	public int recordSencond = 0;
	public static final long intervalMinutesFromMils = 3*70*1000;//3.5分钟
	public static final long twoMinutesFromMils = 2*60*1000;//2分钟
	private final String sensorLock = "1";
	/**最新一次传感器数据*/
	private float[] sensorData;	
	private SensorDataVo vo;
	private Callback callback;
	
	/**
	 * Candidate baseline: catchSensor promotes it to s7 after five consecutive readings within 0.5
	 * of it.
	 */
	private double baseTemp;

	/**
	 * Consecutive ten-sample batches with a zero average while isTest is set; reaching 10 reports
	 * no sport and ends the test.
	 */
	private int zeroCount = 0;
	public volatile boolean isTest = false;
	public static volatile boolean ready = false;
	
	public int s2; 
	public int s3;
	int s4;
	int s5;
	int s6;
	/**
	 * Current baseline magnitude; deviations from it are what catchSensor scores.
	 */
	double s7;
	int refernceCount;
	int s8;
	int s12;
	
	public static synchronized void setReady(boolean ready) {
		SensorModel.ready = ready;
	}
	
	public SensorModel(Callback callback) {
		this.callback = callback;
		// Thresholds must be loaded before the first catchSensor call uses s4, s5, s6, s7 and s12.
		this.updateCatchParams();
	}

	//从SettingDAO 文件里读取计步条件
	public void updateCatchParams() {
		SettingDAO.load0x09Params();
		
		SettingVo vo = SettingDAO.getVo();
		this.s2 = vo.s2;
		this.s3 = vo.s3;
		this.s4 = vo.s4;
		this.s5 = vo.s5;
		this.s6 = vo.s6;
		this.s7 = vo.s7;
		this.s8 = vo.s8;
		this.s12 = vo.s12;
		this.stepSensitivity = vo.stepSensitivity;
		if (ProductInfo.IS_WRITE_LOG) {
			StringBuilder sb = new StringBuilder();
			sb.append("s2:").append(String.valueOf(this.s2)).append("\r\n");
			sb.append("s3:").append(String.valueOf(this.s3)).append("\r\n");
			sb.append("s4:").append(String.valueOf(this.s4)).append("\r\n");
			sb.append("s5:").append(String.valueOf(this.s5)).append("\r\n");
			sb.append("s6:").append(String.valueOf(this.s6)).append("\r\n");
			sb.append("s7:").append(String.valueOf(this.s7)).append("\r\n");
			sb.append("s8:").append(String.valueOf(this.s8)).append("\r\n");
			sb.append("s12:").append(String.valueOf(this.s12)).append("\r\n");
			if (ProductInfo.IS_WRITE_LOG) {
				AppUtil.writeLog(sb.toString());				
			}
        	
        }

	}
	
	public void setSensorData(float[] sensorData) {
		// Only the reference is swapped under the lock; catchSensor reads the array's elements
		// after releasing it.
		synchronized (sensorLock) {
			this.sensorData = sensorData;
		}
	}

	public synchronized void catchSensor(boolean isUploadTime) {
		if (vo == null) {
			vo = new SensorDataVo();
		}
		count++;
		float[] sensorData = null;
		synchronized (sensorLock) {
			// No sample has arrived yet, so nothing is scored or pushed to StepModel.
			if (this.sensorData == null) {
				return;
			}
			sensorData = this.sensorData;
		}
		
		double x = sensorData[0];
		double y = sensorData[1];
		double z = sensorData[2];
		
		// Magnitude of the acceleration vector, narrowed to float precision.
		double total = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
		// With no run in progress, a reading more than 0.1 away from s7 becomes the new candidate
		// baseline; readings within 0.5 of it extend the run, others end it.
		if (this.refernceCount == 0 && (Math.abs(total - s7) > 0.1)) {
			baseTemp = total;
		}
		if (Math.abs(total - baseTemp) < 0.5) {
			this.refernceCount++;
		} else {
			this.refernceCount = 0;
		}
		
		if (this.refernceCount > 4) {
			this.refernceCount = 0;
			this.s7 = total;
		}
		// Deviation in units of 0.047 g; for example, total 10.8 with s7 9.8 gives 1.0 / 9.8 /
		// 0.047 ≈ 2.17, so i = 2.
		int i = (int)(Math.abs(total-this.s7)/9.8/0.047);
		// Scores at or below s4 count as no movement; scores in [s5, s5 + s12] collapse to s5, so
		// one step's vibrations give one value.
		if (i > this.s4) {
            // 震动次数累计，一个范围内的振动统计为步数，也就是一步内的振动统计
            if (i <= this.s5 + this.s12 && i >= this.s5) {
                i = this.s5;
            }
            secVaildCount++;
		} else {
			i = 0;
		}

		if (i > this.s6)
			i = this.s6; // 边界值
		// Adds the low 8 bits as a signed byte, so a score of 200 adds -56.
		secDataSum += (byte)(i & 255);
		// Every tenth call closes a batch: steps are computed and StepModel is cleared for the
		// next one.
		if ((count >= 10)) {
			StepModel.CalStepCount(this.stepSensitivity);
			int stepCount = StepModel.getStepCount();
			StepModel.reset();
			int avgValue = 0;

			SportResultVo sportVo = SportResultDAO.getVo();
			
			// A milestone fires only if this batch crosses it and lands within 20 steps past it;
			// 2990 + 15 = 3005 notifies 3000, but 2990 + 40 = 3030 notifies nothing.
			if (stepCount > 0) {
				int preStep = (int)sportVo.totalStepCount;
				sportVo.totalStepCount += stepCount;
				
				//每个步数节点只通知一次
				if (sportVo.totalStepCount >= 3000 && sportVo.totalStepCount < 3020) {
					if (preStep < 3000) {
						noticeStartLocation(3000);
					}
				} else if (sportVo.totalStepCount >= 5000 && sportVo.totalStepCount < 5020) {
					if (preStep < 5000) {
						noticeStartLocation(5000);
					}
				} else if (sportVo.totalStepCount >= 8000 && sportVo.totalStepCount < 8020) {
					if (preStep < 8000) {
						noticeStartLocation(8000);
					}
				} else if (sportVo.totalStepCount >= 10000 && sportVo.totalStepCount < 10020) {
					if (preStep < 10000) {
						noticeStartLocation(10000);
					}
				}

				if (AppUtil.isUpdateStep) {
					ActionUtil.sendBroadcast(ActionUtil.ACTION_RECEIVE_SENSOR_DATA);
				}
			}

			// Average over scores above s4 only; stays 0 when the batch had none.
			if (secVaildCount > 0) {
				 avgValue = secDataSum / secVaildCount;
			}
			
			secDataSum = 0;
			secVaildCount = 0;
			vo.tsteps = sportVo.totalStepCount;
			// In test mode one nonzero batch reports sport at once, while ten zero batches in a
			// row report no sport.
			if (this.isTest) {
				if (avgValue > 0) {
					this.zeroCount = 0;
					this.isTest = false;
					if (ProductInfo.IS_WRITE_LOG) {
						AppUtil.writeLog("运动监听在运动!");
		        	}
					this.callback.notifySportState(true);
				} else {
					this.zeroCount++;
					if (this.zeroCount == 10) {
						this.zeroCount = 0;
						this.isTest = false;
						this.callback.notifySportState(false);
						if (ProductInfo.IS_WRITE_LOG) {
							AppUtil.writeLog("运动监听未运动!");
			        	}
					}
				}
			}

			try {
				vo.stars = sportVo.stars;
				// Storage errors are only printed; the batch counters are still cleared.
				SportResultDAO.appendData(vo, avgValue, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			count = 0;
			// When the collection window is full, reset starts a fresh SensorDataVo.
			if (vo.isFullCatchTime()) {
				//已经到了采样时间的尾部
				reset();
			}			
		}
		
		// After closing a batch count is 0, so within each batch calls 1, 3, 5, 7, 9 and 10 reach
		// StepModel.
		if (count > 0 && (count % 2 == 0)) {
			//偶数次采样不送入计步算法
		} else {
			StepModel.push(i);
		}
	}

	public void reset() {
		synchronized (this) {
			this.vo = new SensorDataVo();
			if (preTimeRounding == null) {
				preTimeRounding = new Date();
				// Epoch milliseconds are floored to a multiple of 120,000; 125,000 becomes
				// 120,000.
				preTimeRounding.setTime(vo.createTimeOriginal.getTime() / twoMinutesFromMils * twoMinutesFromMils);// 取偶数分钟
				vo.createTime.setTime(preTimeRounding.getTime());
			}
			this.count = 0;
		}
	}

	/**
	 * catchSensor creates a fresh SensorDataVo on its next call.
	 */
	public void clearVo() {
		this.vo = null;
	}
	public void setTestTrue() {
		this.isTest = true;
	}
	
	interface Callback {
		void notifySportState(boolean isSport);
	}
	
	private void noticeStartLocation(int steps){
		Intent intentS = new Intent(BaseSensorService.action_location);
		intentS.putExtra("steps", steps);
		AppUtil.ctx.sendBroadcast(intentS);
		Log.i("发广播", "达到指定步数定位一次");
	}

}
