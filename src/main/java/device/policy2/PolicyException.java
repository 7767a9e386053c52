/*
 * Checked failure thrown by policy enforcement and removal. It carries an ErrorReason whose
 * integer code PolicyHandlerImpl stores on failed deployment records.
 */
package device.policy2;

import android.util.SparseArray;

public class PolicyException extends Exception
{
    private final ErrorReason reason;
    
    /**
     * The reason must be non-null wherever PolicyHandlerImpl handles the exception, because its
     * failure paths call getCode on it.
     */
    public PolicyException(final String message, final ErrorReason reason) {
        super(message);
        this.reason = reason;
    }
    
    public ErrorReason getErrorReason() {
        return this.reason;
    }
    
    public enum ErrorReason
    {
        FEATURE_NOT_SUPPORTED(1), 
        ADMIN_DISABLED(2), 
        SAFE_NOT_SUPPORTED(3), 
        OTHER(4);
        
        private static final SparseArray<ErrorReason> CODE_MAP;
        private final int code;
        
        static {
            CODE_MAP = new SparseArray<>();
            final ErrorReason[] values = values();
            for (int length = values.length, i = 0; i < length; ++i) {
                final ErrorReason errorReason = values[i];
                ErrorReason.CODE_MAP.put(errorReason.code, errorReason);
            }
        }
        
        private ErrorReason(final int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
    }
}
