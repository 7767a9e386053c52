/*
 * Turns a whitelist policy's WhiteListedPackages/PackageName nodes into package-name strings, in
 * document order with repeats kept. validate fails when that list is empty, so a policy without
 * any package entry is rejected and the path is reported as missing.
 */
package app.policy;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;

public class ApplicationWhitelistPolicy extends PolicyData {
    ApplicationWhitelistPolicy(MessageNode data) {
        super(data);
    }

    public List<String> getWhitelistedPackages() {
        List<MessageNode> packages = data.findNodes("WhiteListedPackages/PackageName");
        List<String> all = new ArrayList<>(packages.size());
        for (MessageNode p : packages) {
            all.add(p.getValue());
        }

        return all;
    }

    @Override
    public void validate() throws MissingItemException {
        if (getWhitelistedPackages().isEmpty()) {
            throw new MissingItemException("WhiteListedPackages/PackageName", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
