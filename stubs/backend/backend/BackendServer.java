/*
 * Stand-in: a small working replacement of the app's own backend, for running and testing here.
 * It serves what the app calls (see Actions) with the JDK's com.sun.net.httpserver, keeps all data
 * in memory (Data) and serves the files it hands out (pages, previews, voice notes, documents,
 * heads, school icons, QR images, the apk) under paths of their own.
 *
 * Settings (Java system properties):
 *   backend.port     port on 127.0.0.1 (default 8080; 0 = any free port)
 *   backend.version  the newest app version name, answered by UpdateByVersion (default "1.0")
 *   backend.data     the schools data file (default stubs/backend/schools.json, relative to the
 *                    working directory)
 *
 * Alone:  java -cp <classes>:<gson>:<zxing core> -Dbackend.port=0 backend.BackendServer
 * In-process:  BackendServer s = BackendServer.start(0); DefList.SetUrl(s.url()); ... s.stop();
 *
 * Requests: POST /?action=<Module>&do=<Action>[&...] with the Param's JSON as the raw body, answered
 * with the Result's JSON; ImageUpload is multipart (file part "Filedata", the UploadImageParam JSON
 * in the msg query value); PayAPI CreateOrder takes the PaymentRequest JSON; GET
 * ?action=SuperAPI&do=OutputQr&type=user&param=<id> (PNG) and ?action=SuperAPI&do=ShareUser&userid=<id>
 * (HTML); files under /files/..., document pages under /share/doc/<file_index>.html.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

	public final Data data = new Data();
	public final String version;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Actions actions;

	private BackendServer(int port, String version, String dataFile) throws IOException {
		this.version = version;
		data.loadSchools(Paths.get(dataFile));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		actions = new Actions(this);
		server.start();
	}

	/** Starts on the given port (0 = any free port), with backend.version and backend.data. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, System.getProperty("backend.version", "1.0"),
				System.getProperty("backend.data", "stubs/backend/schools.json"));
	}

	/** Starts on backend.port. */
	public static BackendServer start() throws IOException {
		return start(Integer.getInteger("backend.port", 8080));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** What the app takes in DefList.SetUrl. */
	public String url() {
		return base() + "/?action=";
	}

	/** http://127.0.0.1:PORT, the start of every URL it hands out. */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start();
		System.out.println(s.url());
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, String> q = query(raw);
			if (path.startsWith("/files/")) {
				sendFile(ex, path);
			} else if (path.startsWith("/share/doc/") && path.endsWith(".html")) {
				String index = path.substring("/share/doc/".length(), path.length() - ".html".length());
				String page = actions.docPage(index);
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
						(page == null ? "没有这个资料" : page).getBytes(StandardCharsets.UTF_8));
			} else if ("/".equals(path) && q.containsKey("action")) {
				String key = q.get("action") + "/" + q.get("do");
				if ("SuperAPI/OutputQr".equals(key)) {
					byte[] png = actions.outputQr(q.get("type"), q.get("param"));
					if (png == null) {
						send(ex, 404, "text/plain; charset=utf-8", "没有这个二维码".getBytes(StandardCharsets.UTF_8));
					} else {
						send(ex, 200, "image/png", png);
					}
				} else if ("SuperAPI/ShareUser".equals(key)) {
					String page = actions.userPage(q.get("userid"));
					send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
							(page == null ? "没有这个用户" : page).getBytes(StandardCharsets.UTF_8));
				} else if ("SuperAPI/ImageUpload".equals(key)) {
					json(ex, actions.imageUpload(msg(raw), ex.getRequestHeaders().getFirst("Content-Type"), body));
				} else {
					JsonObject p;
					try {
						String text = new String(body, StandardCharsets.UTF_8).trim();
						p = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
					} catch (RuntimeException e) {
						json(ex, Actions.fail("请求数据格式错误"));
						return;
					}
					json(ex, actions.call(key, p, ex.getRemoteAddress().getAddress().getHostAddress()));
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			json(ex, Actions.fail("服务器内部错误：" + e));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			q.put(decode(k), decode(v));
		}
		return q;
	}

	/** The msg value is the rest of the query (raw JSON may hold '&'); URL-decoded when encoded. */
	private static String msg(String raw) {
		if (raw == null) {
			return null;
		}
		int i = raw.startsWith("msg=") ? 0 : raw.indexOf("&msg=");
		if (i < 0) {
			return null;
		}
		String v = raw.substring(raw.indexOf("msg=", i) + 4);
		if (v.startsWith("{")) {
			return v;
		}
		// quoted only where a URL cannot hold the character (a literal ':' is left): '+' stays '+'
		return decode(v.contains(":") ? v.replace("+", "%2B") : v);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		}
	}

	// ---------------------------------------------------------------- files

	private void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] b;
		synchronized (data) {
			b = data.files.get(path);
		}
		if (b == null) {
			b = generated(path);
		}
		if (b == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, typeOf(path), b);
	}

	/** Heads, school icons and QR images are made when asked for. */
	private byte[] generated(String path) throws IOException {
		String[] s = path.split("/");
		// "", "files", kind, ...
		if (s.length == 4 && "head".equals(s[2]) && s[3].endsWith(".png")) {
			Integer id = number(s[3]);
			synchronized (data) {
				return id != null && data.users.containsKey(id) ? solid(96, 96, new Color(0x8FA3B8), true) : null;
			}
		}
		if (s.length == 4 && "school".equals(s[2]) && s[3].endsWith(".png")) {
			Integer id = number(s[3]);
			synchronized (data) {
				return id != null && data.university(id) != null ? solid(96, 96, new Color(0x2E7D5B), false) : null;
			}
		}
		if (s.length == 5 && "qr".equals(s[2]) && s[4].endsWith(".png")) {
			String name = s[4].substring(0, s[4].length() - 4);
			return actions.outputQr(s[3], name);
		}
		return null;
	}

	private static Integer number(String file) {
		try {
			return Integer.valueOf(file.substring(0, file.indexOf('.')));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String typeOf(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg")) return "image/jpeg";
		if (path.endsWith(".pdf")) return "application/pdf";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (path.endsWith(".amr")) return "audio/amr";
		if (path.endsWith(".3gp")) return "audio/3gpp";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- multipart

	/** One part of a multipart/form-data body. */
	static class Part {
		String name;
		String filename;
		byte[] bytes;
	}

	static Map<String, Part> multipart(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<String, Part>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		boundary = boundary.trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = headerValue(head, "name");
			p.filename = headerValue(head, "filename");
			p.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			if (p.name != null) {
				parts.put(p.name, p);
			}
			at = next + 2;
		}
		return parts;
	}

	private static String headerValue(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String item : line.split(";")) {
				item = item.trim();
				if (item.startsWith(key + "=")) {
					return item.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- images, QR, PDF

	/** A placeholder picture: one solid shape (a circle for heads, a square for school icons). */
	static byte[] solid(int w, int h, Color color, boolean circle) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		if (circle) {
			g.fillOval(0, 0, w, h);
		} else {
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		return png(img);
	}

	static byte[] qr(String text) throws IOException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(img);
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static BufferedImage read(byte[] b) {
		try {
			return ImageIO.read(new ByteArrayInputStream(b));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** The page as an RGB JPEG: kept as sent when it already is one, else re-encoded; null if it is no image. */
	static byte[] pageJpeg(byte[] b) throws IOException {
		BufferedImage img = read(b);
		if (img == null) {
			return null;
		}
		boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
		if (jpeg && img.getRaster().getNumBands() == 3) {
			return b;
		}
		return jpeg(rgb(img, img.getWidth(), img.getHeight()));
	}

	/** A blurred copy for previews of pages that are not free: shrunk by 4, 8 or 16 and stretched back. */
	static byte[] blur(byte[] jpeg, int level) throws IOException {
		BufferedImage img = read(jpeg);
		int f = 4 << (Math.min(3, Math.max(1, level)) - 1);
		BufferedImage small = rgb(img, Math.max(1, img.getWidth() / f), Math.max(1, img.getHeight() / f));
		return jpeg(rgb(small, img.getWidth(), img.getHeight()));
	}

	private static BufferedImage rgb(BufferedImage src, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** A PDF with one page per JPEG (embedded as is), each page 595 pt wide. */
	static byte[] pdf(List<byte[]> jpegs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = 2 + 3 * jpegs.size();
		long[] offsets = new long[count + 1];
		ascii(out, "%PDF-1.4\n");
		offsets[1] = out.size();
		ascii(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < jpegs.size(); i++) {
			kids.append(3 + 3 * i).append(" 0 R ");
		}
		offsets[2] = out.size();
		ascii(out, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + jpegs.size() + " >>\nendobj\n");
		for (int i = 0; i < jpegs.size(); i++) {
			byte[] j = jpegs.get(i);
			BufferedImage img = read(j);
			int w = img.getWidth(), h = img.getHeight();
			int pw = 595, ph = Math.max(1, Math.round(595f * h / w));
			int page = 3 + 3 * i, content = page + 1, image = page + 2;
			offsets[page] = out.size();
			ascii(out, page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph
					+ "] /Resources << /XObject << /Im0 " + image + " 0 R >> >> /Contents " + content + " 0 R >>\nendobj\n");
			String draw = "q " + pw + " 0 0 " + ph + " 0 0 cm /Im0 Do Q";
			offsets[content] = out.size();
			ascii(out, content + " 0 obj\n<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream\nendobj\n");
			offsets[image] = out.size();
			ascii(out, image + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + j.length + " >>\nstream\n");
			out.write(j);
			ascii(out, "\nendstream\nendobj\n");
		}
		long xref = out.size();
		StringBuilder x = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
		for (int i = 1; i <= count; i++) {
			x.append(String.format("%010d 00000 n \n", offsets[i]));
		}
		x.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		ascii(out, x.toString());
		return out.toByteArray();
	}

	private static void ascii(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
