/*
 * Base for activity groups that host child activities: onCreate creates the action receiver and
 * binds the crash handler, dispatchAtBk hands broadcast actions to UIHandler through weak
 * references, and onDestroy unregisters the receiver. dispatchAction ignores every action unless a
 * subclass overrides it.
 */
package com.talledex.zjjk;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talledex.zjjk.utils.ActionReceiver;
import com.talledex.zjjk.utils.AppUtil;

import java.lang.ref.WeakReference;

public abstract class BaseGroupForm extends ActivityGroup implements ActionReceiver.Callback {
	private ActionReceiver actionReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionReceiver = new ActionReceiver(this, false);	
		AppExceptHandler.bindExceptionHandler();
	}

	// 根据当前Action所属的线程分发
	@Override
	public void dispatchAtBk(Context ctx, Intent intent, int actionId) {
		UIHandler.dispatchAction(new WeakReference<ActionReceiver.Callback>(this),
				new WeakReference<Context>(ctx), intent, actionId);
	}

	// 在UI线程中执行
	@Override
	public void dispatchAction(Context ctx, Intent intent, int actionId) {}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(actionReceiver);

		super.onDestroy();
	}

	/**
	 * 缺省的Button点击响应事件处理函数
	 * 标签为"TAB"加数字时切换到对应的Tab
	 * @param v
	 */
	public void doClick(View v) {
		Object o = v.getTag();
		if (o instanceof String) {
			String btnTag = o.toString();
			if (btnTag.startsWith("TAB")) {
				// Tag "TAB1" switches to tab 1; unlike BaseForm.doClick, the group is not finished
				// afterwards.
				int iTab = Integer.parseInt(btnTag.substring(3));
				AppUtil.sendMsgSwitchTab(iTab);
			}
		}
	}
}
