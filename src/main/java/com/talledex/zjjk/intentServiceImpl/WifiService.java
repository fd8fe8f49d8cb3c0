package com.talledex.zjjk.intentServiceImpl;

import com.talledex.zjjk.cmd.impl.Cmd05;
import com.talledex.zjjk.cmd.impl.Cmd30;
import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.intentService.ALongRunningBroadcastServcie;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.ActionCodeVo;
import com.talledex.zjjk.vo.FriendVo;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**使用wifi/3G传输需要的数据*/
public class WifiService extends ALongRunningBroadcastServcie {

	private static String tag = "WifiInteractiveService";

	public WifiService() {
		super(tag);
	}

	@Override
	protected void excute() {
		Cmd05.execute(null);//上传注册信息
		
		uploadActionCode();
		
		try {
			FriendVo friendVo = new FriendVo();
			friendVo.action = Cmd36.actionArr[5];
			
			// get() blocks for today's ranking before the weekly request; with no network there
			// is nothing to wait for. An interrupt or failure is printed and the wait still runs.
			Future<?> ranking = Cmd36.execute(null, friendVo);//获取今日排名
			if (ranking != null) {
				ranking.get();
			}
			Cmd4A.execute(null, null,null);//获取周排名		

		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Together with the 5 seconds in the base onHandleIntent, the room is held about 15
		// seconds.
		AppUtil.sleep(10000);//等待10秒钟
	}
	
	/**
	 * 上传动作数据
	 */
	private void uploadActionCode(){
		List<ActionCodeVo> actionCodeList;
		try {
			actionCodeList = ActionCodeDAO.getinstance().getActionCodeBySize();
			// Upload happens only when records exist. Any exception is printed so the ranking
			// requests still run.
			if(actionCodeList.size() > 0){
				Cmd30.execute(actionCodeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
