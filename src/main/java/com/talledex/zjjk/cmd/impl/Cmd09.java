/*
 * Downloads server configuration parameters under DOWNLOAD_PARAMS. On success it stores them,
 * marks the daily isFetchServerParams tag and broadcasts ACTION_CMD0X09_PARAMS_CHANGED. The UI
 * step does nothing, and onAfterBkExec broadcasts ACTION_MAIN_ENABLED.
 */
package com.talledex.zjjk.cmd.impl;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.SettingDAO;

/**
 * 获取服务器配置参数
 */
public class Cmd09 extends DefaultCmdImpl {

    public static void execute() {
        ICmdCallback executor = new Cmd09();
        CmdTemplate.runCmd(CmdConst.DOWNLOAD_PARAMS, "下载服务器参数", executor, true);
    }

    @Override
    public void recvTextOnBkExec(CmdResult result) throws Exception {
        if (result.isOk) {
            // Stored before the tag and ACTION_CMD0X09_PARAMS_CHANGED, so listeners see the new parameters.
            SettingDAO.saveCmd09Params(result.jsonObj);
            AppConfig.setCompleteTag("isFetchServerParams", AppConfig.CompleteType.DAY);
            ActionUtil.sendBroadcast(ActionUtil.ACTION_CMD0X09_PARAMS_CHANGED);
        }
    }

    @Override
    public void onUIExec(CmdResult result) {
        // 这里什么都不用做
    }

    @Override
    public void onAfterBkExec(CmdResult result) throws Exception {
            // Sent without looking at result.isOk, unlike the broadcast in recvTextOnBkExec.
            ActionUtil.sendBroadcast(ActionUtil.ACTION_MAIN_ENABLED);

    }

}
