// Stand-in for the app's own command server (CmdConst.SERVER_IP, ports 8800 and 8801), which cannot be had: the
// state that clients and the operator build up, in memory, and each command's answer computed from it.
package cmdserver;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令服务器的状态与应答。“天”按客户端发来的日期 yyyyMMdd 计；没有日期的命令（排名、比赛）按本机的今天。
 * 星数与客户端 SportCalculator 同样地由2分钟周期的能量算出。
 */
class ServerState {
	/**
	 * Holds every user, day of periods, friendship, game and invite in memory, found by imei for
	 * client commands and by anchiveid for operator commands. handle answers file, settings and
	 * version requests without a user and sends the rest to methods that read and change this
	 * state; any exception becomes a flag 0 answer. Stars are recomputed by sum from the stored
	 * periods whenever asked, and achieved, ranking, summary and game progress build on it. handle
	 * and operator are synchronized, so one command runs at a time.
	 */
	static final String OPERATOR_HELP = "friend <id> <id> | media <文件> [pic|mp3|video] | apk <文件> <主版本> <次版本> [说明]"
			+ " | target <id> <半星数> [提示] | reply <id> <文字> | survey <id> <调查表JSON> | set <参数> <值>"
			+ " | today [yyyyMMdd] | show [id]";
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final List<String> COMMON = Arrays.asList("imei", "productid", "locale");
	/** 需要已注册用户的命令 */
	private static final List<Integer> USER_CMDS = Arrays.asList(0x05, 0x06, 0x11, 0x13, 0x14, 0x15, 0x16, 0x17, 0x20,
			0x21, 0x22, 0x30, 0x33, 0x34, 0x35, 0x36, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D);
	private static final String[] GAME_NAMES = { "", "2人组挑战赛", "5人组挑战赛", "10人组挑战赛" };
	private static final int[] GAME_SIZES = { 0, 2, 5, 10 };
	private static final int[] GAME_SCORES = { 0, 10, 20, 50 };
	private static final String[] SUMMARY_TITLES = { "昨日运动总结", "日运动总结", "周运动总结", "月运动总结", "季度运动总结" };
	/** 挑战赛每天需完成的星数 */
	private static final double GAME_DAY_STARS = 3.0;

	static class User {
		String id, imei, registdate, loginPwd;
		/** 注册、修改、获取基本信息时客户端发来的各项（含保单绑定的 name、pid） */
		JSONObject profile = new JSONObject();
		JSONObject wechat;
		/** 目标：{开始日期, 半星数, 提示}，按开始日期排列 */
		List<String[]> targets = new ArrayList<String[]>();
		Map<String, Day> days = new TreeMap<String, Day>();
		Set<String> friends = new TreeSet<String>();
		/** 反馈、错误日志、动作码、体征数据、调查表答案 */
		JSONArray log = new JSONArray();
		List<JSONObject> surveys = new ArrayList<JSONObject>(), replies = new ArrayList<JSONObject>();
		int score;
	}

	/** 一天上传的2分钟周期（当天秒数 → 能量），当天体重和步数 */
	static class Day {
		TreeMap<Integer, Integer> periods = new TreeMap<Integer, Integer>();
		double weight;
		long steps;
	}

	/** 一天的结果：总能量、有效能量、最长连续有效周期数、星数（整星，一位小数） */
	static class Sum {
		int energy, valid, maxRun;
		long steps;
		double stars;
	}

	static class Game {
		int id, type, status = 1;
		String creator, start;
		List<String> members = new ArrayList<String>();
	}

	static class Invite {
		int game;
		String from, to, state = "pending";
	}

	private final Map<String, User> byImei = new HashMap<String, User>(), byId = new TreeMap<String, User>();
	private final Map<Integer, Game> games = new TreeMap<Integer, Game>();
	private final List<Invite> invites = new ArrayList<Invite>();
	/** 锤子：{比赛id, 日期, 发起者, 被提醒者} */
	private final List<String[]> hits = new ArrayList<String[]>();
	/** 运营放置的媒体文件，键为 firstpath/class/filename */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject mediafile;
	/** 0x09 计步参数，键为 SettingVo 的字段名 */
	private final JSONObject params = obj("s2", 0, "s3", 30, "s4", 2, "s5", 5, "s6", 40, "s7", 9.8, "s8", 0, "s12", 3,
			"s19", "0", "stepSensitivity", 2);
	private int mainversion = 1, subversion = 0;
	private String instruction = "";
	private byte[] apk;
	private int nextId = 100001, nextGame = 1;
	/** 运营设定的今天（测试比赛的进程时用） */
	private LocalDate fixedDay;
	private final Random random = new Random();

