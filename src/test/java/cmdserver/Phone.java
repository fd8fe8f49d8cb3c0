package cmdserver;

import java.util.Arrays;

import org.json.JSONObject;

/** 测试里另一部手机（或本机在服务器上的一面）：以自己的 imei 把命令直接交给进程内的命令服务器 */
public class Phone {
	public final String imei;
	public String anchiveid;

	public Phone(String imei) {
		this.imei = imei;
	}

	/** 以昵称注册（0x01），再取基本信息（0x13）得到 anchiveid */
	public Phone register(String nickname) {
		send(0x01, "nickname", nickname, "sex", 1, "weight", 60);
		anchiveid = send(0x13).optString("anchiveid");
		return this;
	}

	/** 发一条命令，键值成对给出，返回服务器的应答 */
	public JSONObject send(int type, Object... keysAndValues) {
		Object[] kv = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
		kv[kv.length - 2] = "imei";
		kv[kv.length - 1] = imei;
		return (JSONObject) CmdServer.state.handle(type, ServerState.obj(kv).toString());
	}
}
