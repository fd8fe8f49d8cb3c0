/*
 * Turns each 120-sample block of sensor data into the day's exercise progress. execute queues one
 * run per block on the shared thread pool. run sums the block's energy, skips blocks with zero
 * energy, and has SensorDAO store the block and return the current section. calculate then extends
 * that section, or splits it at gaps over 150 seconds or at the end of a counted valid stretch,
 * and counts stars once five consecutive blocks reach the 3-MET threshold. Day totals move between
 * sections by copying, SportResultDAO's shared result object carries stars and steps between runs,
 * and each run ends by storing messages and saving the refreshed day result.
 */
package com.talledex.zjjk.calculator;

import android.content.Intent;
import android.util.Log;

import com.talledex.zjjk.AppExceptHandler;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.svc.BaseSensorService;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 计算器分析类<br>
 */
public class SportCalculator implements Runnable{
	/** 有效运动划分 ：连续5个运动周期属于有效运动 */
	private static final int EFFECT_SPORT_TAG = 5;
	/** 10分钟以上且平均强度不足3时的提示 */
	private static final String otherShowStrMore10andLoss3="散步了%d分钟；活动了一下身体；如果快一点，就可以产生星星了哦；";
	/** 10分钟以上且平均强度达到3时的提示 */
	private static final String otherShowStrMore10and3="活动了筋骨，也不错哦有%d分钟的运动，如果速度均匀一点，就可以产生星星了；";
	/**　운동하는 돤계 기간에 말하는 말 */
	private static final String[] otherShowStr={
		"哎哟，怎么才运动了%d分钟，这叫什么运动嘛。"
	   ,"哎，又是运动了%d分钟，不够星运动的底线啊。"
	   ,"喂喂，能不能认真点运动啊，才运动了%d分钟啊！多坚持一会嘛。"
	   ,"差一点，就差一点啦！这次再多运动几分钟，就够一次星运动了。"
	   ,"怎么总是运动%d分钟，下次多走几步，不能犯懒啊。"
	   ,"运动了%d分钟，今天运动已经够多了，就不要再拼命啦。"
	};
	/** 피니쉬 멘트 */
	private static final String[]finishSowh={
		"恭喜恭喜！今天的运动量达标啦，太棒啦！",
		"哇，今天的运动量达标啦！该怎么奖励自己呢？！",
		"简直不可思议！今天的运动量又达标啦！",
	};
	/** 星运动提示语列表 */
	private static final String[] starShowStrs={
		 "太棒啦！居然持续运动了%d分钟，完成了%.1f颗星。"
		,"不错哦！这次持续运动了%d分钟，完成了%.1f颗星。"
		,"还可以嘛！您持续运动了%d分钟，完成了%.1f颗星。"
	};
	/** 초과 */
	private static final String[] excessStrs={
			 "运动的太多了！小心引起身体不适哦。"
			,"运动过量啦！适当就好，不要这么拼命啊。"
			,"运动量太大了！要学会适量运动。"
		};
	/** 当前数据 */
	private SensorDataVo vo;
	/**
	 * Type code stored on the daily-target message written by saveFinishShow.
	 */
	private static final int SHOW_TYPE_FINISH = 6;
	/**
	 * Created at the start of run and again by updateUI, which saves it as the day's result.
	 */
	SportResultVo sVo;
	/**
	 * Star count read from the shared result object before it is overwritten; used only to detect
	 * a new whole star.
	 */
	private float stars=0f;
	/**
	 * 在线程池中执行计算
	 */
	public static void execute(SensorDataVo vo){
		// The calculation runs on a pool thread, off the caller's thread.
		ThreadPool.getDefaultThreadPool().execute(new SportCalculator(vo));
	}

	private SportCalculator(SensorDataVo vo) {
		// The buffer must hold at least 120 samples, because run reads indexes 0 to 119.
		this.vo = vo;
	}
	
