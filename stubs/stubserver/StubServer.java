/*
 * Stand-in for the app's backend server, which cannot be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's HttpConnection calls (POST /<path>, form-encoded
 * UTF-8 params) with the JSON envelope {"error_code":..,"error_msg":..,"data":..}. Its data lives in
 * memory, seeded from seed.json beside this file (see Db), and every answer is computed from the
 * request and that data. Images (seeded ones and uploaded avatars/photos) are served by GET /img/<id>,
 * the service agreement page (the app's web view opens SERVER_URL + "agreement") by GET /agreement.
 * The areas register their calls in register() below (Accounts, Catalogue, Artisans, Comments, ...).
 * Start by hand: java stubserver.StubServer [port]  (stubs/ must be on the class path for seed.json).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	/** One call: gets the parsed request, returns the `data` payload (a Map, List or null) or throws Fail. */
	public interface Handler {
		Object handle(Req req);
	}

	private static HttpServer mServer;
	private static final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	private static final Map<String, String> mSmsCodes = new ConcurrentHashMap<String, String>();
	private static final Map<String, byte[]> mImages = new ConcurrentHashMap<String, byte[]>();
	private static final SecureRandom mRandom = new SecureRandom();
	private static final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户服务协议</title></head><body>"
			+ "<h3>用户服务协议</h3><p>1. 预约成功后请按时在约定地点等候手艺人上门服务。</p>"
			+ "<p>2. 余额充值后不可提现，可用于支付本平台的服务订单。</p>"
			+ "<p>3. 如有疑问，请联系客服。</p></body></html>";

	/** Every area's calls; one line per area. */
	private static void register() {
		Accounts.register();
		Catalogue.register();
		Artisans.register();
		Comments.register();
		Orders.register();
		Payments.register();
		Coupons.register();
		Profile.register();
		Push.register();
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with fresh data from seed.json. */
	public static synchronized void start(int port) throws IOException {
		if (mServer != null) {
			stop();
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHandlers.clear();
		mSmsCodes.clear();
		mImages.clear();
		register();
		Db.load(url());
		mServer.createContext("/", StubServer::serve);
		mServer.start();
		log("started at " + url());
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	public static int port() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/" (ends with "/"), what HttpConnection.SERVER_URL must be set to. */
	public static String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Registers the handler of POST /path (path = the HttpConnection constant's value, e.g. "signin"). */
	public static void on(String path, Handler handler) {
		mHandlers.put(path, handler);
	}

	/** Makes a new random 6-digit SMS code for mobile, keeps it and prints it (no SMS is sent). */
	public static String newSmsCode(String mobile) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSmsCodes.put(mobile, code);
		log("SMS code for " + mobile + ": " + code);
		return code;
	}

	/** The last SMS code made for mobile and not used yet, or null. */
	public static String lastSmsCode(String mobile) {
		return mSmsCodes.get(mobile);
	}

	/** True if code is the pending SMS code of mobile; the code is used up then. */
	public static boolean useSmsCode(String mobile, String code) {
		if (code == null || code.isEmpty() || !code.equals(mSmsCodes.get(mobile))) {
			return false;
		}
		mSmsCodes.remove(mobile);
		return true;
	}

	/** Stores an image sent as Base64 and returns its URL on this server, or "" if it isn't Base64. */
	public static String saveImage(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (bytes.length == 0) {
			return "";
		}
		String id = "up" + (mImages.size() + 1) + "-" + Integer.toHexString(mRandom.nextInt());
		mImages.put(id, bytes);
		return url() + "img/" + id;
	}

	/** Stores the request's photo_1 to photo_3 (Base64) and returns the URLs of those that are images. */
	static List<Object> savePhotos(Req r) {
		List<Object> photos = new ArrayList<Object>();
		for (int i = 1; i <= 3; i++) {
			if (r.has("photo_" + i)) {
				String url = saveImage(r.get("photo_" + i));
				if (!url.isEmpty()) {
					photos.add(url);
				}
			}
		}
		return photos;
	}

	public static void log(String text) {
		System.out.println("[stubserver] " + text);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				serveImage(ex, path.substring(5));
				return;
			}
			if (path.equals("/agreement")) {
				send(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			parseForm(new String(body, StandardCharsets.UTF_8), params);
			String name = path.startsWith("/") ? path.substring(1) : path;
			Map<String, Object> envelope = new LinkedHashMap<String, Object>();
			Handler handler = mHandlers.get(name);
			Object data = null;
			int code = 0;
			String msg = "";
			if (handler == null) {
				code = 404;
				msg = "接口不存在";
			} else {
				try {
					synchronized (Db.class) {
						data = handler.handle(new Req(name, params));
					}
				} catch (Fail f) {
					code = f.code;
					msg = f.getMessage();
				} catch (RuntimeException e) {
					e.printStackTrace(System.out);
					code = 500;
					msg = "服务器错误";
				}
			}
			log("POST /" + name + " " + params.keySet() + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
			envelope.put("error_code", code);
			envelope.put("error_msg", msg);
			envelope.put("data", data == null ? new LinkedHashMap<String, Object>() : Db.clean(data));
			send(ex, 200, "application/json; charset=utf-8", mGson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Uploaded images by id; any other id is a generated solid-colour PNG (colour = the id's leading hex "rrggbb", else from its hash). */
	private static void serveImage(HttpExchange ex, String id) throws IOException {
		byte[] bytes = mImages.get(id);
		if (bytes == null) {
			int rgb = id.matches("[0-9a-fA-F]{6}.*") ? Integer.parseInt(id.substring(0, 6), 16) : id.hashCode() & 0xffffff;
			bytes = solidPng(rgb, 240);
			mImages.put(id, bytes);
		}
		boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
		send(ex, 200, jpeg ? "image/jpeg" : "image/png", bytes);
	}

	/** A size x size PNG of one colour (0xRRGGBB). */
	private static byte[] solidPng(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", header.array());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