	synchronized Object handle(int type, String body) {
		try {
			// Text before the first '{' is skipped; a body with no '{' makes substring throw,
			// which the catch turns into 请求无效.
			JSONObject req = new JSONObject(body.substring(body.indexOf('{')));
			switch (type) {
			case 0x01:
				return register(req);
			case 0x04:
				return files.get(req.optString("firstpath") + "/" + req.optString("class") + "/" + req.optString("filename"));
			case 0x09:
				return new JSONObject(params.toString()).put("flag", 1).put("msg", "");
			case 0x23:
				return obj("flag", 1, "msg", "", "mainversion", mainversion, "subversion", subversion, "instruction", instruction);
			case 0x24:
				return apk;
			}
			// A type outside USER_CMDS is refused before the registration check, so an
			// unregistered client sending it gets 不支持的命令.
			User u = byImei.get(req.optString("imei"));
			if (!USER_CMDS.contains(type)) {
				return fail("不支持的命令");
			}
			if (u == null) {
				return fail("用户未注册");
			}
			switch (type) {
			case 0x05:
				return upload(u, req);
			case 0x06:
				return summary(u, req);
			case 0x11:
				return ranking(u, req.optInt("type"));
			case 0x13:
				return profile(u, req);
			case 0x14:
				copy(req, u.profile);
				return ok("保存成功");
			case 0x15:
				u.log.put(copy(req, obj("kind", "survey", "time", now())));
				return ok("提交成功").put("reporturl", "").put("healthplanurl", "");
			case 0x16:
				return u.surveys.isEmpty() ? fail("没有新的调查表") : new JSONObject(u.surveys.remove(0).toString()).put("flag", 1).put("msg", "");
			case 0x17:
				return dayTotals(sum(u, req.getString("sdate")));
			case 0x20:
			case 0x21:
			case 0x22:
				u.log.put(copy(req, obj("kind", type == 0x20 ? "bp" : type == 0x21 ? "sugar" : "weight", "time", now())));
				if (req.has("weight")) {
					u.profile.put("weight", req.getDouble("weight"));
				}
				return ok("上传成功");
			case 0x30:
				JSONArray actions = req.getJSONArray("actionList");
				for (int i = 0; i < actions.length(); i++) {
					u.log.put(copy(actions.getJSONObject(i), obj("kind", "action")));
				}
				return ok("已记录");
			case 0x33:
				return dailyTarget(u);
			case 0x34:
				return feedback(u, req);
			case 0x35:
				JSONArray replies = new JSONArray(u.replies);
				u.replies.clear();
				return ok("").put("feedback", replies);
			case 0x36:
				return friends(u, req);
			case 0x48:
				return createGame(u, req.getInt("gameType"));
			case 0x49:
				return invite(u, req.getJSONArray("friends"));
			case 0x4A:
				return match(u, req);
			case 0x4B:
				return bindWechat(u, req.getJSONObject("weixinUser"));
			case 0x4C:
				return cancelGame(u, req.getInt("gameId"));
			default: // 0x4D
				return achievedDays(u, req.getString("month"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return fail("请求无效");
		}
	}

	private JSONObject register(JSONObject req) throws JSONException {
		String imei = req.optString("imei");
		if (imei.isEmpty()) {
			return fail("缺少imei");
		}
		User u = byImei.get(imei);
		if (u == null) {
			// 新用户；同一imei再次注册（重装）时沿用原来的 anchiveid、注册日期和数据
			u = new User();
			// anchiveids count up from 100001 and are not reused; loginPwd is a random number from
			// 100000 to 999999.
			u.id = String.valueOf(nextId++);
			u.imei = imei;
			u.registdate = today();
			u.loginPwd = String.valueOf(100000 + random.nextInt(900000));
			// Each user starts with a target dated on registration, so target() always has
			// targets.get(0).
			u.targets.add(new String[] { u.registdate, "6", "" });
			byImei.put(imei, u);
			byId.put(u.id, u);
		}
		copy(req, u.profile).put("productid", req.optString("productid"));
		return account(u, "注册成功");
	}

	/** 0x01、0x13 共有的应答项 */
	private JSONObject account(User u, String msg) throws JSONException {
		return ok(msg).put("registdate", u.registdate).put("loginPwd", u.loginPwd).put("productid", u.profile.optString("productid", "21"))
				.put("sportadvice", obj("stars", Integer.parseInt(target(u, today())[1])));
	}

	private JSONObject profile(User u, JSONObject req) throws JSONException {
		String msg = "获取成功";
		if (req.has("pid")) {
			// 保单绑定：一个身份证号只能绑定一位用户
			for (User o : byId.values()) {
				if (o != u && req.getString("pid").equals(o.profile.optString("pid"))) {
					return fail("该身份证号已绑定其他用户");
				}
			}
			msg = "绑定成功";
		}
		copy(req, u.profile);
		JSONObject p = u.profile;
		JSONObject r = account(u, msg).put("anchiveid", u.id).put("height", p.optString("height")).put("weight", fmt(weight(u)))
				.put("sex", p.optString("sex", "1")).put("age", p.optString("age")).put("phone", p.optString("phone"))
				.put("name", p.optString("name"));
		// 注册以来的达标天数；以注册日起每7天为一周，达标5天以上的周记入 weekDetail
		int shouldDays = (int) ChronoUnit.DAYS.between(date(u.registdate), day()) + 1;
		int achieveDays = 0;
		Map<Integer, Integer> weeks = new TreeMap<Integer, Integer>();
		for (String d : u.days.keySet()) {
			if (d.compareTo(u.registdate) >= 0 && d.compareTo(today()) <= 0 && achieved(u, d)) {
				achieveDays++;
				int week = (int) ChronoUnit.DAYS.between(date(u.registdate), date(d)) / 7 + 1;
				weeks.put(week, weeks.containsKey(week) ? weeks.get(week) + 1 : 1);
			}
		}
		JSONArray weekDetail = new JSONArray();
		for (Map.Entry<Integer, Integer> w : weeks.entrySet()) {
			if (w.getValue() >= 5) {
				weekDetail.put(obj("weekid", w.getKey()));
			}
		}
		r.put("sportinfo", obj("achieveDays", achieveDays, "shdAchvDays", shouldDays, "daysRatio", 100 * achieveDays / shouldDays,
				"achieveWeeks", weekDetail.length(), "weeksRatio", 100 * weekDetail.length() / ((shouldDays + 6) / 7)));
		return r.put("weekDetail", weekDetail).put("account", obj("score", u.score));
	}

	/** 0x05：一段连续的2分钟周期，data 为逗号结尾的能量，第i个在 stime+120*i 秒；"0," 为没有数据时的占位 */
	private JSONObject upload(User u, JSONObject req) throws JSONException {
		String cdate = req.getString("cdate");
		Day d = day(u, cdate);
		String data = req.optString("data");
		if (!data.equals("0,")) {
			// Example: stime 3600 and data "12,0,15," store 12 at 3600 and 15 at 3840; zeros are
			// not stored and a later upload for the same second overwrites it.
			String[] energies = data.split(",");
			int stime = req.getInt("stime");
			for (int i = 0; i < energies.length; i++) {
				if (!energies[i].trim().isEmpty() && Integer.parseInt(energies[i].trim()) != 0) {
					d.periods.put(stime + 120 * i, Integer.parseInt(energies[i].trim()));
				}
			}
		}
		if (req.has("weight")) {
			d.weight = req.getDouble("weight");
		}
		// Steps keep the highest value sent that day, so a smaller tsteps never lowers them.
		d.steps = Math.max(d.steps, req.optLong("tsteps"));
		Sum s = sum(u, cdate);
		return ok("上传成功").put("cdate", cdate).put("energy", s.energy).put("stars", s.stars).put("longesttime", s.maxRun * 2)
				.put("defeatRatio", defeatRatio(u, u.friends, cdate)).put("defeatRatio_all", defeatRatio(u, byId.keySet(), cdate))
				.put("hassurvey", u.surveys.isEmpty() ? 0 : 1);
	}

	/** 星数低于自己的人所占的百分比（一位小数），不算自己 */
	private double defeatRatio(User u, Set<String> others, String date) {
		double mine = sum(u, date).stars;
		int n = 0, below = 0;
		for (String id : others) {
			if (!id.equals(u.id)) {
				n++;
				below += sum(byId.get(id), date).stars < mine ? 1 : 0;
			}
		}
		return n == 0 ? 0 : round1(100.0 * below / n);
	}

	/** 与 SportCalculator 相同：间隔超过150秒为新的一段，能量达到3代谢当量的周期连续5个起计入有效能量，1颗星 = 体重 的有效能量 */
	Sum sum(User u, String date) {
		Sum s = new Sum();
		Day d = u.days.get(date);
		if (d == null) {
			return s;
		}
		double w = d.weight > 0 ? d.weight : weight(u);
		// Example: 60 kg gives met3 6, 65 kg gives 6.5 rounded half up to 7.
		int met3 = new BigDecimal(w / 10d).setScale(0, RoundingMode.HALF_UP).intValue();
		int run = 0, runEnergy = 0;
		Integer prev = null;
		// Periods arrive in time order; a gap over 150 s starts a new run and an energy below met3
		// ends one. Valid energy is counted only once a run reaches 5 periods, then each further
		// period adds its own: with met3 6, five 7s add 35 at the fifth and a sixth 8 adds 8.
		for (Map.Entry<Integer, Integer> p : d.periods.entrySet()) {
			int t = p.getKey(), e = p.getValue();
			s.energy += e;
			if (prev == null || t - prev > 150) {
				run = e >= met3 ? 1 : 0;
				runEnergy = e >= met3 ? e : 0;
			} else if (e >= met3) {
				run++;
				runEnergy += e;
				s.maxRun = Math.max(s.maxRun, run);
				if (run == 5) {
					s.valid += runEnergy;
				} else if (run > 5) {
					s.valid += e;
				}
			} else {
				run = 0;
				runEnergy = 0;
			}
			prev = t;
		}
		s.steps = d.steps;
		// Example: 35 valid energy at 60 kg gives 0.583…, stored as 0.6.
		s.stars = new BigDecimal((float) (s.valid / w)).setScale(1, RoundingMode.HALF_UP).doubleValue();
		return s;
	}

	/** 0x17：星数为半星整数，最长运动时间为分钟 */
	private JSONObject dayTotals(Sum s) throws JSONException {
		// Half-stars are floored: 1.3 stars give 2, 1.5 give 3; the 1e-6 keeps a product just
		// below a whole number from losing a half-star.
		return ok("").put("energy", s.energy).put("stars", (int) Math.floor(s.stars * 2 + 1e-6)).put("steps", s.steps)
				.put("longesttime", s.maxRun * 2);
	}

	/** 0x06：stype 0/1 昨天（或 sdate 那天），2 上周（或从 sdate 起的一周），3 上月，4 上季度（或 sdate 所在的月、季度） */
	private JSONObject summary(User u, JSONObject req) throws JSONException {
		int stype = req.optInt("stype");
		boolean given = req.has("sdate");
		LocalDate base = given ? date(req.getString("sdate")) : day();
		LocalDate from;
		LocalDate to;
		if (stype == 2) {
			from = given ? base : base.with(DayOfWeek.MONDAY).minusWeeks(1);
			to = from.plusWeeks(1);
		} else if (stype == 3) {
			from = (given ? base : base.minusMonths(1)).withDayOfMonth(1);
			to = from.plusMonths(1);
		} else if (stype == 4) {
			LocalDate q = given ? base : base.minusMonths(3);
			// Quarter start: month 5 gives (5 - 1) / 3 * 3 + 1 = 4.
			from = q.withDayOfMonth(1).withMonth((q.getMonthValue() - 1) / 3 * 3 + 1);
			to = from.plusMonths(3);
		} else {
			from = given ? base : base.minusDays(1);
			to = from.plusDays(1);
		}
		int achv = 0, maxRun = 0;
		double stars = 0;
		for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
			Sum s = sum(u, d.format(DAY));
			stars += s.stars;
			maxRun = Math.max(maxRun, s.maxRun);
			achv += achieved(u, d.format(DAY)) ? 1 : 0;
		}
		String period = from.plusDays(1).equals(to) ? from.toString() : from + "至" + to.minusDays(1);
		String guide = String.format("%s：达标%d天，共完成%s颗星，最长持续运动%d分钟。", period, achv, fmt(round1(stars)), maxRun * 2);
		return ok("").put("guide", guide).put("achvDays", achv).put("type", stype).put("title", SUMMARY_TITLES[Math.min(Math.max(stype, 0), 4)]);
	}

	/** 0x11：自己与星友按今天的星数、步数、最长运动时间排名 */
	private JSONObject ranking(User u, int type) throws JSONException {
		if (type != 21 && type != 1) {
			return fail("不支持的排名类型");
		}
		final String today = today();
		final Map<String, Sum> sums = new HashMap<String, Sum>();
		List<String> ids = new ArrayList<String>(u.friends);
		ids.add(u.id);
		for (String id : ids) {
			sums.put(id, sum(byId.get(id), today));
		}
		// Order is more stars, then more steps, then longer maxRun, then anchiveid, so ties still
		// get fixed ranks; type 21 lists the others, leaving a gap at the caller's rank.
		ids.sort((a, b) -> {
			Sum x = sums.get(a), y = sums.get(b);
			int c = Double.compare(y.stars, x.stars);
			c = c != 0 ? c : Long.compare(y.steps, x.steps);
			c = c != 0 ? c : Integer.compare(y.maxRun, x.maxRun);
			return c != 0 ? c : a.compareTo(b);
		});
		if (type == 1) {
			Sum s = sums.get(u.id);
			return ok("").put("myranking_s", obj("steps", s.steps, "longesttime", s.maxRun * 2, "dailyRank", ids.indexOf(u.id) + 1,
					"dailyStar", fmt(s.stars), "nickname", nickname(u)));
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			Sum s = sums.get(ids.get(i));
			if (!ids.get(i).equals(u.id)) {
				list.put(obj("rank", i + 1, "star", fmt(s.stars), "anchiveid", ids.get(i), "steps", s.steps, "longesttime", s.maxRun * 2));
			}
		}
		return ok("").put("dRanking_f", list);
	}

	/** 0x33：今天有效的目标（半星），运营放置了媒体文件时附上 */
	private JSONObject dailyTarget(User u) throws JSONException {
		String[] t = target(u, today());
		int half = Integer.parseInt(t[1]);
		int age = u.profile.optInt("age", 25);
		// A missing age counts as 25, giving 16.
		int excess = age < 35 ? 16 : age < 50 ? 14 : age < 65 ? 12 : 10;
		// 1颗星 = 体重 的有效能量；以3代谢当量运动，每颗星约需20分钟
		JSONObject r = ok("").put("sportadvice", obj("stars", half, "begindate", t[0], "msg", t[2], "energy",
				(int) Math.round(half / 2.0 * weight(u)), "sporttime", half * 10, "excess", excess));
		return mediafile == null ? r : r.put("mediafile", mediafile);
	}

	private JSONObject feedback(User u, JSONObject req) throws JSONException {
		if (req.has("userAdvice")) {
			u.log.put(obj("kind", "advice", "text", req.getJSONObject("userAdvice").optString("advice"), "time", now()));
		}
		if (req.has("feedback")) {
			u.log.put(obj("kind", "feedback", "feedback", req.get("feedback"), "time", now()));
		}
		if (!req.optString("error").isEmpty()) {
			u.log.put(obj("kind", "error", "text", req.getString("error"), "time", now()));
		}
		return ok("感谢您的反馈");
	}

	private JSONObject friends(User u, JSONObject req) throws JSONException {
		String action = req.optString("action");
		if (action.equals("getfriends")) {
			JSONArray list = new JSONArray();
			for (String id : u.friends) {
				User f = byId.get(id);
				list.put(obj("anchiveid", f.id, "phone", f.profile.optString("phone"), "sex", sex(f), "name", nickname(f), "headimgurl", head(f)));
			}
			return ok("").put("data", obj("friends", list));
		}
		if (action.equals("del")) {
			String other = req.getJSONObject("params").getString("anchiveid");
			if (!u.friends.remove(other)) {
				return fail("对方不是您的星友");
			}
			byId.get(other).friends.remove(u.id);
			for (Invite i : invites) {
				boolean between = i.from.equals(u.id) && i.to.equals(other) || i.from.equals(other) && i.to.equals(u.id);
				if (between && i.state.equals("pending")) {
					i.state = "void";
				}
			}
			return ok("已删除星友");
		}
		return fail("不支持的好友操作");
	}

	private JSONObject createGame(User u, int type) throws JSONException {
		if (type < 1 || type > 3) {
			return fail("挑战赛类型无效");
		}
		Game current = current(u);
		// Status 1 forming, 2 full and waiting, 3 running, 4 won, 5 lost, 6 cancelled; only 4 to 6
		// let a user create or join another game.
		if (current != null && current.status <= 3) {
			return fail("您已在挑战赛中");
		}
		Game g = new Game();
		g.id = nextGame++;
		g.type = type;
		g.creator = u.id;
		g.members.add(u.id);
		games.put(g.id, g);
		return ok("创建成功").put("gameId", g.id);
	}

	/** 0x49：邀请星友加入自己组队中的挑战赛 */
	private JSONObject invite(User u, JSONArray ids) throws JSONException {
		Game g = current(u);
		if (g == null || g.status != 1) {
			return fail("没有组队中的挑战赛");
		}
		for (int i = 0; i < ids.length(); i++) {
			if (!u.friends.contains(ids.getString(i))) {
				return fail("只能邀请星友");
			}
		}
		for (int i = 0; i < ids.length(); i++) {
			// Members and friends already holding a pending invite to this game are skipped, so
			// repeating an invite adds no duplicate.
			if (!g.members.contains(ids.getString(i)) && pending(g.id, ids.getString(i)) == null) {
				Invite inv = new Invite();
				inv.game = g.id;
				inv.from = u.id;
				inv.to = ids.getString(i);
				invites.add(inv);
			}
		}
		return ok("邀请已发送");
	}

	/** 0x4A：比赛状态；带 hits 为锤子提醒，带 iamin 为答复邀请 */
	private JSONObject match(User u, JSONObject req) throws JSONException {
		Game g = current(u);
		String today = today();
		if (req.has("hits")) {
			if (g == null || g.status != 3) {
				return fail("挑战赛不在进行中");
			}
			for (String[] h : hits) {
				if (h[1].equals(today) && h[2].equals(u.id)) {
					return fail("每天只能使用一次!");
				}
			}
			JSONArray to = req.getJSONArray("hits");
			for (int i = 0; i < to.length(); i++) {
				if (!g.members.contains(to.getString(i)) || to.getString(i).equals(u.id)) {
					return fail("只能提醒本组组员");
				}
			}
			for (int i = 0; i < to.length(); i++) {
				hits.add(new String[] { String.valueOf(g.id), today, u.id, to.getString(i) });
			}
			return matchState(u, g, "提醒已发送");
		}
		if (req.has("iamin")) {
			JSONObject answer = req.getJSONObject("iamin");
			Game invited = games.get(answer.getInt("gameid"));
			Invite inv = pending(answer.getInt("gameid"), u.id);
			if (invited == null || inv == null) {
				return fail("邀请不存在");
			}
			if (answer.getInt("in") != 1) {
				inv.state = "declined";
				return matchState(u, g, "已拒绝邀请");
			}
			if (invited.status == 6) {
				// 客户端自己提示“好友已经取消挑战赛!”
				inv.state = "void";
				return matchState(u, invited, "");
			}
			if (invited.status != 1) {
				return fail("人数已满");
			}
			if (g != null && g.status <= 3) {
				return fail("您已在挑战赛中");
			}
			invited.members.add(u.id);
			inv.state = "accepted";
			if (invited.members.size() == GAME_SIZES[invited.type]) {
				// 人已到齐，明天正式开始
				invited.status = 2;
				invited.start = day().plusDays(1).format(DAY);
			}
			return matchState(u, invited, "已加入挑战赛");
		}
		return matchState(u, g, "");
	}

	private JSONObject matchState(User u, Game g, String msg) throws JSONException {
		String today = today();
		JSONObject r = ok(msg).put("gameId", g == null ? 0 : g.id).put("bindweixin", u.wechat == null ? 0 : 1);
		JSONArray invitation = new JSONArray();
		for (Invite i : invites) {
			if (i.to.equals(u.id) && i.state.equals("pending") && games.get(i.game).status == 1) {
				invitation.put(obj("anchiveid", i.from, "gameid", i.game, "gameName", GAME_NAMES[games.get(i.game).type]));
			}
		}
		r.put("invitation", invitation);
		if (g == null) {
			return r.put("hit", 0);
		}
		advance(g);
		JSONArray members = new JSONArray();
		for (String id : g.members) {
			User m = byId.get(id);
			members.put(obj("anchiveid", id, "stars", fmt(sum(m, today).stars), "hit", hitsToday(g, id), "sex", sex(m), "headimgurl",
					head(m), "nickname", nickname(m)));
		}
		return r.put("gameName", GAME_NAMES[g.type]).put("gameType", g.type).put("gameStatus", g.status)
				.put("creater", g.creator.equals(u.id) ? 1 : 0).put("members", members).put("hit", hitsToday(g, u.id));
	}

	private int hitsToday(Game g, String to) {
		int n = 0;
		for (String[] h : hits) {
			n += h[0].equals(String.valueOf(g.id)) && h[1].equals(today()) && h[3].equals(to) ? 1 : 0;
		}
		return n;
	}

	/** 比赛按今天推进：2 到开始日变为 3；三天比完时每人每天都有3颗星为 4（胜，每人得积分），否则为 5 */
	private void advance(Game g) {
		String today = today();
		if (g.status == 2 && today.compareTo(g.start) >= 0) {
			g.status = 3;
		}
		// Score is added only in the call that moves status off 3, so each member gets it once.
		if (g.status == 3 && today.compareTo(date(g.start).plusDays(3).format(DAY)) >= 0) {
			boolean won = true;
			for (String id : g.members) {
				for (int i = 0; i < 3; i++) {
					won &= sum(byId.get(id), date(g.start).plusDays(i).format(DAY)).stars >= GAME_DAY_STARS;
				}
			}
			g.status = won ? 4 : 5;
			for (String id : g.members) {
				byId.get(id).score += won ? GAME_SCORES[g.type] : 0;
			}
		}
	}

	/** 用户最近参加的比赛（结束或取消后仍返回，直到参加新的） */
	private Game current(User u) {
		Game current = null;
		// games iterates by ascending id, so the game kept is the one with the highest id the user
		// belongs to.
		for (Game g : games.values()) {
			if (g.members.contains(u.id)) {
				current = g;
			}
		}
		if (current != null) {
			advance(current);
		}
		return current;
	}

	private Invite pending(int game, String to) {
		for (Invite i : invites) {
			if (i.game == game && i.to.equals(to) && i.state.equals("pending")) {
				return i;
			}
		}
		return null;
	}

	private JSONObject cancelGame(User u, int gameId) throws JSONException {
		Game g = games.get(gameId);
		if (g == null || !g.members.contains(u.id)) {
			return fail("挑战赛不存在");
		}
		advance(g);
		if (!g.creator.equals(u.id)) {
			return fail("只有创建者可以取消挑战赛");
		}
		if (g.status != 1) {
			return fail(g.status == 6 ? "挑战赛已取消" : "人员已满,比赛即将开始!");
		}
		g.status = 6;
		return ok("已取消挑战赛");
	}

	/** 0x4B：绑定微信用户（按 unionid，没有时按 openid）；已绑定在别的用户上时改绑到本用户 */
	private JSONObject bindWechat(User u, JSONObject wx) throws JSONException {
		String key = wechatKey(wx);
		if (key.isEmpty()) {
			return fail("微信用户信息无效");
		}
		for (User o : byId.values()) {
			if (o.wechat != null && key.equals(wechatKey(o.wechat))) {
				o.wechat = null;
			}
		}
		u.wechat = wx;
		return ok("绑定成功");
	}

	private static String wechatKey(JSONObject wx) {
		return wx.optString("unionid").isEmpty() ? wx.optString("openid") : wx.optString("unionid");
	}

	/** 0x4D：该月达标的日期 */
	private JSONObject achievedDays(User u, String month) throws JSONException {
		JSONArray days = new JSONArray();
		for (String d : u.days.keySet()) {
			if (d.startsWith(month) && achieved(u, d)) {
				days.put(d);
			}
		}
		return ok("").put("achvDays", days);
	}

	/** 达标：当天的星数达到当天有效的目标 */
	private boolean achieved(User u, String date) {
		return sum(u, date).stars >= Integer.parseInt(target(u, date)[1]) / 2.0;
	}

	/** date 那天有效的目标：开始日期不晚于它的最后一个，都晚于它时为第一个 */
	private String[] target(User u, String date) {
		String[] t = u.targets.get(0);
		for (String[] x : u.targets) {
			if (x[0].compareTo(date) <= 0) {
				t = x;
			}
		}
		return t;
	}

	synchronized String operator(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "friend": {
				User a = user(w[1]), b = user(w[2]);
				if (a == b) {
					return "不能与自己结为星友";
				}
				a.friends.add(b.id);
				b.friends.add(a.id);
				return "ok " + a.id + " 与 " + b.id + " 已结为星友";
			}
			case "media": {
				File f = new File(w[1]);
				String type = w.length > 2 ? w[2] : "pic";
				files.put("media/" + type + "/" + f.getName(), Files.readAllBytes(f.toPath()));
				mediafile = obj("fileType", type, "filename", f.getName(), "action", "add", "firstpath", "media", "class", type);
				return "ok 媒体文件 " + f.getName() + " 将随0x33推送";
			}
			case "apk":
				apk = Files.readAllBytes(new File(w[1]).toPath());
				mainversion = Integer.parseInt(w[2]);
				subversion = Integer.parseInt(w[3]);
				instruction = rest(line, 4);
				return "ok 版本 " + mainversion + "." + subversion;
			case "target": {
				User u = user(w[1]);
				final String today = today();
				String msg = rest(line, 3).isEmpty() ? "您的运动目标调整为每天" + fmt(Integer.parseInt(w[2]) / 2.0) + "颗星" : rest(line, 3);
				// A target set twice on one day replaces the earlier one for that day.
				u.targets.removeIf(x -> x[0].equals(today));
				u.targets.add(new String[] { today, String.valueOf(Integer.parseInt(w[2])), msg });
				return "ok " + u.id + " 自 " + today + " 起目标为 " + w[2] + " 个半星";
			}
			case "reply":
				user(w[1]).replies.add(obj("content", rest(line, 2), "time", now()));
				return "ok 已回复 " + w[1];
			case "survey":
				user(w[1]).surveys.add(new JSONObject(rest(line, 2)));
				return "ok 已给 " + w[1] + " 布置调查表";
			case "set":
				// Whole numbers are stored as Integer, decimals like 9.8 as Double, anything else
				// as text.
				params.put(w[1], w[2].matches("-?\\d+") ? (Object) Integer.valueOf(w[2]) : w[2].matches("-?\\d*\\.\\d+") ? (Object) Double.valueOf(w[2]) : w[2]);
				return "ok " + params;
			case "today":
				fixedDay = w.length > 1 ? date(w[1]) : null;
				return "ok 今天为 " + today();
			case "show":
				return w.length > 1 ? "ok " + dump(user(w[1])) : "ok " + byImei.size() + " 位用户 " + byId.keySet();
			default:
				return "未知的运营命令：" + OPERATOR_HELP;
			}
		} catch (Exception e) {
			return "错误：" + e + "（" + OPERATOR_HELP + "）";
		}
	}

