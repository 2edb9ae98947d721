/*
 * A runtime exception that carries an optional cause, module name, method name, message and
 * numeric code. It also holds one process-wide counter that hands out sequential ids, which other
 * classes take as their error codes. toString puts the module and method first, then the message,
 * then the cause.
 */
package unnamed;

public final class AppException extends RuntimeException {
    private Exception cause   = null;
    private int       code    = 0;
    private String    message = null;
    private String    module  = null;
    private String    method  = null;
    /**
     * Starts at 1 and is shared by every caller of nextId, so ids taken in static initializers
     * depend on the order in which classes load.
     */
    private static int counter = 1;
    
    public AppException() {
    }

    // Gets a new ID
    public static synchronized int nextId() {
        return counter++;
    }

    public AppException(String msg) {
        this.message = msg;
    }

    public AppException(final Exception cause, final String module,
                        final String method, final String msg, final int code) {
        this.cause   = cause;
        this.module  = module;
        this.method  = method;
        this.message = msg;
        this.code    = code;
    }
    
    public final int getCode() {
        return code;
    }
    
    public final String getMessage() {
        return message;
    }

    /**
     * Example: module "Directory", method "internalize", message "bad" and no cause give
     * "[Directory.internalize()] bad". With only a method set the prefix is "[m()] ", and with
     * nothing set the result is "".
     */
    public final String toString() {
        final StringBuffer returnMessage = new StringBuffer();
        
        if (module != null || method != null) {
            returnMessage.append("[");

            if (module != null) {
                returnMessage.append(module);
            }

            if (method != null) {
                if (module != null) {
                    returnMessage.append(".");
                }

                returnMessage.append(method).append("()");
            }

            returnMessage.append("] ");
        }

        if (message != null) {
            returnMessage.append(message);
        }

        if (cause != null) {
            returnMessage.append(": ").append(cause.toString());
        }

        return returnMessage.toString();
    }
}
