/*
 * The app's three servers, which can't be had here, as one small HTTP server on 127.0.0.1 port 80
 * (the JDK's com.sun.net.httpserver). stubs/hosts points their names at it; it answers by the
 * request's host. Its folder is the system property server.dir:
 * - auth.vendor.example, the licence server: refuses every serial (ErrorCode[1404]), on any path.
 * - main.app.maker.example, the update server: serves <server.dir>/update, which the tester fills
 *   with <build no>/<name>.apk. "/" answers the highest build number (503 when there is none),
 *   <build no>/checksum.txt "<md5> *<name>" computed from the apk (unless the folder holds one),
 *   and any other path the file.
 * - powerpen.example, the error-report server: /error_reporting.jsp stores each post (build_no,
 *   hash, error) as a file in <server.dir>/errors and answers 200.
 * The device starts it, and so do the tests that reach a server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class WebServer {
	private static HttpServer sServer;

	/** Starts the server once in this JVM; the folder is read from server.dir at each request. */
	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		sServer.createContext("/", WebServer::handle);
		sServer.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		File dir = new File(System.getProperty("server.dir", "server"));
		try {
			if (host.equals("auth.vendor.example"))
				answer(ex, 200, "ErrorCode[1404]".getBytes());
			else if (host.equals("main.app.maker.example"))
				update(ex, new File(dir, "update"), path);
			else if (host.equals("powerpen.example") && path.equals("/error_reporting.jsp") && ex.getRequestMethod().equals("POST"))
				report(ex, new File(dir, "errors"));
			else
				answer(ex, 404, new byte[0]);
		} catch (Exception e) {
			answer(ex, 500, String.valueOf(e).getBytes());
		}
	}

	private static void update(HttpExchange ex, File dir, String path) throws Exception {
		if (path.equals("/")) {
			String newest = null;
			String[] builds = dir.list();
			for (int i = 0; builds != null && i < builds.length; i++)
				if (builds[i].matches("\\d+") && (newest == null || Long.parseLong(builds[i]) > Long.parseLong(newest)))
					newest = builds[i];
			answer(ex, newest == null ? 503 : 200, newest == null ? new byte[0] : newest.getBytes());
			return;
		}
		File file = new File(dir, path);
		if (!file.exists() && file.getName().equals("checksum.txt")) {
			File[] apks = file.getParentFile().listFiles((d, name) -> name.endsWith(".apk"));
			if (apks != null && apks.length > 0) {
				byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apks[0].toPath()));
				answer(ex, 200, (String.format("%032x", new BigInteger(1, md5)) + " *" + apks[0].getName()).getBytes());
				return;
			}
		}
		if (path.contains("..") || !file.isFile())
			answer(ex, 404, new byte[0]);
		else
			answer(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private static void report(HttpExchange ex, File dir) throws IOException {
		StringBuilder fields = new StringBuilder();
		String error = "";
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (kv[0].equals("error"))
				error = value;
			else
				fields.append(kv[0]).append(": ").append(value).append('\n');
		}
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"))) {
			out.write((fields + "\n" + error).getBytes(StandardCharsets.UTF_8));
		}
		answer(ex, 200, new byte[0]);
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		System.out.println("server: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + code);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