	private JSONObject dump(User u) throws JSONException {
		JSONObject days = new JSONObject();
		for (String d : u.days.keySet()) {
			Sum s = sum(u, d);
			days.put(d, obj("stars", s.stars, "longesttime", s.maxRun * 2, "energy", s.energy, "steps", s.steps, "achieved", achieved(u, d)));
		}
		Game g = current(u);
		return obj("anchiveid", u.id, "imei", u.imei, "registdate", u.registdate, "profile", u.profile, "wechat", u.wechat, "friends",
				new JSONArray(u.friends), "target", target(u, today())[1], "score", u.score, "days", days, "log", u.log, "gameId",
				g == null ? 0 : g.id, "gameStatus", g == null ? 0 : g.status);
	}

	private User user(String id) {
		if (!byId.containsKey(id)) {
			throw new IllegalArgumentException("没有用户 " + id);
		}
		return byId.get(id);
	}

	private static Day day(User u, String date) {
		// Only validates the yyyyMMdd form; a bad date throws before a Day is created.
		date(date);
		if (!u.days.containsKey(date)) {
			u.days.put(date, new Day());
		}
		return u.days.get(date);
	}

	/** 体重：最近一次上报的，没有时为60 */
	private static double weight(User u) {
		double w = u.profile.optDouble("weight", 60);
		return w > 0 ? w : 60;
	}

