// Stand-in for the online translation service that MainActivity posts to, which cannot be reached
// from here. Start it with `java stubs/transapi/TranslateServer.java PORT` and point the proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT) at it.
package transapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TranslateServer {

	/** Mandarin words and their Cantonese ones; yue → zh reads it backwards. */
	static final String[][] WORDS = { { "没有", "冇" }, { "什么", "乜嘢" }, { "是", "係" },
			{ "的", "嘅" }, { "他", "佢" }, { "不", "唔" }, { "看", "睇" }, { "在", "喺" },
			{ "这", "呢" }, { "那", "嗰" }, { "们", "哋" }, { "吃", "食" }, { "说", "讲" } };

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2) {
					form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
				}
			}
			byte[] body = answer(form.get("from"), form.get("to"), form.get("query")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Unlike a real translation service, which translates whole sentences, this stub swaps the
	 * words in WORDS in table order and leaves every other character unchanged; only the zh to yue
	 * and yue to zh pairs are accepted.
	 */
	static String answer(String from, String to, String query) {
		int into = "zh".equals(from) && "yue".equals(to) ? 1 : "yue".equals(from) && "zh".equals(to) ? 0 : -1;
		if (into < 0 || query == null) {
			return "{\"error\":\"unsupported language pair\"}";
		}
		String dst = query;
		for (String[] word : WORDS) {
			dst = dst.replace(word[1 - into], word[into]);
		}
		return "{\"data\":[{\"src\":" + quote(query) + ",\"dst\":" + quote(dst) + "}]}";
	}

	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			json.append(c < ' ' || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return json.append('"').toString();
	}
}
