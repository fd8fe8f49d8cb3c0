/*
 * Submits a user's survey answers and records which survey was completed. execute wraps the
 * survey, an optional handler and an optional body-check object in a callback and runs it through
 * CmdTemplate.runCmd under CMD_SEND_SURVEY_ANSWER. In the background, buildDataOnBkExec turns each
 * answered question into a qid plus an array of its answers. recvTextOnBkExec then stores returned
 * URLs or completion flags through UserDAO, keyed by the survey id. onUIExec passes the server's
 * flag and message to the handler. The three fields are set once in the constructor and only read
 * afterwards.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.SurveyQuestionVo;
import com.talledex.zjjk.vo.SurveyVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：发送调查表答案
 * 
 */
public class Cmd15 extends DefaultCmdImpl
{
    private SurveyVo  surveyVo;
    private Handler   handler;
    /**
     * May be null, in which case the request carries no bodycheck key.
     */
    private JSONObject checkBody=null;
    
    public Cmd15(SurveyVo surveyVo, Handler handler, JSONObject checkBody)
    {
    	this.checkBody=checkBody;
        this.surveyVo = surveyVo;
        this.handler = handler;
    }
    
    public static void execute(SurveyVo surveyVo, Handler handler, JSONObject checkBody)
    {
        ICmdCallback cb = new Cmd15(surveyVo, handler,checkBody);
        
        CmdTemplate.runCmd(CmdConst.CMD_SEND_SURVEY_ANSWER, "发送调查表答案", cb, true);
    }
    
    
    @Override
    public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception
    {
        JSONArray data = new JSONArray();
        
        // Questions whose answer is null are left out, so data can hold fewer entries than
        // surveyVo.questions.
        for (SurveyQuestionVo qvo : surveyVo.questions)
        {
            if (qvo.answer != null)
            {
                JSONObject q = new JSONObject();
                q.put("qid", qvo.id);
                
                // A multi-choice answer is held as one comma-joined string. For "A,,C" the split
                // gives "A", "" and "C", and only the entries that pass AppUtil.isNotEmpty are
                // added to qanswer.
                String[] answers = qvo.answer.split("\\,");
                
                JSONArray ja = new JSONArray();
                for (String a : answers)
                {
                    if (AppUtil.isNotEmpty(a))
                    {
                        ja.put(ja.length(), a);
                    }
                }
                
                q.put("qanswer", ja);
                
                data.put(data.length(), q);
            }
        }
        
        // The numeric survey id is sent as a string.
        json.put("surveycode", String.valueOf(surveyVo.id));
        json.put("data", data);
        
        if(checkBody!=null){
        	json.put("bodycheck", checkBody);
        }
    }
    
    
    @Override
    public void recvTextOnBkExec(CmdResult cmdResult) throws Exception
    {
        if (cmdResult.isOk)
        {
            JSONObject json = cmdResult.jsonObj;
            String reportUrl=JSONUtil.getString(json, "reporturl", "");
            String healthplanurl=JSONUtil.getString(json, "healthplanurl", "");
            // Survey 10 keeps reporturl as zhongyiurl, and survey 15 keeps both URLs. Any other id
            // only gets a flag, e.g. id 7 stores "1" under comp7. The second chain sets the
            // completion flags for 10 and 15 only.
            if(surveyVo.id==10){
            	UserDAO.saveParam("zhongyiurl",reportUrl);
            }else if(surveyVo.id==15){
            	UserDAO.saveParam("reporturl",reportUrl);
            	UserDAO.saveParam("healthplanurl", healthplanurl);
            }else{
            	UserDAO.saveParam("comp"+surveyVo.id,"1");
            }
            if(surveyVo.id==10){
            	UserDAO.saveParam("zhongyiComp", "1");
            }else if(surveyVo.id==15){
            	UserDAO.saveParam("reportComp", "1");
            	UserDAO.saveParam("healthplanComp", "1");
            }
        }
        
    }
    
    
    @Override
    public void onUIExec(CmdResult cmdResult)
    {
    	// Stays 0 when the response has no int flag, so the handler then receives what 0.
    	int flag=0;
		try {
			flag = cmdResult.jsonObj.getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        if (this.handler != null)
        {   
            Message m = handler.obtainMessage();
            m.what = flag;
            m.setData(AppUtil.getStringAsABundle(cmdResult.msg, "message"));
            handler.sendMessage(m);
        }
    }
}
