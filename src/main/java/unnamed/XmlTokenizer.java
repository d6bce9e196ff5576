package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads XML one event at a time: 64 start tag, 16 end tag, 128 text, 8 end of document.
 *
 * A tag event's getText() is the text inside its brackets ("d", "portalpage /"), or an end tag's
 * name; a text event's text is the characters between two tags. Tags must nest.
 */
public final class XmlTokenizer {

	private Reader reader;

	private int peeked = -2;

	private int row = 1;

	private int column = 0;

	private Vector openTags = new Vector();

	public XmlTokenizer(Reader reader) {
		this.reader = reader;
	}

	public final ParseEvent read() throws IOException {
		int c = peek();
		if (c == -1) {
			if (!openTags.isEmpty()) {
				throw error("Unclosed tag " + openTags.lastElement());
			}
			return new ParseEvent(8, null);
		}
		if (c != '<') {
			StringBuffer text = new StringBuffer();
			while ((c = peek()) != -1 && c != '<') {
				text.append(next() == '&' ? entity() : (char) c);
			}
			return new ParseEvent(128, text.toString());
		}
		next();
		StringBuffer inside = new StringBuffer();
		while ((c = next()) != '>') {
			if (c == -1 || c == '<') {
				throw error("Unterminated tag <" + inside);
			}
			inside.append((char) c);
		}
		String tag = inside.toString();
		if (tag.length() == 0) {
			throw error("Empty tag");
		}
		if (tag.charAt(0) == '/') {
			String name = tag.substring(1).trim();
			if (openTags.isEmpty() || !openTags.lastElement().equals(name)) {
				throw error("Unexpected end tag </" + name + ">");
			}
			openTags.removeElementAt(openTags.size() - 1);
			return new TagEvent(16, name);
		}
		// Declarations, comments and empty elements open nothing.
		char first = tag.charAt(0);
		if (first != '?' && first != '!' && !tag.endsWith("/")) {
			int end = 0;
			while (end < tag.length() && tag.charAt(end) > ' ') {
				end++;
			}
			openTags.addElement(tag.substring(0, end));
		}
		return new TagEvent(64, tag);
	}

	// Reads an entity after its '&'
	private char entity() throws IOException {
		StringBuffer name = new StringBuffer();
		int c;
		while ((c = next()) != ';') {
			if (c == -1 || name.length() > 4) {
				throw error("Unterminated entity &" + name);
			}
			name.append((char) c);
		}
		String[] names = { "lt", "gt", "amp", "quot", "apos" };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name.toString())) {
				return "<>&\"'".charAt(i);
			}
		}
		throw error("Unknown entity &" + name + ";");
	}

	private int peek() throws IOException {
		if (peeked == -2) {
			peeked = reader.read();
		}
		return peeked;
	}

	private int next() throws IOException {
		int c = peek();
		peeked = -2;
		if (c == '\n') {
			row++;
			column = 0;
		} else {
			column++;
		}
		return c;
	}

	private XmlParseException error(String message) {
		return new XmlParseException(message, null, row, column);
	}

	private static final class TagEvent extends ParseEvent {
		TagEvent(int type, String text) {
			super(type, text);
		}

		public String getText() {
			return text;
		}
	}
}
