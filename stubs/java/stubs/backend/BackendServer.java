/*
 * Answers the app's JSON requests from in-memory maps of users, hospitals, departments, doctors,
 * orders, bids, published resources and files. seed() fills these maps once from pipe-separated
 * records, and counts their day and minute offsets from the moment this server starts. serve()
 * parses each request into a Req holding form or multipart fields and uploaded files. route() then
 * picks a handler by path while holding the server's lock, so no two handlers run at once. Order
 * and bid status is never stored but worked out from the clock on each call: an order takes bids
 * until its end time, and once it closes its lowest bid wins. A path that matches no endpoint
 * falls back to a stored file or a focus page, or else gets a 404 failure.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's HTTP server, which cannot be had here. It is written from the app's
 * callers (the presenters, the beans and the screens that read them) and uses the JDK alone. Its state lives in memory, seeded at start from
 * backend-seed.txt on the class path (stubs/data); every answer is computed from that state and from
 * what the app sent. Answers are JSON {"ret": "0", "msg": ..., "data": ...} with string values; any
 * other ret carries a msg. Run it alone with {@code java -cp target/classes stubs.backend.BackendServer [port]}
 * (port 8090 by default, the one the app's server_url names), or start it from a test with
 * {@link #start(int)}.
 */
public class BackendServer {

	static final class User {
		String uid, phone, name, money, avatar, diagnosis, registration, phyExam, token = "";
	}

	static final class Hospital {
		final String id, pinyin, name, pic;

		Hospital(String[] f) {
			id = f[1]; pinyin = f[2]; name = f[3]; pic = f[4];
		}
	}

	/** A department; parent "0" marks a parent department. */
	static final class Dept {
		final String id, hospital, parent, title;

		Dept(String[] f) {
			id = f[1]; hospital = f[2]; parent = f[3]; title = f[4];
		}
	}

	static final class Doctor {
		final String id, dept, name, job, avatar;

		Doctor(String[] f) {
			id = f[1]; dept = f[2]; name = f[3]; job = f[4]; avatar = f[5];
		}
	}

	/** A patient's demand order, open for bids until {@code end}. */
	static final class Order {
		String id, dept, doctor, noon, patient, card;
		LocalDate visit;
		long end;
	}

	/** A user's bid on an order; proof is the path of the proof sent ("" in the seed), null before. */
	static final class Grab {
		String id, uid, order, amount, proof;
	}

	/** A resource a user published. */
	static final class Res {
		String id, uid, dept, doctor, appointmentType, type, daytime, price, num, ctime;
		LocalDate day;
	}

	static final class Focus {
		final String id, title, pic, desc;

		Focus(String[] f) {
			id = f[1]; title = f[2]; pic = f[3]; desc = f[4];
		}
	}

	static final class FileItem {
		final String type;
		final byte[] bytes;

		FileItem(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** One request as the handlers see it. */
	static final class Req {
		String path, base;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Wire.Part> files = new HashMap<>();
	}

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final ZoneId ZONE = ZoneId.systemDefault();

	final Map<String, User> users = new LinkedHashMap<>(); // by phone
	final Map<String, String> codes = new HashMap<>(); // phone → code sent
	final Map<String, Hospital> hospitals = new LinkedHashMap<>();
	final Map<String, Dept> depts = new LinkedHashMap<>();
	final Map<String, Doctor> doctors = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Grab> grabs = new LinkedHashMap<>();
	final Map<String, Res> resources = new LinkedHashMap<>();
	final List<Focus> focus = new ArrayList<>();
	final List<Map<String, Object>> feedback = new ArrayList<>();
	final Map<String, FileItem> files = new HashMap<>(); // by path, "/pic/x.png"
	final Random random = new Random();
	final long startTime = System.currentTimeMillis();
	final LocalDate startDay = LocalDate.now(ZONE);
	int nextUid = 1, nextGrab = 1, nextRes = 1, nextFile = 1;

	private HttpServer server;
	private ExecutorService executor;

	BackendServer() throws IOException {
		seed();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port), seeded afresh. */
	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.executor);
		b.server.createContext("/", b::serve);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The code the SMS would carry to that phone (the stand-in prints it instead), or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("BackendServer (stand-in for the app's server) listening on http://127.0.0.1:" + b.port() + "/");
	}

