// Stand-in for the Mojang/crafatar web services the skin pages call (profile by name, session textures, skin PNGs), served on 127.0.0.1.
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Holds a fixed set of players (the names the Browse page lists) with UUIDs derived from their names and skins it draws
 * itself, and answers lookups from that data. The mod reaches it when started with -Demoteselect.skinApi=BASE_URL.
 * Start: {@code java -cp <classes+gson> standin.web.SkinWebStandIn [port]} (default port: property skinApi.port or 8765).
 */
public final class SkinWebStandIn {
	static final List<String> NAMES = List.of(
			"Notch", "jeb_", "Dinnerbone", "Grumm", "Technoblade", "Dream", "CaptainSparklez",
			"Philza", "TommyInnit", "Tubbo", "Ranboo", "Sapnap", "GeorgeNotFound", "BadBoyHalo",
			"Skeppy", "AntVenom", "Stampy", "DanTDM", "iBallisticSquid", "PrestonPlayz",
			"Unspeakable", "MumboJumbo", "Grian", "SmallishBeans", "EthosLab", "BdoubleO100",
			"xisumavoid", "GoodTimesWithScar", "PearlescentMoon", "GeminiTay", "ImpulseSV",
			"Keralis", "Docm77", "VintageBeef", "Hypixel", "Mineplex", "Wynncraft", "Purpled",
			"TapL", "Fruitberries", "IlluminaHD", "Quig", "PeteZahHutt", "HBomb94",
			"Vikkstar123", "Lachlan", "JeromeASF", "BajanCanadian"
	);
	// Players whose skin is still in the old 64x32 layout.
	static final List<String> LEGACY = List.of("Notch");

	private final HttpServer server;
	private final Map<String, Player> byName = new HashMap<>();
	private final Map<String, Player> byId = new HashMap<>();
	private final Map<String, byte[]> textures = new HashMap<>();

	record Player(String name, String id, boolean slim, String textureHash) {
	}

