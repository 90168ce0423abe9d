// Stand-in for the host platform's exception helper: one line naming the code, the message and the exception class.
package kd.bos.exception;

public class KDExceptionKit {

    /** "code: message (exception class)"; the class part is left out without a throwable. */
    public static String formatErrorMessage(ErrorCode errorCode, Throwable t) {
        String text = errorCode.getCode() + ": " + errorCode.getMessage();
        return t == null ? text : text + " (" + t.getClass().getName() + ")";
    }
}