	// ---------------------------------------------------------------- seed

	private void seed() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.txt");
		if (in == null)
			in = Files.newInputStream(Paths.get("stubs/data/backend-seed.txt"));
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
				case "user":
					User u = new User();
					u.uid = f[1]; u.phone = f[2]; u.name = f[3]; u.money = f[4]; u.avatar = f[5];
					u.diagnosis = f[6]; u.registration = f[7]; u.phyExam = f[8];
					users.put(u.phone, u);
					nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
					break;
				case "hospital":
					hospitals.put(f[1], new Hospital(f));
					break;
				case "dept":
					depts.put(f[1], new Dept(f));
					break;
				case "doctor":
					doctors.put(f[1], new Doctor(f));
					break;
				case "order":
					Order o = new Order();
					o.id = f[1]; o.dept = f[2]; o.doctor = f[3]; o.noon = f[5]; o.patient = f[6]; o.card = f[7];
					// Visit days are offsets from the start day, so after a restart the seeded
					// orders fall on new dates the same distance ahead.
					o.visit = startDay.plusDays(Long.parseLong(f[4]));
					// The minute offset counts from server start, so each restart reopens the
					// seeded bidding windows. For example, an offset of 30 closes that order 30
					// minutes after launch.
					o.end = startTime + Long.parseLong(f[8]) * 60000L;
					orders.put(o.id, o);
					break;
				case "grab":
					Grab g = new Grab();
					g.id = f[1]; g.uid = f[2]; g.order = f[3]; g.amount = f[4];
					// A seed flag of "1" stands for a proof already sent, but no file is stored
					// for it. state() only checks that proof is not null, so the empty path is
					// enough to report the bid as under review.
					g.proof = "1".equals(f[5]) ? "" : null;
					grabs.put(g.id, g);
					nextGrab = Math.max(nextGrab, Integer.parseInt(g.id) + 1);
					break;
				case "publish":
					Res r = new Res();
					r.id = f[1]; r.uid = f[2]; r.dept = f[3]; r.doctor = f[4]; r.appointmentType = f[5]; r.type = f[6];
					r.day = startDay.plusDays(Long.parseLong(f[7]));
					r.daytime = f[8]; r.price = f[9]; r.num = f[10];
					r.ctime = time(startTime);
					resources.put(r.id, r);
					nextRes = Math.max(nextRes, Integer.parseInt(r.id) + 1);
					break;
				case "focus":
					focus.add(new Focus(f));
					break;
				case "file":
					files.put(f[1], new FileItem(f[2], Base64.getDecoder().decode(f[3])));
					break;
				default:
					throw new IOException("backend-seed.txt: unknown record " + f[0]);
				}
			}
		}
	}

	// ---------------------------------------------------------------- http

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req q = new Req();
			String path = ex.getRequestURI().getRawPath();
			path = path.replaceAll("^/+|/+$", "");
			if (path.equals("index.php") || path.startsWith("index.php/"))
				path = path.substring(Math.min(path.length(), 10));
			q.path = path;
			String host = ex.getRequestHeaders().getFirst("Host");
			q.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			Wire.form(ex.getRequestURI().getRawQuery(), q.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
				Wire.multipart(body, ct, q.p, q.files);
			else if (body.length > 0)
				Wire.form(new String(body, StandardCharsets.UTF_8), q.p);
			Object answer;
			synchronized (this) {
				answer = route(q);
			}
			if (answer instanceof FileItem) {
				FileItem f = (FileItem) answer;
				send(ex, 200, f.type, f.bytes);
			} else if (answer == null) {
				send(ex, 404, "application/json; charset=utf-8", Wire.json(fail("接口不存在: " + path)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", Wire.json(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", Wire.json(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The answer for a request: a JSON map, a FileItem, or null for an unknown path. */
	Object route(Req q) {
		switch (q.path) {
		case "user/sendCode/login": return sendCode(q);
		case "user/wechatLogin/login": return login(q);
		case "newapp/index/updateToken": return token(q, true);
		case "newapp/index/unUpgradeToken": return token(q, false);
		case "newapp/index": return index(q);
		case "newapp/index/orderList": return orderList(q);
		case "newapp/index/add_grab_order": return addGrab(q);
		case "newapp/index/grabOrderList": return grabList(q);
		case "newapp/index/detail": return detail(q);
		case "newapp/index/apply": return apply(q);
		case "newapp/index/publishList": return publishList(q);
		case "newapp/index/publish": return publish(q);
		case "newapp/index/deletePublish": return deletePublish(q);
		case "hospital/index": return hospitalIndex();
		case "hospital/hospitalDepartment": return departments(q);
		case "doctor/hospital_doctor_list": return doctorList(q);
		case "user/userinfo": return userInfo(q);
		case "user/updateInfo": return updateInfo(q);
		case "user/feedBack": return feedBack(q);
		default:
			FileItem f = files.get("/" + q.path);
			if (f != null)
				return f;
			if (q.path.startsWith("web/focus/"))
				return focusPage(q);
			return null;
		}
	}

	/** A JSON object from key, value pairs, in that order. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String msg, Object data) {
		return map("ret", "0", "msg", msg, "data", data);
	}

	static Map<String, Object> fail(String msg) {
		return map("ret", "1", "msg", msg, "data", "");
	}

	static Map<String, Object> fail(String msg, int errcode) {
		Map<String, Object> m = fail(msg);
		m.put("errcode", String.valueOf(errcode));
		return m;
	}

	// ---------------------------------------------------------------- helpers

	static String arg(Req q, String k) {
		String v = q.p.get(k);
		return v == null ? "" : v.trim();
	}

	User user(Req q) {
		String uid = arg(q, "uid");
		for (User u : users.values())
			if (u.uid.equals(uid))
				return u;
		return null;
	}

	static String url(Req q, String path) {
		return path == null ? "" : path.startsWith("/") ? q.base + path : path;
	}

	static String time(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZONE).format(TIME);
	}

	static BigDecimal money(String s) {
		try {
			BigDecimal b = new BigDecimal(s.trim());
			return b.signum() > 0 ? b : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** page_index (from 1) and page_size (10 by default); no paging params = the first page. */
	static <T> List<T> page(List<T> all, Req q) {
		int index = 1, size = 10;
		try {
			index = Math.max(1, Integer.parseInt(arg(q, "page_index")));
		} catch (NumberFormatException e) {
			// first page
		}
		try {
			size = Math.max(1, Integer.parseInt(arg(q, "page_size")));
		} catch (NumberFormatException e) {
			// default size
		}
		long from = Math.min((long) (index - 1) * size, all.size());
		return new ArrayList<>(all.subList((int) from, (int) Math.min(from + size, all.size())));
	}

	boolean open(Order o, long now) {
		return now < o.end;
	}

	/** The lowest bid on a closed order (the earlier one on a tie), or null. */
	Grab winner(Order o) {
		Grab best = null;
		for (Grab g : grabs.values())
			if (g.order.equals(o.id) && (best == null || new BigDecimal(g.amount).compareTo(new BigDecimal(best.amount)) < 0))
				best = g;
		return best;
	}

	boolean visitPassed(Order o, long now) {
		return now >= o.visit.plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
	}

	/** {status, is_apply, pay_status} of a grab now, from its order's end time, the bids and the visit date. */
	String[] state(Grab g, long now) {
		Order o = orders.get(g.order);
		if (open(o, now))
			return new String[] { "0", "0", "0" };
		if (winner(o) != g)
			return new String[] { "3", "0", "0" };
		String apply = g.proof != null ? "2" : "1";
		return visitPassed(o, now) ? new String[] { "2", apply, "1" } : new String[] { "1", apply, "0" };
	}

	static final Map<String, String> STATUS_TEXT = Map.of("0", "竞价中", "1", "抢单成功", "2", "已完成", "3", "抢单失败");
	static final Map<String, String> APPLY_TEXT = Map.of("0", "", "1", "挂号未审核", "2", "审核中");
	static final Map<String, String> PAY_TEXT = Map.of("0", "", "1", "未结算", "2", "已结算");

	/** The fields an order shares wherever it is shown (OrderBean keys). */
	Map<String, Object> orderMap(Req q, Order o, long now) {
		Dept d = depts.get(o.dept);
		Hospital h = hospitals.get(d.hospital);
		Doctor doc = doctors.get(o.doctor);
		return map("id", o.id, "order_id", o.id, "hospital_id", h.id, "hospital_name", h.name,
				"hospital_pic", url(q, h.pic), "department_id", d.id, "department_name", d.title,
				"doctor_id", doc == null ? "" : doc.id, "doctor_name", doc == null ? "" : doc.name,
				"job_name", doc == null ? "" : doc.job, "avatar_file", doc == null ? "" : url(q, doc.avatar),
				"family_name", o.patient, "identity_card", o.card, "appointment_time", o.visit.format(DAY), "day_time", o.noon,
				"endtime", time(o.end), "can_time", String.valueOf(Math.max(0, (o.end - now + 59999) / 60000)));
	}

	/** An order as the hall shows it to that user. */
	Map<String, Object> hallMap(Req q, Order o, User u, long now) {
		Map<String, Object> m = orderMap(q, o, now);
		boolean bid = false;
		for (Grab g : grabs.values())
			bid |= u != null && g.order.equals(o.id) && g.uid.equals(u.uid);
		boolean can = open(o, now) && !bid;
		m.put("is_can", can ? "1" : "0");
		m.put("is_can_text", can ? "我要抢单" : bid ? "已抢单" : "已结束");
		return m;
	}

	/** A grab joined with its order; "id" is the grab's. */
	Map<String, Object> grabMap(Req q, Grab g, long now) {
		Map<String, Object> m = orderMap(q, orders.get(g.order), now);
		String[] s = state(g, now);
		m.putAll(map("id", g.id, "grab_order_no", String.format("GD%08d", Integer.parseInt(g.id)), "total_amount", g.amount,
				"status", s[0], "status_text", STATUS_TEXT.get(s[0]), "is_apply", s[1], "apply_text", APPLY_TEXT.get(s[1]),
				"pay_status", s[2], "pay_text", PAY_TEXT.get(s[2])));
		return m;
	}

	List<Order> openOrders(long now) {
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values())
			if (open(o, now))
				l.add(o);
		l.sort((a, b) -> Long.compare(a.end, b.end));
		return l;
	}

	/** A user's grabs, newest first. */
	List<Grab> grabsOf(User u) {
		List<Grab> l = new ArrayList<>();
		for (Grab g : grabs.values())
			if (g.uid.equals(u.uid))
				l.add(0, g);
		return l;
	}

	String store(Req q, Wire.Part part) {
		String name = part.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "");
		if (name.isEmpty())
			name = "file";
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg" : part.type;
		String path = "/upload/" + (nextFile++) + "/" + name;
		files.put(path, new FileItem(type, part.bytes));
		return path;
	}

	// ---------------------------------------------------------------- endpoints

	Object sendCode(Req q) {
		String cell = arg(q, "cell");
		if (!cell.matches("\\d{11}"))
			return fail("请输入11位手机号");
		// The code is made here and only printed. Tests read it back through codeFor, and login()
		// removes it after one correct use.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(cell, code);
		System.out.println("[backend] 验证码 " + cell + ": " + code + " (短信未发送)");
		return ok("验证码已发送", "");
	}

	Object login(Req q) {
		String cell = arg(q, "cell"), code = arg(q, "code");
		if (!cell.matches("\\d{11}"))
			return fail("请输入11位手机号");
		if (!codes.containsKey(cell))
			return fail("请先获取验证码");
		if (!codes.get(cell).equals(code))
			return fail("验证码错误");
		codes.remove(cell);
		User u = users.get(cell);
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(nextUid++);
			u.phone = cell;
			u.name = "用户" + cell.substring(7);
			u.money = "0.00";
			u.avatar = "";
			u.diagnosis = u.registration = u.phyExam = "0";
			users.put(cell, u);
		}
		return ok("登录成功", map("uid", u.uid, "mobile", u.phone, "can_diagnosis", u.diagnosis,
				"can_registration", u.registration, "phy_exam", u.phyExam));
	}

	Object token(Req q, boolean set) {
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		if (set && arg(q, "reg_id").isEmpty())
			return fail("缺少 reg_id");
		u.token = set ? arg(q, "reg_id") : "";
		return ok(set ? "已绑定推送" : "已解除推送", "");
	}

	Object index(Req q) {
		long now = System.currentTimeMillis();
		User u = user(q);
		List<Object> pics = new ArrayList<>();
		for (Focus f : focus) {
			String web = q.base + "/web/focus/" + f.id;
			pics.add(map("type", "1", "title", f.title, "desc", f.desc, "url", url(q, f.pic), "pic", url(q, f.pic),
					"web_url", web, "share_url", web));
		}
		List<Order> open = openOrders(now);
		int waiting = 0;
		for (Order o : orders.values())
			if (!open(o, now) && winner(o) != null && !visitPassed(o, now))
				waiting++;
		Map<String, Object> counts = map("person_num", String.valueOf(open.size()),
				"need_num", String.valueOf(orders.size()), "diagnosis_num", String.valueOf(waiting));
		List<Object> hall = new ArrayList<>();
		for (Order o : open.subList(0, Math.min(5, open.size())))
			hall.add(hallMap(q, o, u, now));
		Object center = new LinkedHashMap<>();
		List<Grab> mine = u == null ? new ArrayList<>() : grabsOf(u);
		if (!mine.isEmpty())
			center = grabMap(q, mine.get(0), now);
		else if (!open.isEmpty())
			center = hallMap(q, open.get(0), u, now);
		return ok("成功", map("focus_pic", pics, "appointment", counts, "order", hall, "center", center));
	}

	Object orderList(Req q) {
		long now = System.currentTimeMillis();
		User u = user(q);
		List<Object> l = new ArrayList<>();
		for (Order o : page(openOrders(now), q))
			l.add(hallMap(q, o, u, now));
		return ok("成功", l);
	}

	Object addGrab(Req q) {
		long now = System.currentTimeMillis();
		User u = user(q);
		if (u == null)
			return fail("请先登录", 6001);
		if (!"1".equals(u.registration))
			return fail("您还没有抢单资质，请先申请", 6000);
		Order o = orders.get(arg(q, "order_id"));
		if (o == null)
			return fail("订单不存在", 6002);
		if (!open(o, now))
			return fail("该订单已停止抢单", 6003);
		for (Grab g : grabs.values())
			if (g.order.equals(o.id) && g.uid.equals(u.uid))
				return fail("您已抢过该订单", 6004);
		BigDecimal amount = money(arg(q, "total_amount"));
		if (amount == null)
			return fail("请输入正确的价格", 6005);
		Grab g = new Grab();
		g.id = String.valueOf(nextGrab++);
		g.uid = u.uid;
		g.order = o.id;
		g.amount = amount.toPlainString();
		grabs.put(g.id, g);
		return ok("抢单成功，请等待结果", map("grab_id", g.id));
	}

	Object grabList(Req q) {
		long now = System.currentTimeMillis();
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		String status = arg(q, "status");
		if (!status.equals("1") && !status.equals("2"))
			return fail("status 参数错误");
		List<Grab> l = new ArrayList<>();
		for (Grab g : grabsOf(u))
			if (state(g, now)[0].equals("2") == status.equals("2"))
				l.add(g);
		List<Object> out = new ArrayList<>();
		for (Grab g : page(l, q))
			out.add(grabMap(q, g, now));
		return ok("成功", out);
	}

	Object detail(Req q) {
		User u = user(q);
		Grab g = grabs.get(arg(q, "grab_id"));
		if (u == null)
			return fail("请先登录");
		if (g == null || !g.uid.equals(u.uid))
			return fail("抢单记录不存在");
		return ok("成功", grabMap(q, g, System.currentTimeMillis()));
	}

	Object apply(Req q) {
		User u = user(q);
		Grab g = grabs.get(arg(q, "grab_id"));
		Wire.Part pic = q.files.get("pic");
		if (u == null)
			return fail("请先登录");
		if (g == null || !g.uid.equals(u.uid))
			return fail("抢单记录不存在");
		String status = state(g, System.currentTimeMillis())[0];
		if (!status.equals("1") && !status.equals("2"))
			return fail("抢单成功后才能提交挂号凭证");
		if (pic == null || pic.bytes.length == 0)
			return fail("请上传挂号凭证");
		g.proof = store(q, pic);
		return ok("已提交，等待审核", map("pic", url(q, g.proof)));
	}

	Map<String, Object> resMap(Req q, Res s) {
		Dept d = depts.get(s.dept);
		Hospital h = hospitals.get(d.hospital);
		Doctor doc = doctors.get(s.doctor);
		return map("id", s.id, "subscribe_id", s.id, "hospital_id", h.id, "hospital_name", h.name,
				"department_id", d.id, "department_name", d.title, "doctor_id", doc == null ? "" : doc.id,
				"doctor_name", doc == null ? "" : doc.name, "pic", url(q, doc == null ? h.pic : doc.avatar),
				"appointment_type", s.appointmentType, "type", s.type, "appointment_time", s.day.format(DAY), "daytime", s.daytime,
				"price", s.price, "num", s.num, "is_use", "0", "ctime", s.ctime);
	}

	Object publishList(Req q) {
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		List<Res> l = new ArrayList<>();
		for (Res s : resources.values())
			if (s.uid.equals(u.uid))
				l.add(0, s);
		List<Object> out = new ArrayList<>();
		for (Res s : page(l, q))
			out.add(resMap(q, s));
		return ok("成功", out);
	}

	Object publish(Req q) {
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		Hospital h = hospitals.get(arg(q, "hospital_id"));
		if (h == null)
			return fail("请选择医院");
		Dept d = depts.get(arg(q, "department_id"));
		if (d == null || !d.hospital.equals(h.id))
			return fail("请选择科室");
		long seconds = 0;
		try {
			seconds = Long.parseLong(arg(q, "appointment_time"));
		} catch (NumberFormatException e) {
			// stays 0: no time
		}
		if (seconds <= 0)
			return fail("请选择就诊时间");
		BigDecimal price = money(arg(q, "price"));
		if (price == null)
			return fail("请输入报价");
		String doctor = arg(q, "doctor_id");
		if (!doctor.isEmpty() && !doctors.containsKey(doctor))
			return fail("医生不存在");
		Res s;
		if ("edit".equals(arg(q, "operator"))) {
			s = resources.get(arg(q, "subscribe_id"));
			if (s == null || !s.uid.equals(u.uid))
				return fail("号源不存在");
		} else {
			s = new Res();
			s.id = String.valueOf(nextRes++);
			s.uid = u.uid;
			s.ctime = time(System.currentTimeMillis());
		}
		s.dept = d.id;
		s.doctor = doctor;
		s.appointmentType = arg(q, "appointment_type").isEmpty() ? "1" : arg(q, "appointment_type");
		s.type = arg(q, "type").isEmpty() ? "0" : arg(q, "type");
		s.day = Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate();
		String dt = arg(q, "day_time");
		s.daytime = dt.equals("1") || dt.equals("2") ? dt : null;
		s.price = price.toPlainString();
		s.num = arg(q, "num").matches("[1-9]\\d*") ? arg(q, "num") : "1";
		resources.put(s.id, s);
		return ok("发布成功", resMap(q, s));
	}

	Object deletePublish(Req q) {
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		Res s = resources.get(arg(q, "subscribe_id"));
		if (s == null || !s.uid.equals(u.uid))
			return fail("号源不存在");
		resources.remove(s.id);
		return ok("删除成功", "");
	}

	Object hospitalIndex() {
		Map<Integer, List<Hospital>> byLetter = new TreeMap<>();
		for (Hospital h : hospitals.values()) {
			int letter = Character.toUpperCase(h.pinyin.charAt(0)) - 'A';
			if (letter >= 0 && letter < 26)
				byLetter.computeIfAbsent(letter, k -> new ArrayList<>()).add(h);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		for (Map.Entry<Integer, List<Hospital>> e : byLetter.entrySet()) {
			e.getValue().sort((a, b) -> a.pinyin.compareTo(b.pinyin));
			List<Object> s = new ArrayList<>();
			for (Hospital h : e.getValue())
				s.add(map("i", h.id, "t", h.name));
			d.put(String.valueOf(e.getKey()), Map.of("s", s));
		}
		return ok("成功", d);
	}

	static Map<String, Object> deptMap(Dept d) {
		return map("id", d.id, "title", d.title, "parent_id", d.parent);
	}

	Object departments(Req q) {
		Hospital h = hospitals.get(arg(q, "hospital_id"));
		if (h == null)
			return fail("医院不存在");
		List<Object> l = new ArrayList<>();
		for (Dept p : depts.values()) {
			if (!p.hospital.equals(h.id) || !p.parent.equals("0"))
				continue;
			List<Object> children = new ArrayList<>();
			for (Dept c : depts.values())
				if (c.parent.equals(p.id))
					children.add(deptMap(c));
			l.add(map("parent_department", deptMap(p), "child_department", children));
		}
		return ok("成功", Map.of("department_list", l));
	}

	Object doctorList(Req q) {
		Hospital h = hospitals.get(arg(q, "hospital_id"));
		if (h == null)
			return fail("医院不存在");
		String dept = arg(q, "department_id");
		List<Doctor> l = new ArrayList<>();
		for (Doctor doc : doctors.values())
			if (doc.dept.equals(dept) && depts.get(doc.dept).hospital.equals(h.id))
				l.add(doc);
		List<Object> out = new ArrayList<>();
		for (Doctor doc : page(l, q)) {
			Dept d = depts.get(doc.dept);
			out.add(map("id", doc.id, "doctor_id", doc.id, "doctor_name", doc.name, "user_name", doc.name,
					"job_name", doc.job, "avatar_file", url(q, doc.avatar), "hospital_id", h.id, "hospital_name", h.name,
					"pic", url(q, h.pic), "department_id", d.id, "department_name", d.title));
		}
		return ok("成功", out);
	}

	Object userInfo(Req q) {
		User u = user(q);
		if (u == null)
			return fail("用户不存在，请先登录");
		return ok("成功", map("uid", u.uid, "user_name", u.name, "mobile", u.phone, "avatar_file", url(q, u.avatar),
				"money", u.money, "push_token", u.token, "can_diagnosis", u.diagnosis, "can_registration", u.registration,
				"phy_exam", u.phyExam));
	}

	Object updateInfo(Req q) {
		User u = user(q);
		if (u == null)
			return fail("请先登录");
		Wire.Part avatar = q.files.get("avatar");
		if (avatar != null && avatar.bytes.length > 0) {
			u.avatar = store(q, avatar);
			return ok("头像已更新", Map.of("avatar_file", url(q, u.avatar)));
		}
		if (!q.p.containsKey("nick_name"))
			return fail("没有要修改的信息");
		if (arg(q, "nick_name").isEmpty())
			return fail("昵称不能为空");
		u.name = arg(q, "nick_name");
		return ok("修改成功", Map.of("user_name", u.name));
	}

	Object feedBack(Req q) {
		if (arg(q, "content").isEmpty())
			return fail("请输入反馈内容");
		feedback.add(map("uid", arg(q, "uid"), "mobile", arg(q, "mobile"), "content", arg(q, "content"),
				"type", arg(q, "type"), "ctime", time(System.currentTimeMillis())));
		return ok("感谢您的反馈", "");
	}

	/** The page a focus picture's web_url opens. */
	Object focusPage(Req q) {
		String id = q.path.substring("web/focus/".length());
		for (Focus f : focus)
			if (f.id.equals(id)) {
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + f.title + "</title></head><body><h3>"
						+ f.title + "</h3><img src=\"" + url(q, f.pic) + "\" width=\"100%\"><p>" + f.desc + "</p></body></html>";
				return new FileItem("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		return null;
	}
}
