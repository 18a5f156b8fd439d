// Stand-in for the update server, which can't be had here. It answers the updater's auth, info
// and update requests on 127.0.0.1 from a repository folder holding one folder per module type
// (VERSIONS, SQL, RASTER, PROGRAMS, PROFILES, UPDATER, JVM/<os>, ...), using each file's mtime as
// the module date. Start:
// mvn -q test-compile exec:java -Dexec.mainClass=updateserver.UpdateServer -Dexec.args="<port> <repository folder> <user:password>..."
package updateserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.RequestAuthentication;
import net.dortalio.updater.authrequest.AuthRequest;
import net.dortalio.updater.inforequest.InfoRequest;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponse;
import net.dortalio.updater.inforesponse.InfoResponseAuthentication;
import net.dortalio.updater.inforesponse.InfoResponseModule;
import net.dortalio.updater.inforesponse.InfoResponseModules;
import net.dortalio.updater.updaterequest.UpdateRequest;
import net.dortalio.updater.updaterequest.UpdateRequestModule;

public class UpdateServer {
	private final Gson gson = new Gson();
	private final Path repository;
	/** user name to password */
	private final Map<String, String> users;

	private UpdateServer(Path repository, Map<String, String> users) {
		this.repository = repository;
		this.users = users;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> users = new HashMap<>();
		for (int i = 2; i < args.length; i++) {
			String[] pair = args[i].split(":", 2);
			users.put(pair[0], pair[1]);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), users);
		System.out.println("Update server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Port 0 picks a free port; the running server tells which.
	 */
	public static HttpServer start(int port, Path repository, Map<String, String> users) throws IOException {
		UpdateServer s = new UpdateServer(repository, users);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rest/auth", s::auth);
		server.createContext("/rest/info", s::info);
		server.createContext("/rest/update", s::update);
		server.start();
		return server;
	}

	/**
	 * The login token of a user is derived from name and password, so it outlives a restart.
	 */
	private String token(String user) {
		return UUID.nameUUIDFromBytes((user + ":" + users.get(user)).getBytes(StandardCharsets.UTF_8)).toString();
	}

	private boolean hasToken(RequestAuthentication a) {
		return a != null && users.containsKey(a.getUsername()) && token(a.getUsername()).equals(a.getLoginToken());
	}

	private void auth(HttpExchange exchange) throws IOException {
		AuthRequest request = read(exchange, AuthRequest.class);
		RequestAuthentication a = request.getAuthentication();
		if (!hasToken(a) && (a == null || a.getPassword() == null || !a.getPassword().equals(users.get(a.getUsername())))) {
			send(exchange, 403, "Authentication failed");
			return;
		}
		InfoResponseAuthentication response = new InfoResponseAuthentication();
		response.setSuccessful(true);
		if (Boolean.TRUE.equals(request.isLoginTokenRequested())) {
			response.setLoginToken(token(a.getUsername()));
		}
		send(exchange, 200, gson.toJson(response));
	}

	private void info(HttpExchange exchange) throws IOException {
		InfoRequest request = read(exchange, InfoRequest.class);
		InfoResponse response = new InfoResponse();
		response.setAuthentication(new InfoResponseAuthentication());
		if (hasToken(request.getAuthentication())) {
			response.getAuthentication().setSuccessful(true);
			response.setModules(new InfoResponseModules());
			response.getModules().setModulesList(changedModules(request));
		}
		send(exchange, 200, gson.toJson(response));
	}

	/**
	 * Per module type with a repository folder: the files the client lacks or holds with another
	 * date, and, with size -1, the client's files the repository lacks. The client dates an
	 * installed file to the module date + 1000 ms; up to 2000 ms off from that counts as current.
	 */
	private List<InfoResponseModule> changedModules(InfoRequest request) throws IOException {
		List<InfoResponseModule> result = new ArrayList<>();
		for (ModuleType type : ModuleType.values()) {
			Path dir = repository.resolve(type.name());
			if (!Files.isDirectory(dir)) {
				continue;
			}
			Map<String, Long> clientFiles = new HashMap<>();
			for (InfoRequestModule m : request.getModules().getModulesList()) {
				if (m.getModuleType() == type) {
					clientFiles.put(m.getFilePath(), m.getLastUpdateTimestamp());
				}
			}
			List<Path> files;
			try (Stream<Path> walk = Files.walk(dir)) {
				files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			}
			for (Path file : files) {
				String path = dir.relativize(file).toString().replace(File.separatorChar, '/');
				// JVM/<os>/<name>.zip: only the client's own platform
				if (type == ModuleType.JVM && request.getPlatform() != null
						&& !path.startsWith(request.getPlatform().name().toLowerCase() + "/")) {
					continue;
				}
				Long timestamp = clientFiles.remove(path);
				long date = Files.getLastModifiedTime(file).toMillis();
				if (timestamp == null || Math.abs(timestamp - (date + 1000)) > 2000) {
					result.add(module(type, path, date, Files.size(file)));
				}
			}
			for (Map.Entry<String, Long> gone : clientFiles.entrySet()) {
				// the client also lists folders (UPDATER); one the repository has is no stale file
				if (!Files.exists(dir.resolve(gone.getKey()))) {
					result.add(module(type, gone.getKey(), gone.getValue(), -1));
				}
			}
		}
		return result;
	}

	private static InfoResponseModule module(ModuleType type, String path, long date, long size) {
		InfoResponseModule m = new InfoResponseModule();
		m.setModuleType(type);
		m.setFilePath(path);
		m.setDate(date);
		m.setSize(size);
		m.setPermitted(true);
		return m;
	}

	/**
	 * Sends the file from the byte offset in the Range header on; Content-Range and Content-MD5
	 * describe the whole file.
	 */
	private void update(HttpExchange exchange) throws IOException {
		UpdateRequest request = read(exchange, UpdateRequest.class);
		if (!hasToken(request.getAuthentication())) {
			send(exchange, 401, "Unknown login token");
			return;
		}
		UpdateRequestModule module = request.getModule();
		Path dir = repository.resolve(module.getModuleType().name()).normalize();
		Path file = dir.resolve(module.getFilePath()).normalize();
		if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
			send(exchange, 404, "No such module: " + module);
			return;
		}
		long size = Files.size(file);
		String range = exchange.getRequestHeaders().getFirst("Range");
		long offset = range == null ? 0 : Math.min(Long.parseLong(range.trim()), size);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (size - 1) + "/" + size);
		exchange.getResponseHeaders().set("Content-MD5", md5(file));
		exchange.sendResponseHeaders(200, size == offset ? -1 : size - offset);
		try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skipNBytes(offset);
			in.transferTo(out);
		}
	}

	private static String md5(Path file) throws IOException {
		try (DigestInputStream in = new DigestInputStream(Files.newInputStream(file), MessageDigest.getInstance("MD5"))) {
			in.transferTo(OutputStream.nullOutputStream());
			return Base64.getEncoder().encodeToString(in.getMessageDigest().digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
