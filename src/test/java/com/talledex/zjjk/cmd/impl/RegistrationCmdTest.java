/*
 * Tests registration and the profile commands against a freshly reset in-process server, which
 * setUp provides through TestEnv.withServer. One test covers an unknown imei's refusal, then
 * registration, profile fetch and update, and a repeat registration. The other fetches step
 * parameters without registering, then binds an ID number to one user and sees it refused for a
 * second user.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Message;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.UserVo;

import cmdserver.CmdServer;

/** Registration and profile: 0x01, 0x09, 0x13 (also policy binding), 0x14 against the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCmdTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.withServer();
	}

	@Test
	public void registerFetchAndUpdateProfile() {
		SettingDAO.saveParam("imei", "imei-a");
		Phone.Inbox in = new Phone.Inbox();
		// an imei the server does not know is refused
		Cmd13.execute(in);
		Message refused = in.next();
		assertEquals(0, refused.what);
		assertEquals("用户未注册", refused.getData().getString("message"));

		UserVo registering = UserDAO.getUserVo();
		registering.password = "pw-secret";
		registering.code = "code-4321";
		Cmd01.execute(registering, in);
		assertEquals(1, in.next().what);
		// the request is logged without the password and the code
		assertEquals(1, ShadowLog.getLogsForTag("cmd01").size());
		assertTrue(ShadowLog.getLogsForTag("cmd01").stream().noneMatch(l -> l.msg.contains("pw-secret") || l.msg.contains("code-4321")));
		String today = AppUtil.formatDate2(new Date());
		assertEquals(today, SettingDAO.getSettingString("registdate", ""));
		// After success the registration date is today, registFailure holds 2 and the common
		// config's stars reads 6.
		assertEquals("2", SettingDAO.getSettingString("registFailure", ""));
		assertTrue(!SettingDAO.isNotRegisted());
		assertEquals(6f, AppConfig.getCommonInfoConfig().getFloat("stars", 0), 0);

		Cmd13.execute(in);
		assertEquals(1, in.next().what);
		String id = UserDAO.getUserVo().anchiveid;
		// The first user on a reset server gets 100001.
		assertEquals("100001", id);
		assertEquals("1", BaseDAO.getSettingString("shdAchvDays", ""));

		UserVo vo = UserDAO.getUserVo();
		vo.weight = "70.5";
		vo.age = "40";
		Cmd14.execute(in, vo);
		Message saved = in.next();
		assertEquals(1, saved.what);
		assertEquals("保存成功", saved.getData().getString("message"));
		// Changing the local weight before fetching again shows that 0x13 overwrites it with the
		// 70.5 that 0x14 saved on the server.
		SettingDAO.saveParam("weight", "65");
		Cmd13.execute(in);
		in.next();
		assertEquals("70.5", UserDAO.getUserVo().weight);
		assertEquals("40", UserDAO.getUserVo().age);

		// the same imei registering again (a reinstall) keeps its anchiveid
		Cmd01.execute(UserDAO.getUserVo(), in);
		in.next();
		// The server still lists one user, with the same id.
		assertTrue(CmdServer.operator("show").endsWith("1 位用户 [100001]"));
	}

	@Test
	public void stepParametersAndPolicyBinding() {
		// The operator sets s3 on the server. 0x09 brings it into the settings, and the day flag
		// marks the fetch as done.
		CmdServer.operator("set s3 15");
		Cmd09.execute();
		// 0x09 needs no registration
		TestEnv.waitFor(() -> AppConfig.isFinishForSometimes("isFetchServerParams", AppConfig.CompleteType.DAY));
		assertEquals(15, SettingDAO.getInt("s3", 0));

		Phone.register("imei-a");
		Phone.Inbox in = new Phone.Inbox();
		// 0x13 with a name and an ID number binds them to the current user, and the name is then
		// saved locally.
		Cmd13.execute("张三", "110101199001011234", in);
		Message bound = in.next();
		assertEquals(1, bound.what);
		assertEquals("绑定成功", bound.getData().getString("message"));
		assertEquals("张三", SettingDAO.getSettingString("name", ""));

		// one ID number binds one user
		Phone.register("imei-b");
		Cmd13.execute("李四", "110101199001011234", in);
		Message refused = in.next();
		assertEquals(0, refused.what);
		assertEquals("该身份证号已绑定其他用户", refused.getData().getString("message"));
	}
}
