/* Stand-in for the Weibo SDK (a sign-in and sharing service that can't be had here): its failure. */
package zendetec;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
