/*
 * Tests the JSON stream factory: a generator writes one small object with a non-ASCII value, and
 * the parser must read back its field name and value in each byte encoding. It also checks that
 * the output decorator replaces both the byte stream and the writer given to generators, and that
 * the byte-array input decorator replaces the data unless it returns null. Last, it checks how
 * JsonLocation compares, hashes and prints.
 */
package org.mellabex.core;

import static org.junit.Assert.*;

import java.io.*;
import org.codehaus.jackson.*;
import org.codehaus.jackson.io.*;
import org.junit.Test;

public class JsonStreamFactoryTest {
	/**
	 * Writes {"a":"éx"} and closes the generator so that everything written reaches the target.
	 */
	static void write(JsonGenerator g) throws IOException {
		g.writeStartObject();
		g.writeStringField("a", "\u00e9x");
		g.writeEndObject();
		g.close();
	}

	/**
	 * Reads the first field as name=value, and requires that the data opens with an object.
	 */
	static String read(JsonStreamFactory f, byte[] data) throws IOException {
		JsonParser p = f.createParser(data);
		assertEquals(JsonToken.START_OBJECT, p.nextToken());
		p.nextToken();
		String s = p.getCurrentName() + "=";
		p.nextToken();
		return s + p.getText();
	}

	@Test
	public void generatorOutputReadsBackInUtf8AndUtf16() throws IOException {
		JsonStreamFactory f = new JsonStreamFactory(null);
		ByteArrayOutputStream utf8 = new ByteArrayOutputStream(), utf16 = new ByteArrayOutputStream();
		write(f.createGenerator(utf8));
		write(f.createGenerator(utf16, JsonEncoding.UTF16_BE));
		// é lies outside ASCII, so it shows the encoding in both outputs; createParser is given no
		// encoding and must detect UTF-16 from the bytes.
		assertEquals("{\"a\":\"\u00e9x\"}", utf8.toString("UTF-8"));
		assertEquals("a=\u00e9x", read(f, utf8.toByteArray()));
		assertEquals("{\"a\":\"\u00e9x\"}", utf16.toString("UTF-16BE"));
		assertEquals("a=\u00e9x", read(f, utf16.toByteArray()));
	}

	@Test
	public void decoratorsAppliedWhereSet() throws IOException {
		JsonStreamFactory f = new JsonStreamFactory(null);
		final ByteArrayOutputStream redirected = new ByteArrayOutputStream();
		final StringWriter redirectedChars = new StringWriter();
		f.outputDecorator = new OutputDecorator() {
			public OutputStream decorate(IOContext c, OutputStream out) { return redirected; }
			public Writer decorate(IOContext c, Writer w) { return redirectedChars; }
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(f.createGenerator(out));
		// The UTF-32 generator writes through the Writer decorator and the default one through the
		// OutputStream decorator, so nothing reaches out.
		write(f.createGenerator(out, JsonEncoding.UTF32_BE));
		assertEquals(0, out.size());
		assertEquals("{\"a\":\"\u00e9x\"}", redirected.toString("UTF-8"));
		assertEquals("{\"a\":\"\u00e9x\"}", redirectedChars.toString());

		final byte[][] replacement = {"{\"b\":\"y\"}".getBytes()};
		f.inputDecorator = new InputDecorator() {
			public InputStream decorate(IOContext c, InputStream in) { return null; }
			// The replacement sits in a one-element array so that the test can later set it to
			// null while the anonymous class still reads it.
			public InputStream decorate(IOContext c, byte[] d, int o, int l) { return replacement[0] == null ? null : new ByteArrayInputStream(replacement[0]); }
			public Reader decorate(IOContext c, Reader r) { return null; }
		};
		assertEquals("b=y", read(f, "{\"a\":\"x\"}".getBytes()));
		replacement[0] = null;
		// When the decorator returns null, the original bytes are parsed.
		assertEquals("a=x", read(f, "{\"a\":\"x\"}".getBytes()));
	}

	@Test
	public void locationEqualityHashAndText() {
		// b passes an extra -1 in front of the same position and still equals a, so that argument
		// takes no part in equality or the hash.
		JsonLocation a = new JsonLocation("src", 10, 2, 3), b = new JsonLocation("src", -1, 10, 2, 3);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new JsonLocation("src", 10, 2, 4));
		assertNotEquals(a, new JsonLocation("other", 10, 2, 3));
		// A null source differs from a named one, but two null sources are equal, and a null
		// source prints as UNKNOWN.
		assertNotEquals(a, new JsonLocation(null, 10, 2, 3));
		assertEquals(new JsonLocation(null, 1, 1, 1), new JsonLocation(null, 1, 1, 1));
		assertEquals("[Source: src; line: 2, column: 3]", a.toString());
		assertEquals("[Source: UNKNOWN; line: 1, column: 1]", new JsonLocation(null, 1, 1, 1).toString());
		// NA prints N/A with line and column -1.
		assertEquals("[Source: N/A; line: -1, column: -1]", JsonLocation.NA.toString());
	}
}
