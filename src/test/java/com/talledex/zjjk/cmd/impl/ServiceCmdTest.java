/*
 * Drives the phone-side commands against the command server in one process. The operator's
 * CmdServer.operator calls stage data or read a user back as JSON, the Cmd classes run the phone
 * side, and each result is checked in the local DAOs and settings and, where the phone sends
 * something, in the operator's show output. Commands that answer through the UI post Messages into
 * the shared inbox, where what 1 marks success for most of them. Every test starts from a fresh
 * server and a newly registered phone.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Message;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SurveyDAO;
import com.talledex.zjjk.sunshine.db.TellUsDAO;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.ActionCodeVo;
import com.talledex.zjjk.vo.BloodPressureVo;
import com.talledex.zjjk.vo.BloodSugar;
import com.talledex.zjjk.vo.SurveyVo;
import com.talledex.zjjk.vo.WeightAndHbalc;

import cmdserver.CmdServer;

/** What the operator puts on the server and what users send it: 0x33 with 0x04, version 0x23, 0x34/0x35, 0x16/0x15, 0x20-0x22, 0x30. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCmdTest {
	/**
	 * Collects the Messages the commands post; next() is read right after each command, so each
	 * check pairs with that command's own reply.
	 */
	private final Phone.Inbox in = new Phone.Inbox();
	private String id;

	@Before
	public void setUp() throws Exception {
		TestEnv.withServer();
		// The returned id is this phone's user on the server, the key used in the operator's
		// target, show, reply and survey commands.
		id = Phone.register("imei-a");
	}

	@Test
	public void dailyTargetAndMediaFile() throws Exception {
		File pic = File.createTempFile("abc", ".png");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		CmdServer.operator("media " + pic + " pic");
		CmdServer.operator("target " + id + " 8 每天4颗星");
		Cmd33.execute(null);
		// The download lands in IMAGE_PATH under the temp file's own name.
		File got = new File(AppUtil.IMAGE_PATH, pic.getName());
		// The file's bytes are read only after the value stored under its name reaches the
		// expected one, so the check does not race the background download.
		TestEnv.waitFor(() -> "ab".equals(BaseDAO.getCommonString(pic.getName(), "")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(got.toPath()));
		// The target of 8 is stored under today's formatDate2 string parsed as a number.
		assertEquals(8, SensorDAO.getInstance().getTargetStar(Long.parseLong(AppUtil.formatDate2(new Date()))));
		assertEquals("每天4颗星", AppConfig.getCommonInfoConfig().getString("msg", ""));
	}

	@Test
	public void versionCheck() {
		SoftUpdate.checkVersion(in);
		Message latest = in.next();
		assertEquals(0, latest.what);
		assertEquals("您安装的是 V1.5，已是最新版!", latest.getData().getString("message"));
		// Any existing file serves as the package; the trailing text is the release note, whose
		// <br> is saved to instruction as a line break.
		CmdServer.operator("apk " + new File("pom.xml").getAbsolutePath() + " 2 1 修正<br>提速");
		SoftUpdate.checkVersion(in);
		// what 1 here, against 0 above, is the reply once the server offers a version newer than
		// the installed one.
		assertEquals(1, in.next().what);
		assertEquals("修正\n提速", SettingDAO.getSettingString("instruction", ""));
	}

	@Test
	public void feedbackAndStaffReply() {
		Cmd34.execute(in, 2, "很好用");
		Message thanks = in.next();
		// Feedback answers with what 11 rather than the usual 1.
		assertEquals(11, thanks.what);
		assertEquals("感谢您的反馈", thanks.getData().getString("message"));
		assertTrue(CmdServer.operator("show " + id).contains("\"text\":\"很好用\""));
		CmdServer.operator("reply " + id + " 谢谢支持");
		Cmd35.execute(in);
		TestEnv.waitFor(() -> TellUsDAO.getInstance().getAllMessage().stream().anyMatch(c -> "谢谢支持".equals(c.message)));
	}

	@Test
	public void surveyFetchedAfterUploadAndAnswered() {
		CmdServer.operator("survey " + id + " {\"surveycode\":7,\"title\":\"睡眠\",\"questions\":[{\"qid\":1,\"qtitle\":\"每晚睡几小时\","
				+ "\"choicetype\":\"1\",\"options\":[{\"otitle\":\"不足6小时\",\"value\":\"1\"},{\"otitle\":\"6小时以上\",\"value\":\"2\"}]}]}");
		// nothing to upload: today's placeholder, whose reply says a survey waits
		Phone.upload();
		// The survey arrives in the background after the upload's reply, so the test waits until a
		// survey id is stored.
		TestEnv.waitFor(() -> SurveyDAO.getLastSurveyId() != null);
		SurveyVo survey = SurveyDAO.loadAllOnce(7L);
		assertEquals("睡眠", survey.title);
		assertEquals(2, survey.questions.get(0).options.size());
		survey.questions.get(0).answer = "2";
		// Sending the answered survey marks it done in the setting named comp plus its code, here
		// comp7.
		Cmd15.execute(survey, in, null);
		assertEquals(1, in.next().what);
		assertEquals("1", SettingDAO.getSettingString("comp7", ""));
		assertTrue(CmdServer.operator("show " + id).contains("\"qanswer\":[\"2\"]"));
	}

	@Test
	public void healthReadingsAndActionCodes() throws Exception {
		BloodPressureVo bp = new BloodPressureVo();
		bp.sbp = 120;
		bp.dbp = 80;
		bp.mdate = "20240101";
		Cmd20.execute(bp, in);
		assertEquals(1, in.next().what);
		BloodSugar sugar = new BloodSugar();
		sugar.bValue = 5.6;
		sugar.mDate = "20240101";
		sugar.mTime = "07:30";
		Cmd21.execute(sugar, in);
		assertEquals(1, in.next().what);
		WeightAndHbalc hbalc = new WeightAndHbalc();
		// isWeight 2 makes this an hbalc reading rather than a weight, sent through the same Cmd21
		// as the blood sugar.
		hbalc.isWeight = 2;
		hbalc.hbalc = 6.1;
		hbalc.mdate = "20240101";
		Cmd21.execute(hbalc, in);
		assertEquals(1, in.next().what);
		Cmd22.execute(70.0, "20240101", in);
		assertEquals(1, in.next().what);
		String user = CmdServer.operator("show " + id);
		assertTrue(user.contains("\"sbp\":120") && user.contains("\"value\":5.6") && user.contains("\"hbalc\":6.1"));
		// A weight of 70.0 appears on the server as the JSON number 70.
		assertTrue(user.contains("\"weight\":70"));

		ActionCodeDAO.getinstance().saveActionCode("同步数据");
		List<ActionCodeVo> codes = ActionCodeDAO.getinstance().getActionCodeBySize();
		// get() blocks until the send completes, so the server holds the code before show is read.
		Cmd30.execute(codes).get();
		assertTrue(CmdServer.operator("show " + id).contains("\"action\":\"同步数据\""));
		// sent codes are deleted, not restored for another try
		ActionCodeDAO.getinstance().restoreActionCode(codes);
		assertEquals(0, ActionCodeDAO.getinstance().getActionCodeBySize().size());
	}
}
