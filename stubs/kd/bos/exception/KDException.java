// Stand-in for the host platform's coded exception (unchecked); its message is the error code's, filled with the args.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode.getMessage(), args));
    }

    private static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        return message.contains("{0") ? MessageFormat.format(message, args) : String.format(message, args);
    }
}
