/*
 * Overrides only the body step of RestClient.Execute. By default the text is read as usual;
 * otherwise the stream is kept for the caller.
 */
package org.lanririx.breathe;

import java.io.IOException;
import java.io.InputStream;

import org.lanririx.breathe.connection.RestClient;

/**
 * RestClient for binary (gzip) answers. With closeThaStream false the body is not read: getIs()
 * returns the open stream and getResponse() stays null.
 */
public class StreamClient extends RestClient {

	/**
	 * Must be set before Execute. When it is false, the caller gets the stream from getIs and has
	 * to close it.
	 */
	public boolean closeThaStream = true;
	private InputStream is;

	public StreamClient(String url) {
		super(url);
	}

	@Override
	protected void readBody(InputStream body) throws IOException {
		if (closeThaStream)
			super.readBody(body);
		else
			is = body;
	}

	public InputStream getIs() {
		return is;
	}
}
