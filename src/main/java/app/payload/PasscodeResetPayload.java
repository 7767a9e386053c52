package app.payload;

import app.security.SecurityAction;

/**
 * RESET_PASSCODE / RESET_PROFILE_PASSCODE: the reset password token the client sent earlier in
 * its QUERY, returned by the server to authorize the reset.
 */
public class PasscodeResetPayload extends SecurityAction {
    private final byte[] passcode;

    public PasscodeResetPayload(byte[] aPasscode) {
        passcode = aPasscode;
    }

    public byte[] getPasscode() {
        return passcode;
    }
}
