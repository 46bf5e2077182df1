/* Stand-in for the Weibo SDK (a sign-in service that can't be had here): the request token kept between the sign-in and its callback. */
package zendetec;

import zendetec.http.RequestToken;

public class WeiboConstant {
	public static RequestToken requestTokenBean;
	public static String requestToken;
}
