/*
 * Stand-in for Sina Weibo's SDK (weibo4android) user.
 */
package weibo4android;

public class User {
	private String screenName;
	private int followersCount;

	User(String screenName, int followersCount) {
		this.screenName = screenName;
		this.followersCount = followersCount;
	}

	public String getScreenName() { return screenName; }
	public int getFollowersCount() { return followersCount; }
}
