package chatstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the help chat's outside chat service (the ai.api query endpoint that HelpActivity
 * reaches through AIService.textRequest). A local JDK HttpServer answers the SDK's POSTs to
 * <serviceUrl>query?v=...&sessionId=... with an AIResponse JSON whose speech says back what the
 * request held: the query text or the event name. HelpActivity is pointed here by the setting
 * "chatserviceurl" in WutPreferences.
 */
public class ChatServiceStub {
	private HttpServer server;

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/chat/query", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Ends with "/", as the SDK appends "query" to it. */
	public String getServiceUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/chat/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		JsonObject request = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
		String said = "";
		String speech;
		if (request.has("event")) {
			said = request.getAsJsonObject("event").get("name").getAsString();
			speech = "Event: " + said;
		} else {
			JsonElement query = request.get("query");
			if (query != null && query.isJsonArray() && query.getAsJsonArray().size() > 0)
				said = query.getAsJsonArray().get(0).getAsString();
			else if (query != null && query.isJsonPrimitive())
				said = query.getAsString();
			speech = "You said: " + said;
		}
		String sessionId = request.has("sessionId") ? request.get("sessionId").getAsString() : "";

		JsonObject message = new JsonObject();
		message.addProperty("type", 0);
		message.addProperty("speech", speech);
		JsonArray messages = new JsonArray();
		messages.add(message);
		JsonObject fulfillment = new JsonObject();
		fulfillment.addProperty("speech", speech);
		fulfillment.add("messages", messages);
		// Every answer is a fixed success, with status 200, score 1.0 and an empty action,
		// parameters and contexts, whatever was asked; the api.ai service fills these from the
		// intent it matched and reports failures in status.
		JsonObject result = new JsonObject();
		result.addProperty("source", "agent");
		result.addProperty("resolvedQuery", said);
		result.addProperty("action", "");
		result.addProperty("actionIncomplete", false);
		result.add("parameters", new JsonObject());
		result.add("contexts", new JsonArray());
		result.add("metadata", new JsonObject());
		result.add("fulfillment", fulfillment);
		result.addProperty("score", 1.0);
		JsonObject status = new JsonObject();
		status.addProperty("code", 200);
		status.addProperty("errorType", "success");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject response = new JsonObject();
		response.addProperty("id", UUID.randomUUID().toString());
		response.addProperty("timestamp", df.format(new Date()));
		response.addProperty("lang", request.has("lang") ? request.get("lang").getAsString() : "en");
		response.add("result", result);
		response.add("status", status);
		response.addProperty("sessionId", sessionId);

		byte[] body = response.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}
}
