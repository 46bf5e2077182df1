/* Stand-in for the Weibo SDK (a sign-in service that can't be had here): a request token that grants an access token for its own verifier only. */
package zendetec.http;

import java.util.UUID;

import zendetec.WeiboException;

public class RequestToken {
	private final String callbackUrl;
	private final String token = UUID.randomUUID().toString();
	private final String verifier = UUID.randomUUID().toString();

	public RequestToken(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getToken() {
		return token;
	}

	public String getAuthenticationURL() {
		return callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		if (!verifier.equals(oauthVerifier)) {
			throw new WeiboException("unknown verifier: " + oauthVerifier);
		}
		// Both values are random here, while the SDK gets the access token from the service.
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}
}
