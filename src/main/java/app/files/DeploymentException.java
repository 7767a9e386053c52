package app.files;

/**
 * Exception thrown on file deployment errors.
 */
public class DeploymentException extends Exception
{
    /**
     * Error code.
     */
    private final ErrorCode errorCode;

    /**
     * Optional error message.
     */
    private final String message;

    /**
     * Deployment error codes.
     */
    public enum ErrorCode
    {
        /**
         * These numbers are separate from the error codes the handler stores. For example,
         * DESTINATION_UNWRITABLE is stored there as 5, and 9 there means archive removal.
         */
        SOURCE_DOESNT_EXIST(1, "Application cannot read source file(s), possibly it doesn't have rights to do it."),
        SOURCE_UNREADABLE(2, "Source unavailable."),
        DESTINATION_UNWRITABLE(3, "Application cannot write to destination folder, possibly app doesn't have rights or SD card is unavailable."),
        /**
         * Has no description, so getDescription returns null unless a message was given.
         */
        OTHER_IO_ERROR(4),
        DELETION_FAILED(5, "Application cannot delete target file/folder, possibly app doesn't have rights or SD card is unavailable."),
        SOURCE_NOT_FILE(6, "Source is not a file."),
        SOURCE_NOT_DIRECTORY(7, "Source is not a directory."),
        DIRECTORY_CREATION_FAILED(8, "Failed to create directory."),
        ZIPSLIP_DETECTED(9, "Zip Slip detected. Operation was cancelled.");

        private final int code;
        private final String description;

        ErrorCode(int code)
        {
            this.code = code;
            this.description = null;
        }

        ErrorCode(int code, String description)
        {
            this.code = code;
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }
    }

    /**
     * Creates exception for specified error code.
     *
     * @param aErrorCode error code
     */
    public DeploymentException(ErrorCode aErrorCode)
    {
        // The exception message is the code's description, which is null for OTHER_IO_ERROR.
        super(aErrorCode.getDescription());
        errorCode = aErrorCode;
        this.message = null;
    }

    /**
     * Gets description of error. If exception message was set, it overrides error code description.
     *
     * @return description of error
     */
    public String getDescription()
    {
        // A message given to the constructor takes precedence over the code's description.
        return (message == null) ? errorCode.getDescription() : message;
    }

    /**
     * Creates exception for specified error code with details message.
     *
     * @param aErrorCode error code
     * @param aMessage   details message
     */
    public DeploymentException(ErrorCode aErrorCode, String aMessage)
    {
        super(aMessage);
        errorCode = aErrorCode;
        message = aMessage;
    }
}