	private SkinWebStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String name : NAMES) {
			// Each id is the name-based version 3 UUID that offline mode derives from the name,
			// unlike real Mojang accounts, whose ids are random version 4 UUIDs, so a name here
			// always maps to the same id.
			String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
			byte[] png = drawSkin(name, LEGACY.contains(name));
			String hash = sha256(png);
			// The slim model is picked from the id's first hex digit, where '0' (48) and 'd' (100)
			// both give 0 after masking with 3, whereas the real session service reports the model
			// the player chose.
			Player player = new Player(name, id, (id.charAt(0) & 3) == 0, hash);
			textures.put(hash, png);
			byName.put(name.toLowerCase(Locale.ROOT), player);
			byId.put(id, player);
		}
		server.createContext("/", this::handle);
	}

	public static SkinWebStandIn start(int port) throws IOException {
		SkinWebStandIn standIn = new SkinWebStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("skinApi.port", 8765);
		SkinWebStandIn standIn = start(port);
		System.out.println("Skin web stand-in at " + standIn.baseUrl() + " (run the client with -Demoteselect.skinApi=" + standIn.baseUrl() + ")");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String last = path.substring(path.lastIndexOf('/') + 1);
		Player byUuid = byId.get(last.replace("-", "").toLowerCase(Locale.ROOT));
		try (exchange) {
			if (path.startsWith("/users/profiles/minecraft/")) {
				Player player = byName.get(last.toLowerCase(Locale.ROOT));
				JsonObject json = new JsonObject();
				if (player == null) {
					json.addProperty("path", path);
					json.addProperty("errorMessage", "Couldn't find any profile with name " + last);
					send(exchange, 404, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				json.addProperty("id", player.id());
				json.addProperty("name", player.name());
				send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/session/minecraft/profile/")) {
				if (byUuid == null) {
					send(exchange, 204, "application/json", new byte[0]);
					return;
				}
				// The query string is never read, so a request with unsigned=false still gets no
				// signature field, unlike the real session server.
				send(exchange, 200, "application/json", sessionProfile(byUuid).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/texture/") && textures.containsKey(last)) {
				send(exchange, 200, "image/png", textures.get(last));
			} else if (path.startsWith("/skins/") && byUuid != null) {
				send(exchange, 200, "image/png", textures.get(byUuid.textureHash()));
			} else {
				send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private String sessionProfile(Player player) {
		JsonObject skin = new JsonObject();
		// The texture link points back at this server rather than at the public texture host, and
		// its hash is the SHA-256 of the locally drawn PNG.
		skin.addProperty("url", baseUrl() + "/texture/" + player.textureHash());
		if (player.slim()) {
			JsonObject metadata = new JsonObject();
			metadata.addProperty("model", "slim");
			skin.add("metadata", metadata);
		}
		JsonObject texturesJson = new JsonObject();
		texturesJson.add("SKIN", skin);
		JsonObject value = new JsonObject();
		value.addProperty("timestamp", System.currentTimeMillis());
		value.addProperty("profileId", player.id());
		value.addProperty("profileName", player.name());
		value.add("textures", texturesJson);
		JsonObject property = new JsonObject();
		property.addProperty("name", "textures");
		property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8)));
		JsonArray properties = new JsonArray();
		properties.add(property);
		JsonObject json = new JsonObject();
		json.addProperty("id", player.id());
		json.addProperty("name", player.name());
		json.add("properties", properties);
		return json.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream output = exchange.getResponseBody()) {
				output.write(body);
			}
		}
	}

	// Draws a plain skin in the player's own colours: 64x64, or the legacy 64x32 layout (no left limbs).
	static byte[] drawSkin(String name, boolean legacy) throws IOException {
		Random random = new Random(name.toLowerCase(Locale.ROOT).hashCode());
		Color skin = Color.getHSBColor(0.07F, 0.3F + random.nextFloat() * 0.3F, 0.55F + random.nextFloat() * 0.4F);
		Color hair = Color.getHSBColor(random.nextFloat(), 0.6F, 0.2F + random.nextFloat() * 0.5F);
		Color shirt = Color.getHSBColor(random.nextFloat(), 0.7F, 0.8F);
		Color pants = Color.getHSBColor(random.nextFloat(), 0.6F, 0.45F);
		Color shoes = pants.darker().darker();
		BufferedImage image = new BufferedImage(64, legacy ? 32 : 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		rect(g, skin, 0, 8, 32, 8);
		rect(g, hair, 8, 0, 8, 8);
		rect(g, skin, 16, 0, 8, 8);
		rect(g, hair, 0, 8, 32, 2);
		rect(g, hair, 24, 8, 8, 8);
		rect(g, Color.WHITE, 9, 12, 2, 1);
		rect(g, Color.WHITE, 13, 12, 2, 1);
		rect(g, hair.darker(), 10, 12, 1, 1);
		rect(g, hair.darker(), 13, 12, 1, 1);
		rect(g, skin.darker(), 11, 14, 2, 1);
		rect(g, shirt, 20, 16, 16, 4);
		rect(g, shirt, 16, 20, 24, 12);
		limb(g, 0, 16, pants, shoes, 9);
		limb(g, 40, 16, shirt, skin, 4);
		if (!legacy) {
			limb(g, 16, 48, pants, shoes, 9);
			limb(g, 32, 48, shirt, skin, 4);
		}
		g.dispose();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ImageIO.write(image, "png", output);
		return output.toByteArray();
	}

	// A limb block at (x, y): top and bottom faces, then the four side faces, upper colour down to row split.
	private static void limb(Graphics2D g, int x, int y, Color upper, Color lower, int split) {
		rect(g, upper, x + 4, y, 4, 4);
		rect(g, lower, x + 8, y, 4, 4);
		rect(g, upper, x, y + 4, 16, split);
		rect(g, lower, x, y + 4 + split, 16, 12 - split);
	}

	private static void rect(Graphics2D g, Color color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	private static String sha256(byte[] bytes) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
		} catch (NoSuchAlgorithmException exception) {
			throw new IOException(exception);
		}
	}
}
