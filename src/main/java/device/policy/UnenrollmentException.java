/*
 * Carries an unenrollment failure as a fixed ErrorCode plus a free-form message. getCode returns
 * the code's number and getDetail returns the message, and SecurityActionExecutor's
 * executeUnenroll stores both on the failed action record.
 */
package device.policy;

public class UnenrollmentException  extends Exception {

    public UnenrollmentException(ErrorCode aErrorCode, String aMessage) {
        this.errorCode = aErrorCode;
        this.message = aMessage;
    }

    public int getCode() {
        return this.errorCode.getCode();
    }

    public String getDetail() {
        return this.message;
    }

	/**
	 * Numbers run from 100 to 106, one per failing step or refused mode. Only the number leaves
	 * this class; getDetail returns the constructor message, not this description.
	 */
	public enum ErrorCode {
        WIFI_NETWORK_REMOVAL_FAILED(100, "Failed to remove previously added WiFi configurations"),
        SETTINGS_REMOVAL_FAILED(101, "Failed to remove client settings from the device"),
        EXCHANGE_ACCOUNT_REMOVAL_FAILED(102, "Failed to remove Exchange accounts from the device"),
        EMAIL_ACCOUNT_REMOVAL_FAILED(103, "Failed to remove Email accounts from the device"),
        ADMIN_EXCEPTION_IN_WORK_PROFILE(104, "Failed to remove Work Profile"),
        DEVICE_OWNER(105, "Unable to unenroll Fully Managed device, use Wipe device to remove management"),
        WORK_PROFILE_ON_COD(106, "Unable to unenroll Fully Managed device with Work Profile, use Wipe device to remove management");

        ErrorCode(int aCode, String aDescription) {
            this.code = aCode;
            this.description = aDescription;
        }

        public int getCode() { return this.code; }

        private final String description;
        private final int code;
    }

    private final ErrorCode errorCode;
    private final String message;

}
