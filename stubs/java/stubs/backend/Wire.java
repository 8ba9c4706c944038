package stubs.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What BackendServer (the stand-in for the app's server) reads and writes on the wire, with the JDK
 * alone: a JSON writer for maps, lists and strings, and readers of form-urlencoded and
 * multipart/form-data bodies.
 */
final class Wire {

	/** An uploaded file part. */
	static final class Part {
		final String filename, type;
		final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private Wire() {
	}

	/** Map → object (null values left out), Collection → array, anything else → a string. */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (e.getValue() == null)
					continue;
				if (!first)
					sb.append(',');
				first = false;
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			str(sb, v == null ? "" : String.valueOf(v));
		}
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}

	/** Adds the pairs of a query string or an urlencoded body; a later key wins. */
	static void form(String s, Map<String, String> out) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				out.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a badly encoded pair is left out
			}
		}
	}

	/** Splits a multipart/form-data body into its text fields and its file parts. */
	static void multipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find())
			return;
		String delim = "--" + bm.group(1).trim();
		// ISO-8859-1 maps each byte to one char and back, so file bytes survive the string work
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (s.startsWith("--", start))
				break;
			int next = s.indexOf("\r\n" + delim, start);
			if (next < 0)
				break;
			String part = s.substring(Math.min(start + 2, next), next);
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String head = part.substring(0, h);
				byte[] content = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
				if (name != null && filename != null)
					files.put(name, new Part(filename, tm.find() ? tm.group(1).trim() : "application/octet-stream", content));
				else if (name != null)
					params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
