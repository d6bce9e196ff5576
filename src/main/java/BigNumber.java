// A decimal fixed-point number with six places after the point: the code's stand-in for floats.
// Every operation changes this number and leaves its argument as it was.
public class BigNumber {
    // set by PageView.loadFont; the loops that read it stop early
    public static boolean stopped = false;

    private static final long ONE = 1000000L;

    private long value;

    public BigNumber() {
        value = 0;
    }

    public BigNumber(int number) {
        value = number * ONE;
    }

    // decimal text such as "-12.375"; a blank string is 0
    public BigNumber(String text) {
        text = text.trim();
        if (text.length() == 0) {
            return;
        }
        boolean negative = text.charAt(0) == '-';
        int point = text.indexOf('.');
        String whole = point < 0 ? text : text.substring(0, point);
        String part = point < 0 ? "" : (text.substring(point + 1) + "000000").substring(0, 6);
        value = Math.abs(Long.parseLong(whole.length() == 0 || whole.equals("-") ? "0" : whole)) * ONE
                + (part.length() == 0 ? 0 : Long.parseLong(part));
        if (negative) {
            value = -value;
        }
    }

    public BigNumber(BigNumber other) {
        value = other.value;
    }

    public void add(BigNumber other) {
        value += other.value;
    }

    public void subtract(BigNumber other) {
        value -= other.value;
    }

    public void multiply(BigNumber other) {
        value = value * other.value / ONE;
    }

    public void divide(BigNumber other) {
        value = value * ONE / other.value;
    }

    // keeps the integer part
    public void floor() {
        value -= value % ONE;
    }

    // keeps the part after the point
    public void fraction() {
        value %= ONE;
    }

    public int toInt() {
        return (int) (value / ONE);
    }

    public boolean isGreaterThan(BigNumber other) {
        return value > other.value;
    }

    public boolean isAtLeast(BigNumber other) {
        return value >= other.value;
    }

    public boolean isAtMost(BigNumber other) {
        return value <= other.value;
    }

    public boolean isLessThan(BigNumber other) {
        return value < other.value;
    }

    public boolean isEqual(BigNumber other) {
        return value == other.value;
    }
}
