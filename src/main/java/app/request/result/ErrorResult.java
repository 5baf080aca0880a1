/*
 * Gives an error result whose text form is fixed, with code zero.
 */
package app.request.result;

public class ErrorResult {
    @Override
    public String toString() {
        return String.format("ErrorResult(%d=%s, %s)", 0, null, null);
    }
}
