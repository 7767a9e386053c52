/*
 * Policy with no required fields, so validation passes without checks.
 */
package app.policy;

import app.message.MessageNode;

public class NoopPolicy extends PolicyData {

	NoopPolicy(final MessageNode data) {
		super(data);
	}

	@Override
	protected void validate() {
		// nothing
	}

}
