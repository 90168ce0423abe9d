// Stand-in for the host platform's coded exception (unchecked); its message is the error code's.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }
}
