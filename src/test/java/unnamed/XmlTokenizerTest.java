/*
 * Checks that XmlTokenizer turns a document into a sequence of typed events and throws
 * XmlParseException on malformed input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class XmlTokenizerTest {

    /**
     * Renders each event as its type number, then its quoted text field for type 128 or its
     * getText() in angle brackets for every other type; type 8 ends the loop and is appended with
     * nothing after it.
     */
    private static String events(String xml) throws IOException {
        XmlTokenizer tokenizer = new XmlTokenizer(new StringReader(xml));
        StringBuilder out = new StringBuilder();
        for (ParseEvent event = tokenizer.read(); ; event = tokenizer.read()) {
            out.append(event.type);
            if (event.type == 8) {
                return out.toString();
            }
            out.append(event.type == 128 ? "'" + event.text + "' " : "<" + event.getText() + "> ");
        }
    }

    @Test
    public void tagsTextAndEndOfDocument() throws IOException {
        // The entity &amp; arrives decoded as 'A & B', the newline between elements is a text
        // event of its own, and the self-closing tag yields a single 64 with no 16 after it.
        assertEquals("64<?xml version=\"1.0\"?> 64<dir> 64<d> 128'A & B' 16<d> 128'\n' 64<portalpage /> 16<dir> 8",
                events("<?xml version=\"1.0\"?><dir><d>A &amp; B</d>\n<portalpage /></dir>"));
    }

    @Test
    public void malformedInputThrows() throws IOException {
        // In order: a mismatched end tag, an unclosed element, an unfinished tag, an empty tag, an
        // unknown entity, and an end tag after the root has closed.
        String[] malformed = { "<d>x</f>", "<d>x", "<d", "<>", "a &bogus; b", "<d>x</d></d>" };
        for (String xml : malformed) {
            try {
                events(xml);
                fail("no error for " + xml);
            } catch (XmlParseException expected) {
            }
        }
    }
}
