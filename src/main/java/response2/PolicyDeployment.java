/*
 * Builds policy objects from the PolicyDeployment nodes of a message tree through
 * PolicyDataFactory. execute requires at least one policy and then leaves each policy's own
 * validation to its verify method.
 */
package response2;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.MessageType;
import app.policy.PolicyData;
import app.policy.PolicyDataFactory;

import java.util.ArrayList;
import java.util.List;

public class PolicyDeployment extends Message2 {

    public PolicyDeployment(MessageNode root) {
        super(root, MessageType.POLICY_DEPLOYMENT);
    }

    @Override
    public void execute() throws MissingItemException {

        List<PolicyData> policyEntries = getPolicyDeployments();

        // Nodes the factory returned null for are already dropped, so a message in which every
        // policy node yields null fails here as if it had none.
        if (policyEntries.isEmpty()) {
            throw new MissingItemException("PolicyDeployment", MessageType.POLICY_DEPLOYMENT);
        }

        for(PolicyData policyData : policyEntries) {
            // Validation is delegated to each PolicyData. Policies are verified in list order, so
            // any failure raised by verify stops the loop at that policy.
            policyData.verify();
        }
    }

    public List<PolicyData> getPolicyDeployments() {
        List<PolicyData> policyEntries = new ArrayList<>();

        List<MessageNode> policyNodes = root.findNodes("PolicyDeployment");
        for (MessageNode node : policyNodes) {
            PolicyData policyData = PolicyDataFactory.create(node);

            // Null results are skipped rather than added, so the returned list never contains
            // null.
            if (policyData != null) {
                policyEntries.add(policyData);
            }
        }

        return policyEntries;
    }
}
