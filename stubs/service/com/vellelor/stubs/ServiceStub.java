// Stand-in for the app's web service, which can't be had here: a small HTTP server on 127.0.0.1
// that speaks the app's protocol (AES-encrypted form fields, an XML reply holding the encrypted
// answer) and keeps each user's data in memory.
package com.vellelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ServiceStub {
	static final String DEFAULT_GUID = "132B419B8B021570B96A01DDD";
	private static final byte[] IV = {0x10,0x40,0x00,0x6f,0x00,0x14,0x21,0x30,0x5f,0x00,0x04,0x50,0x66,0x65,0x40,0x7f};

	/** What the service keeps for one user. */
	public static final class User {
		public String mac;
		public String settings = "";
		public String location = "";
		public final Map<String, String> answers = new LinkedHashMap<String, String>();
	}

	/**
	 * This stub keeps users only in memory, so they vanish when it stops.
	 */
	public final Map<String, User> users = new HashMap<String, User>();
	private final HttpServer server;
	private final SecretKeySpec key;

	public ServiceStub(int port, String keyText) throws Exception {
		key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(keyText.getBytes()), "AES");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/AppService/Service.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	private String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(IV));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
		}
		return text.isEmpty() ? "" : new String(cipher.doFinal(Base64.getDecoder().decode(text)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(kv[0], crypt(Cipher.DECRYPT_MODE, URLDecoder.decode(kv[1], "ISO-8859-1")));
				}
			}
			String path = exchange.getRequestURI().getPath();
			String answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
			reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>" + crypt(Cipher.ENCRYPT_MODE, answer)
					+ "</string>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
		} catch (Exception ex) {
			reply = ex.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, reply.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 25).toUpperCase();
	}

	/** Answers one call; an answer that starts with "!" is an error. */
	synchronized String answer(String call, Map<String, String> form) {
		String guid = form.getOrDefault("sUserID", "");
		String value = form.getOrDefault("sValue", "");
		// In this stub every Login with the default id makes a fresh user and returns its new id
		// followed by its mac.
		if (call.equals("Login") && guid.equalsIgnoreCase(DEFAULT_GUID)) {
			User user = new User();
			user.mac = newId();
			guid = newId();
			users.put(guid, user);
			return guid + user.mac;
		}
		User user = users.get(guid);
		if (user == null) {
			return "!Unknown user";
		}
		switch (call) {
		case "Login":
			return "OK";
		case "Locate":
			user.location = value;
			return "OK";
		case "UpdateSettings":
			user.settings = value;
			return "OK";
		case "Update":
			StringBuilder rowIds = new StringBuilder();
			for (String row : value.split("\r")) {
				String[] f = row.split("\t");
				// Each Update row is an id, a key and two values; this stub keeps the last values
				// for each key and echoes the row ids.
				user.answers.put(f[1], f[2] + "\t" + f[3]);
				rowIds.append(rowIds.length() > 0 ? "\r" : "").append(f[0]);
			}
			return rowIds.toString();
		case "ResetUser":
			user.settings = "";
			user.location = "";
			user.answers.clear();
			return "OK";
		case "RetrieveAllUserData":
			String[] s = (user.settings + "\t\t\t\t\t").split("\t", -1);
			// This stub always fills the second settings field with N/A, whatever UpdateSettings
			// stored.
			StringBuilder all = new StringBuilder(user.mac + "\t" + s[0] + "\tN/A\t" + s[2] + "\t" + s[3] + "\t" + s[4]);
			for (Map.Entry<String, String> answer : user.answers.entrySet()) {
				all.append("\r").append(answer.getKey()).append("\t").append(answer.getValue());
			}
			return all.toString();
		default:
			return "!Unknown call " + call;
		}
	}

	/** Runs the service on its own: ServiceStub [port]. */
	public static void main(String[] args) throws Exception {
		ServiceStub stub = new ServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "CRYPTO_KEY");
		System.out.println("Service stand-in at " + stub.url());
	}
}
