/*
 * Immutable value of sign-in options: four request flags, a server client id, a hosted domain, an
 * account name and two Long timestamps. Equality and hashing cover all nine fields, so a holder
 * built with the same values as another is interchangeable with it.
 */
package signin.client;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.Objects;

public final class SignInOptionsHolder implements Api.ApiOptions
{
    public static final SignInOptionsHolder DEFAULT;
    private final boolean idTokenRequested;
    private final boolean serverAuthRequested;
    private final String serverClientId;
    private final boolean forceCodeForRefreshToken;
    private final boolean accountNameRequested;
    private final String hostedDomain;
    private final String accountName;
    private final Long firstTimestamp;
    private final Long lastTimestamp;
    
    static {
        // The all-off instance: every flag is false and every reference field is null.
        DEFAULT = new SignInOptionsHolder(false, false, null, false, null, null, false, null, null);
    }
    
    /**
     * Package-private, and the parameter order differs from the field order: hostedDomain and
     * accountName come before accountNameRequested. For example, DEFAULT's seventh argument is
     * accountNameRequested.
     */
    SignInOptionsHolder(final boolean idTokenRequested, final boolean serverAuthRequested, final String serverClientId, final boolean forceCodeForRefreshToken, final String hostedDomain, final String accountName, final boolean accountNameRequested, final Long firstTimestamp, final Long lastTimestamp) {
        this.idTokenRequested = idTokenRequested;
        this.serverAuthRequested = serverAuthRequested;
        this.serverClientId = serverClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.accountNameRequested = accountNameRequested;
        this.hostedDomain = hostedDomain;
        this.accountName = accountName;
        this.firstTimestamp = firstTimestamp;
        this.lastTimestamp = lastTimestamp;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptionsHolder)) {
            return false;
        }
        final SignInOptionsHolder signInOptionsHolder = (SignInOptionsHolder)o;
        // Reference fields are compared with Objects.equal, which accepts null on either side, so
        // the Long timestamps are compared by value, not by identity.
        return this.idTokenRequested == signInOptionsHolder.idTokenRequested && this.serverAuthRequested == signInOptionsHolder.serverAuthRequested && Objects.equal(this.serverClientId, signInOptionsHolder.serverClientId) && this.forceCodeForRefreshToken == signInOptionsHolder.forceCodeForRefreshToken && this.accountNameRequested == signInOptionsHolder.accountNameRequested && Objects.equal(this.hostedDomain, signInOptionsHolder.hostedDomain) && Objects.equal(this.accountName, signInOptionsHolder.accountName) && Objects.equal(this.firstTimestamp, signInOptionsHolder.firstTimestamp) && Objects.equal(this.lastTimestamp, signInOptionsHolder.lastTimestamp);
    }
    
    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, so equal holders always have equal
        // hash codes.
        return Objects.hashCode(Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(this.serverAuthRequested), this.serverClientId, Boolean.valueOf(this.forceCodeForRefreshToken), Boolean.valueOf(this.accountNameRequested), this.hostedDomain, this.accountName, this.firstTimestamp, this.lastTimestamp);
    }
}
