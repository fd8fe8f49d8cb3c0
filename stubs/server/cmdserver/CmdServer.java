// Stand-in for the app's own command server (CmdConst.SERVER_IP, ports 8800 and 8801), which cannot be had: this
// file carries the commands over TCP on 127.0.0.1; ServerState keeps what clients sent and answers each command.
package cmdserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令服务器：每个连接一条命令。请求与应答都以24字节报文头开始（大端；第0字节为命令类型，4-7字节为报文头之后
 * 全部内容的长度，8-11字节为其中JSON的长度，其余为0），随后是UTF-8的JSON；0x04、0x24的应答是文件的原始字节。
 * 单独运行时从标准输入读取运营命令（见 ServerState.operator）。
 */
public class CmdServer {
	/**
	 * start binds both ports and runs one accept loop per port on a daemon cached pool; each
	 * accepted connection gets its own serve task, which reads one frame, hands the type byte and
	 * JSON to the current ServerState and writes one reply. Commands run one at a time because
	 * ServerState.handle is synchronized on that state object, which reset replaces.
	 */
	public static final String HOST = "127.0.0.1";
	static volatile ServerState state = new ServerState();
	private static ServerSocket[] sockets;
	private static ExecutorService pool;
	private static CountDownLatch stopped;

	/**
	 * 在 127.0.0.1 的8800、8801端口启动（本进程已启动时直接沿用）。端口已被别的服务器占用时返回 false，
	 * 调用方沿用那个服务器，但本进程的 reset/friend/operator 对它不起作用。
	 */
	public static synchronized boolean start() throws IOException {
		if (sockets != null) {
			return true;
		}
		ServerSocket s8800 = null;
		try {
			s8800 = new ServerSocket(8800, 50, InetAddress.getByName(HOST));
			sockets = new ServerSocket[] { s8800, new ServerSocket(8801, 50, InetAddress.getByName(HOST)) };
		} catch (BindException e) {
			if (s8800 != null) {
				s8800.close();
			}
			System.err.println("端口8800/8801已被占用，沿用已在运行的命令服务器");
			return false;
		}
		stopped = new CountDownLatch(1);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cmdserver");
			t.setDaemon(true);
			return t;
		});
		for (ServerSocket s : sockets) {
			pool.execute(() -> accept(s));
		}
		return true;
	}

	public static synchronized void stop() {
		if (sockets == null) {
			return;
		}
		for (ServerSocket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
				/* 已关闭 */
			}
		}
		pool.shutdownNow();
		sockets = null;
		stopped.countDown();
	}

	/** 清空全部状态（用户、运动数据、好友、比赛、运营放置的文件与配置） */
	public static void reset() {
		state = new ServerState();
	}

	/** 运营者让两位用户（anchiveid）结为星友 */
	public static void friend(String anchiveid1, String anchiveid2) {
		String r = operator("friend " + anchiveid1 + " " + anchiveid2);
		if (!r.startsWith("ok")) {
			throw new IllegalArgumentException(r);
		}
	}

	/** 持有它的时候服务器不处理命令（测试用它让应答晚到） */
	public static Object busy() {
		return state;
	}

	/** 执行一行运营命令，返回结果文字（成功时以 "ok" 开头） */
	public static String operator(String line) {
		return state.operator(line);
	}

	public static void main(String[] args) throws Exception {
		if (!start()) {
			return;
		}
		System.out.println("命令服务器已在 " + HOST + ":8800/8801 运行；运营命令：" + ServerState.OPERATOR_HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				System.out.println(operator(line));
			}
		}
		// 标准输入关闭后继续服务，直到进程结束
		stopped.await();
	}

	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				pool.execute(() -> serve(s));
			} catch (Exception e) {
				/* 服务器已停止 */
			}
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] header = new byte[24];
			in.readFully(header);
			byte[] json = new byte[ByteBuffer.wrap(header).getInt(8)];
			in.readFully(json);
			Object reply = state.handle(header[0] & 0xFF, new String(json, StandardCharsets.UTF_8));
			if (reply == null) {
				// 要下载的文件不存在：二进制应答无法报错，不作应答就关闭
				return;
			}
			boolean binary = reply instanceof byte[];
			byte[] body = binary ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			ByteBuffer h = ByteBuffer.allocate(24);
			h.put(0, header[0]).putInt(4, body.length).putInt(8, binary ? 0 : body.length);
			OutputStream out = s.getOutputStream();
			out.write(h.array());
			out.write(body);
			out.flush();
			s.shutdownOutput();
			// 等客户端读完后自己关闭连接，以免未读数据被重置
			while (in.read() != -1) {
			}
		} catch (Exception e) {
			/* 客户端断开或超时 */
		}
	}
}
