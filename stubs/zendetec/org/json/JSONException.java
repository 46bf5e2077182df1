/* Stand-in for the JSON classes bundled with the Weibo SDK: the parse failure. */
package zendetec.org.json;

public class JSONException extends Exception {
	public JSONException(Throwable cause) {
		super(cause);
	}
}