	@Override
	public void run() {
		// Installs the app's exception handler on this pool thread before any work.
		AppExceptHandler.bindExceptionHandler();
		// 创建默认VO
		sVo=new SportResultVo();
		/**
		 * 运动量处理
		*/
		byte[] secValue = new byte[120];
		// Caps values above 127 so the cast to byte cannot wrap, e.g. 200 is stored as 127 instead
		// of -56.
		for(int i=0;i<120;i++){
			int val=vo.buffer.get(i);
			if(val>127){
				val=127;
			}
			secValue[i]=(byte)val;
		}
		vo.energy = SensorDataVo.getEnergy(secValue);
		//计算器逻辑 // 运动时
		if(vo.energy!=0){
			// Computed once per process from the body weight and cached in Constants; zero marks a
			// threshold that is not yet computed.
			if(Constants.met3Energy==0f){
				Constants.met3Energy= YHKY_Util.get3MetEnergy();
			}
			if(Constants.met1Energy==0f){
				Constants.met1Energy= YHKY_Util.get1MetEnergy();
			}
			//当前Vo数据自上午00:00:00的总秒数
			vo.sTime=(int)AppUtil.getSecondForDay(vo.createMil);
			//通知最新位置
			noticeStartLocation();
			// cDate must be set before saveData and before createSportSection, which copies it
			// into the section date.
			vo.cDate=Integer.parseInt(vo.getDate());
			// A null result is handled in calculate as the first block with no existing section.
			SportSection section=SensorDAO.getInstance().saveData(vo);
			calculate(section);
		}		
	}
	/**
	 * 通知监听来获取新数据
	 */
	private void noticeStartLocation() {
		// Broadcasts the block's second of the day so listeners can record a location for it.
		Intent in = new Intent(BaseSensorService.action_location);
		in.putExtra("sTime", vo.sTime);
		AppUtil.ctx.sendBroadcast(in);
		Log.i("发广播", "完成两分钟运动定位一次");
	}

