/*
 * Static helpers that gunzip data from a string, a stream or a byte array and return either text
 * or bytes. They differ in charset and line handling: unzipString and getBytes decode with the
 * platform default charset, while doIt and decompress use UTF-8. The line-based methods rebuild
 * text from readLine, whereas decompress2 and decompress keep the decompressed bytes exactly.
 */
package org.lanririx.breathe;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtil {

	/**
	 * readLine drops line terminators and the lines are joined with no separator, so "a\nb" comes
	 * back as "ab". The string holds the gzip data one byte per char (ISO-8859-1).
	 */
	public static String unzipString(String zippedText) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(
				zippedText.getBytes("ISO-8859-1"));
		GZIPInputStream gzis = new GZIPInputStream(bais);
		InputStreamReader reader = new InputStreamReader(gzis);
		BufferedReader in = new BufferedReader(reader);
		String whole = "";
		while (true) {
			String readed = in.readLine();
			if (readed == null) {
				break;
			}
			whole += readed;
		}
		return whole;
	}

	public static String doIt(InputStream is) throws Exception {

		InputStream gzipStream = new GZIPInputStream(is);
		Reader decoder = new InputStreamReader(gzipStream, "UTF-8");
		BufferedReader buffered = new BufferedReader(decoder);

		StringBuilder stringBuilder = new StringBuilder();

		while (true) {
			String line = buffered.readLine();
			if (line == null)
				break;

			// Every line, including the last, gets "\n", so input without a trailing newline gains
			// one, and "\r\n" endings become "\n".
			stringBuilder.append(line + "\n");
		}
		buffered.close();
		return stringBuilder.toString();

	}

	public static byte[] decompress2(final byte[] contentBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ByteArrayInputStream ins = new ByteArrayInputStream(contentBytes);
			GZIPInputStream zipper = new GZIPInputStream(ins);
			// Copies the raw decompressed bytes with no decoding; any IOException, such as input
			// that is not gzip, becomes an unchecked RuntimeException.
			IOUtils.copy(zipper, out);
			byte[] b = out.toByteArray();

			ins.close();
			out.close();
			return b;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] getBytes(InputStream is) throws Exception {

		InputStream gzipStream = new GZIPInputStream(is);
		Reader decoder = new InputStreamReader(gzipStream);
		BufferedReader in = new BufferedReader(decoder);
		String readed;
		StringBuilder whole = new StringBuilder();
		while ((readed = in.readLine()) != null) {
			System.out.println(readed);
			whole.append(readed).append("\n");
		}

		// The bytes come from re-encoding the lines with the platform default charset, each ended
		// by "\n", so they can differ from the decompressed bytes.
		return whole.toString().getBytes();

	}

	public static String decompress(byte[] compressedBytes) {
		String result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(compressedBytes);

			GZIPInputStream zipIn = new GZIPInputStream(bais);

			byte[] buffer = new byte[1024];
			int offset = -1;
			// Any failure is printed and result stays null, so callers get null rather than an
			// exception.
			while ((offset = zipIn.read(buffer)) != -1) {
				baos.write(buffer, 0, offset);
			}

			result = new String(baos.toByteArray(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
