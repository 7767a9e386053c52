/*
 * Immutable pair of the status an enforcer reports and a guid, which PolicyHandlerImpl stores as
 * the deployment record's identifier.
 */
package device.policy2;

import app.model.ProcessStatus;

class EnforcementResult
{
    private final String guid;
    private final ProcessStatus status;
    
    public EnforcementResult(final ProcessStatus status, final String guid) {
        this.status = status;
        this.guid = guid;
    }
    
    public String getGuid() {
        return this.guid;
    }
    
    public ProcessStatus getStatus() {
        return this.status;
    }
}
