/*
 * Stand-in for the Weibo SDK (a sign-in and sharing service that can't be had here). Sign-in
 * approves at once: the authentication URL is the app's callback itself, carrying the request
 * token and its verifier. Sharing checks its input and sends nothing.
 */
package zendetec;

import java.io.File;

import zendetec.http.RequestToken;

public class Weibo {
	public static final String CONSUMER_KEY = "teleported-stand-in";
	public static final String CONSUMER_SECRET = "teleported-stand-in";

	private String token;
	private String tokenSecret;

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(callbackUrl);
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void uploadStatus(String status, File file) throws WeiboException {
		if (token == null || token.length() == 0 || tokenSecret == null || tokenSecret.length() == 0) {
			throw new WeiboException("no access token");
		}
		if (file == null || !file.isFile()) {
			throw new WeiboException("no picture: " + file);
		}
	}

	/**
	 * Latitude and longitude are dropped here, while the SDK sends them with the status.
	 */
	public void uploadStatus(String status, File file, double latitude, double longitude) throws WeiboException {
		uploadStatus(status, file);
	}
}
