/*
 * Pairs an integer code with a message, defaulting to 0 and an empty string, and holds a fixed
 * list of three retry delays: 5, 20 and 65.
 */
package app.dfu;

public class DfuTask {
    public int code;
    public String  message;

    public DfuTask() {
        code = 0;
        message = "";
    }

    @Override
    public String toString() {
        return String.format("DfuTask(%d, %s)", code, message);
    }

    public DfuTask(int code
            , String message) {
        this.code = code;
        this.message = message;
    }

     public static final int[] RETRY_DELAYS = new int[] {
        5, 20, 65
    };
}
