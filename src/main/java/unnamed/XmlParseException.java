/*
 * Reports an XML parse failure as an IOException tagged with row and column, and prints its
 * separately kept cause after its own trace.
 */
package unnamed;

import java.io.IOException;

public class XmlParseException extends IOException {
    public Exception cause;

    public XmlParseException(String msg, Exception cause, int row, int column) {
        // A null msg at row 3, column 7 gives "ParseException @3:7".
        super((msg != null ? msg : "ParseException") + " @" + row + ":" + column);
        this.cause = cause;
    }

    public final void printStackTrace() {
        super.printStackTrace();
        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
