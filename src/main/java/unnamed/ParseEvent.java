/*
 * Holds one token from the XML tokenizer: a numeric type, its text and a position that defaults to
 * -1. The base getItems throws, so size() works only where a subclass supplies items.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
    public int position = -1;
    public int type;
    public String text;
    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }
    public final int size()
    {
        Vector items = getItems();
        if (items == null) {
            return 0;
        }
        return items.size();
    }
    public Vector getItems(){
        throw new RuntimeException("Method not supported for the given event type!");
    }
    public String getText(){
        return null;
    }
    public String toString() {
        return "ParseEvent type=" + type + " text='" + text + "'";
    }
}
