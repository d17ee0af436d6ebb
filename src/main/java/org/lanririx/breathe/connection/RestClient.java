/*
 * AddParam collects name and value pairs. Execute encodes them once into a single query string and
 * sends it as the URL query for any method but POST, or as the request body for POST. It then
 * hands the response stream to readBody. readBody is the step subclasses can replace: the base
 * version stores the text for getResponse.
 */
package org.lanririx.breathe.connection;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * HTTP client for the community server. Every parameter is URL-encoded (UTF-8) into the query
 * string, or into a form body for POST. Execute throws on any network or HTTP error; the body is
 * then read line by line with "\n" after each line.
 */
public class RestClient {

	/**
	 * Kept across Execute calls, so a second Execute sends the same parameters again.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	private final String url;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	/**
	 * Parameters are sent in the order they were added.
	 */
	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] p : params) {
			// Example: (a, 1) and (b, "x y") give a=1&b=x+y.
			if (query.length() > 0)
				query.append('&');
			// A null value throws here, so no request is sent.
			query.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}

		HttpURLConnection con;
		if (method == RequestMethod.POST) {
			con = (HttpURLConnection) new URL(url).openConnection();
			// With output enabled, HttpURLConnection sends a body and switches the request to
			// POST.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(query.toString().getBytes("UTF-8"));
			os.close();
		} else {
			// Without parameters no "?" is added, so the bare URL is requested.
			con = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
		}
		// Status codes of 400 and above throw here.
		readBody(con.getInputStream());
	}

	/**
	 * The context is not needed for the request.
	 */
	public void Execute(RequestMethod method, Context ctx) throws Exception {
		Execute(method);
	}

	protected void readBody(InputStream body) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine accepts "\r\n" as well, so every line ends in a single "\n", including a last
		// line that had none.
		while ((line = reader.readLine()) != null)
			sb.append(line).append("\n");
		reader.close();
		// Set only after the whole body was read; an exception before this point leaves the
		// previous response in place.
		response = sb.toString();
	}

	/**
	 * The body of the last successful Execute, or null.
	 */
	public String getResponse() {
		return response;
	}
}
