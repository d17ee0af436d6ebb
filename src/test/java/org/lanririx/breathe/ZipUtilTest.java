package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class ZipUtilTest {

	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	@Test
	public void doItKeepsEveryLineWithItsBreak() throws Exception {
		assertEquals("a;b\nc;d\n", ZipUtil.doIt(new ByteArrayInputStream(gzip("a;b\nc;d"))));
	}
}
