package signin;

import java.util.UUID;

import com.hp.models.cloudservicemodel.AccessToken;

/**
 * Stand-in for the account sign-in service, which cannot be had here. It signs in locally, with
 * no network: each call hands back a fresh access token for the chosen account type, whose
 * account id stays the same for that type.
 */
public final class SignInService {
    public static final int ACCOUNT = 0;
    public static final int FACEBOOK = 1;
    public static final int GOOGLE = 2;

    public static AccessToken signIn(int accountType) {
        AccessToken token = new AccessToken();
        token.setAccountId("local-account-" + accountType);
        token.setToken(UUID.randomUUID().toString());
        token.setSecret(UUID.randomUUID().toString());
        token.setRefresh(UUID.randomUUID().toString());
        // One hour from now, in milliseconds since the epoch.
        token.setExpires(String.valueOf(System.currentTimeMillis() + 3600000L));
        token.setIsAnon(0);
        return token;
    }
}
