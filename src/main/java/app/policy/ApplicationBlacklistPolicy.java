/*
 * Turns a blacklist policy's BlackListedPackages/PackageName nodes into package-name strings, in
 * document order with repeats kept. validate fails when that list is empty, so a policy with no
 * package entries is rejected and the path is reported as the missing item.
 */
package app.policy;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;

public class ApplicationBlacklistPolicy extends PolicyData {
    ApplicationBlacklistPolicy(MessageNode data) {
        super(data);
    }

    public List<String> getBlacklistedPackages() {
        List<MessageNode> packages = data.findNodes("BlackListedPackages/PackageName");
        List<String> allPackages = new ArrayList<>(packages.size());
        for (MessageNode p : packages) {
            allPackages.add(p.getValue());
        }

        return allPackages;
    }

    @Override
    public void validate() throws MissingItemException {
        if (getBlacklistedPackages().isEmpty()) {
            throw new MissingItemException("BlackListedPackages/PackageName", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