	private static String nickname(User u) {
		String name = u.wechat == null ? "" : u.wechat.optString("nickname");
		name = name.isEmpty() ? u.profile.optString("nickname") : name;
		return name.isEmpty() ? "星友" + u.id : name;
	}

	private static int sex(User u) {
		return (u.wechat == null ? u.profile.optInt("sex", 1) : u.wechat.optInt("sex", 1)) == 1 ? 1 : 2;
	}

	private static String head(User u) {
		return u.wechat == null ? "" : u.wechat.optString("headimgurl");
	}

	private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			if (!COMMON.contains(k)) {
				to.put(k, from.get(k));
			}
		}
		return to;
	}

	private static String rest(String line, int words) {
		// Example: rest("reply 100001 hi there", 2) gives "hi there", inner spaces kept.
		String[] parts = line.trim().split("\\s+", words + 1);
		return parts.length > words ? parts[words] : "";
	}

	private static LocalDate date(String yyyyMMdd) {
		return LocalDate.parse(yyyyMMdd, DAY);
	}

	/** 今天：运营设定的日期，没有设定时为本机日期 */
	private LocalDate day() {
		return fixedDay != null ? fixedDay : LocalDate.now();
	}

	private String today() {
		return day().format(DAY);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static double round1(double d) {
		return new BigDecimal(d).setScale(1, RoundingMode.HALF_UP).doubleValue();
	}

	/** 去掉整数的 ".0"：3.0 → "3"，2.5 → "2.5" */
	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	static JSONObject ok(String msg) {
		return obj("flag", 1, "msg", msg);
	}

	static JSONObject fail(String msg) {
		return obj("flag", 0, "msg", msg);
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
