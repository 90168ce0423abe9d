// Stand-in for the host platform's exception helper: one line naming the code, the message and the exception class.
package kd.bos.exception;

public class KDExceptionKit {

    /** "code: message (exception class)". */
    public static String formatErrorMessage(ErrorCode errorCode, Throwable t) {
        return errorCode.getCode() + ": " + errorCode.getMessage() + " (" + t.getClass().getName() + ")";
    }
}