	/**
	 * 准备计算<br>
	 * <br>
	 *
	 */
	private void calculate(SportSection section) {
		// 判断 运动到一个新运动段
		if (section == null) {
			// First period with no section: the stored daily result seeds the day totals, and its
			// energy is added to the first period's so they keep growing. Its stars seed the day's
			// valid energy, from which the stars are counted on.
			section = createSportSection(null);
			SportResultVo vo=SensorDAO.getInstance().getSportResultVo(section.sportDate);
			if(vo!=null){
				section.sportEnergy_total +=vo.energy;
				section.stars_total =vo.stars;
				section.validSportEnergy_total=Math.round(vo.stars*(float)SensorDataVo.weight);
				section.steps_total= (int) vo.totalStepCount;
				section.validSportDuration_max=vo.maxEffectTime;
			}
			SensorDAO.getInstance().insertSection(section);
		} else {
			//距上次运动时间大于150秒的认定属于新段的建立
			if (vo.sTime - section.lastSecond > 150) {
				// 新运动段
				section = createSportSection(section);
				// The new section already counts this block and carries the day totals, so it is
				// inserted rather than updated.
				SensorDAO.getInstance().insertSection(section);
			} else {
				// 当前vo运动量是否运动量
				if (vo.energy>=Constants.met3Energy) {
					//当前vo是否有效运动量
						// 增加当前有效运动量
						section.validSportEnergy+=vo.energy;
						// 增加有效运动时间
						section.validSportDuration++;
						// 首次有效运动时记录有效开始时间
						if(section.validSportDuration==1){
							section.validSportStartSecond=vo.sTime;
						}
						// Keeps the day's longest run of consecutive valid blocks, which
						// createSportSection copies into later sections.
						if (section.validSportDuration > section.validSportDuration_max) {
							section.validSportDuration_max = section.validSportDuration;
						}
						// adds runs after the valid fields change, so this block's energy and
						// lastSecond are in place before stars are computed.
						adds(section);
					// 如果正好达到有效运动周期数，把有效运动加到总有效运动
					if(section.validSportDuration==EFFECT_SPORT_TAG){
						// On the fifth consecutive valid block, the valid energy of all five
						// blocks joins the day total at once, e.g. five blocks of 40 add 200.
						section.validSportEnergy_total += section.validSportEnergy;
						//把运动计数+1
						section.validCount++;
						// Order matters: updateStars sets stars and stars_total, which the star
						// message and the finish check then read.
						updateStars(section);
						saveStarShow(section);
						saveFinishShow(section);
					}else if(section.validSportDuration>EFFECT_SPORT_TAG){
						//累积総运動量
						section.validSportEnergy_total+=vo.energy;
						// Past the fifth block, each further valid block adds only its own energy
						// and stores another star message.
						updateStars(section);
						saveStarShow(section);
						saveFinishShow(section);
					}
					// Saved after saveFinishShow so that an isFinish flag set there is stored with
					// the section.
					SensorDAO.getInstance().updateSection(section);
				} else {
					// 当前vo不是有效运动量
					// 如果已达到有效运动，把本次运动保留，并新建当前section
					if (section.validSportDuration >= EFFECT_SPORT_TAG) {
						// The counted stretch stays in its stored section. This block opens a new
						// one with no valid blocks, because its energy is below the threshold.
						section=createSportSection(section);
						SensorDAO.getInstance().insertSection(section);
					}else{
						//不是
						section.cleanValidDtas();
						// Below five valid blocks, cleanValidDtas is called before adds, so the
						// block still counts toward the section's duration and energy.
						adds(section);
						SensorDAO.getInstance().updateSection(section);	
					}
				}
			}

		}
		// Runs for every block, including blocks that open a new section, before the day result is
		// published.
		saveOtherSportShow(section);
		updateUI(section);
	}
	/**
	 * 保存다른 운동말
	 */
	private void saveOtherSportShow(SportSection section) {
		//如果连续3个周期以上运动，同时不足有效运动<br>
		if(section.otherSportDuration>=3 && section.validSportDuration<EFFECT_SPORT_TAG){
			// Fires from the third block of a section while the valid run is under five, and
			// stores a message for each such block.
			SportShow show=new SportShow();
			show.stime=section.otherSportStartSecond;
			show.endTime=section.lastSecond;
			show.sportDate=section.sportDate;
			if(section.isExcess==0){
				//如果运动时间不足10分钟，就说不够形成一次星运动<br>
				if(section.otherSportDuration<5){
					// Type 2 covers three or four blocks, shown as six or eight minutes.
					show.type=2;
					// getRandom(length-1) returns 0 to 4, so the last message, used in the excess
					// case below, is not picked here.
					int in= YHKY_Util.getRandom(otherShowStr.length-1);
					// The message at index 3 has no %d placeholder, so it is used unformatted.
					if(in==3){
						show.text=otherShowStr[in];
					}else{
						show.text=String.format(otherShowStr[in], section.otherSportDuration*2);
					}
				}else{
					// Type 9 covers five or more blocks while the current valid run is still under
					// five.
					show.type=9;
					// Loads the weight for the section date when the static weight is still zero.
					if(SensorDataVo.weight==0){
						SensorDataVo.weight=SensorDataVo.getWeight(section.sportDate);
					}
					// Energy per unit of weight per minute, times 60, rounded to one decimal. For
					// example, energy 20, weight 60 and 5 blocks give 20/60/10*60 = 2.0, which is
					// below 3, so the walking text is chosen.
					float avg=YHKY_Util.getFloat_1((float)section.sportEnergy/SensorDataVo.weight/(section.otherSportDuration*2f)*60d);
					if(avg<3f){
						show.text=String.format(otherShowStrMore10andLoss3, section.otherSportDuration*2);
					}else{
						show.text=String.format(otherShowStrMore10and3, section.otherSportDuration*2);
					}
				}
			}else{
				// Once the day is in excess, the last message is used, filled with the minutes.
				show.text=String.format(otherShowStr[otherShowStr.length-1], section.otherSportDuration*2);
			}
			//写入数据库
			SensorDAO.getInstance().saveSportShow(show);
		}
	}
	/**
	 * 保存 YHKY 말
	 */
	private void saveStarShow(SportSection section) {
		// Called on every valid block from the fifth onward, so each such block stores one
		// message.
		SportShow show=new SportShow();
		// Records the section start, the valid stretch start and the latest block as the end.
		show.stime=section.otherSportStartSecond;
		show.validStartTime=section.validSportStartSecond;
		show.endTime=section.lastSecond;
		show.sportDate=section.sportDate;
		show.type=1;
		// Shows the valid stretch in minutes (blocks times two) and this section's stars, e.g. 6
		// blocks and 1.2 stars read as 12 minutes and 1.2 stars.
		if(section.isExcess==0){
			show.text=String.format(starShowStrs[ YHKY_Util.getRandom(starShowStrs.length-1)]
					, section.validSportDuration*2,section.stars);
		}else{
			// Excess replaces the star message with type 5 and a random warning picked from all
			// three.
			show.text=excessStrs[YHKY_Util.getRandom(excessStrs.length)];
			show.type=5;
		}
		//写入数据库
		SensorDAO.getInstance().saveSportShow(show);
	}
	/** 结束展示 */
	private void saveFinishShow(SportSection section) {
		//判定是否有完成的据点
		if (section.isFinish!=0 ||section.stars_total < 3f|| section.validSportDuration_max < 10) {
			// Returns unless the target is newly met: at least 3 stars for the day and a longest
			// valid run of at least 10 blocks. isFinish is copied into each new section, which
			// limits this to one message.
			return ;
		}
		section.isFinish=1;
		SportShow finish=new SportShow();
		// Dated with the device's current date, not the section date.
		finish.sportDate=AppUtil.formatDate2(new Date());
		int rt=YHKY_Util.getRandom(finishSowh.length);
		finish.text=finishSowh[rt];
		finish.type=SHOW_TYPE_FINISH;
		SensorDAO.getInstance().saveSportShow(finish);
	}
	/**
	 * Recomputes the day's stars from the day's valid energy and this section's stars from its own
	 * valid energy, then writes the day values into the shared result object.
	 */
	private void updateStars(SportSection section) {
		// 更新现在星数
		//刷新当前星数
		section.stars_total=getStarFloat(section.validSportEnergy_total);
		//判断是否运动过量
		if(section.stars_total>=YHKY_Util.getExcess()){
			// Once set, excess stays set, because createSportSection copies it forward. The limit
			// depends on age, e.g. 16 stars under 35.
			section.isExcess=1;
		}
		section.stars=getStarFloat(section.validSportEnergy);
		// Previous day star count, read before it is overwritten below.
		stars=SportResultDAO.getVo().stars;
		//如果当前跟上一次的整数星相比有大小，就发送广播
		if(YHKY_Util.getRoundDown(section.stars_total)>YHKY_Util.getRoundDown(stars)){
			// The hint is sent only when the whole-star part grows, e.g. from 2.9 to 3.1 (2 to 3),
			// but not from 3.1 to 3.6.
			AppUtil.writeLog("完成了"+section.stars_total+"颗星");
			sendBroadcast();
		}
		SportResultDAO.getVo().stars=section.stars_total;
		//最长有效运动时间
		SportResultDAO.getVo().maxEffectTime=section.validSportDuration_max;
	}
	/**
	 * 
	 * @return 返回新段
	 */
	private SportSection createSportSection(SportSection oldSection) {
		// Only the day-wide totals and flags are copied from the old section; per-section sums and
		// lists are not.
		SportSection section = new SportSection();
		section.sportDate = String.valueOf(vo.cDate);
		if (oldSection != null) {
			//从旧段复制基本数据<br>
			section.validSportDuration_max=oldSection.validSportDuration_max;
			section.validSportEnergy_total=oldSection.validSportEnergy_total;
			section.sportEnergy_total=oldSection.sportEnergy_total;
			section.stars_total=oldSection.stars_total;
			section.isExcess=oldSection.isExcess;
			section.isFinish=oldSection.isFinish;
			section.validCount=oldSection.validCount;
		}
		//判断有效运动
		if (vo.energy>= Constants.met3Energy) {
			// A block at or above the threshold starts the new section's valid run at length 1.
			section.validSportEnergy = vo.energy;
			section.validSportStartSecond=vo.sTime;
			section.validSportDuration = 1;
		}		
		section.otherSportStartSecond=vo.sTime;
		// adds then records this block in the new section.
		adds(section);
		return section;
	}
	/**
	 * 更新传入数据入运动段
	 */
	private void adds(SportSection section){
		// Steps are taken from the shared result object and overwrite the previous value instead
		// of being summed.
		section.steps_total=(int) SportResultDAO.getVo().totalStepCount;
		section.otherSportDuration=section.otherSportDuration+1;
		// Appends energies and HH:mm times as comma-terminated lists, e.g. "35,42," and
		// "08:02,08:04,".
		section.sportData=section.sportData+vo.energy+",";
		section.sportTime=section.sportTime+YHKY_Util.getTimeString(vo.sTime)+",";
		section.sportEnergy=section.sportEnergy+vo.energy;
		section.sportEnergy_total=section.sportEnergy_total+vo.energy;
		section.lastSecond=vo.sTime;
		section.weight=SensorDataVo.weight;
	}
	private float getStarRounding(int energy) {
		float floor=(float)Math.floor(energy*2/SensorDataVo.weight)/2f;
		float div=floor*2/2f;
		return div;
	}
	/**
	 * Stars are energy divided by weight, rounded half-up to one decimal, e.g. 1.24 gives 1.2. A
	 * zero weight returns 0 instead of dividing.
	 */
	private float getStarFloat(int energy) {
		float star =0;
		if(SensorDataVo.weight==0){
			return 0;
		}
		star=(float)(energy/SensorDataVo.weight);
		BigDecimal b = new BigDecimal(star);
		return  b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	/**
	 * Saves a fresh result with the day's energy, date, stars and longest run, then asks the graph
	 * to refresh.
	 */
	private void updateUI(SportSection section) {
		sVo=new SportResultVo();
		sVo.energy=section.sportEnergy_total;
		sVo.cdate=section.sportDate;
		sVo.stars=section.stars_total;
		sVo.maxEffectTime=section.validSportDuration_max;
		SportResultDAO.saveSportResultVo(sVo);
		ActionUtil.sendBroadcast(ActionUtil.ACTION_UPDATE_GRAPH);	
	}
	private void sendBroadcast() {
		Intent intent=ActionUtil.getActionIntent(ActionUtil.ACTION_SPORT_HINT);
		AppUtil.ctx.sendBroadcast(intent);
		// Pauses the pool thread for 50 ms after the hint broadcast.
		AppUtil.sleep(50l);
	}
}
