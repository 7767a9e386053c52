/*
 * Outcome of an operation, with no code or value attached.
 */
package app.model;

public enum OperationResult {
    UNKNOWN,
    OK,
    FAILED,
    OTHER_ERROR
}
