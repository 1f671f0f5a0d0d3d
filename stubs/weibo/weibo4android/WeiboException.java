/*
 * Stand-in for Sina Weibo's SDK (weibo4android) exception.
 */
package weibo4android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
