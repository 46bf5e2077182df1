/*
 * Builds the full request URLs for the user, status, location and ranking endpoints. Each one
 * appends a fixed script path to one shared base string. Every field is static, so the URLs are
 * fixed once the class loads.
 */
package com.NormeTor.Teleported.common;

public class URLData {
	/**
	 * The base comes from the system property teleported.server, with a built-in host as the
	 * fallback, and is read once when the class initializes. Set the property before URLData is
	 * first used, because the public URLs are computed from it at that moment and never
	 * recomputed.
	 */
	private static String common_head = System.getProperty("teleported.server", "http://203.0.113.10") + "/jiepai/";
    
    public static final String register = common_head+"user/reg.php";
    public static final String login = common_head+"user/login.php";
    public static final String queryInfo = common_head+"user/info.php";
    public static final String updateInfo = common_head+"user/edit.php";
    public static final String updateTouxiang = common_head+"user/header.php";
    public static final String checkNewMessage = common_head+"user/checkmessage.php";
    
    public static final String uploadImage = common_head+"statuses/release.php";
    public static final String getImages = common_head+"statuses/upics.php";
    public static final String getImagesInfo = common_head+"statuses/pinfo.php";
    public static final String comment = common_head+"statuses/comment.php";
    public static final String getNewMessage = common_head+"statuses/message.php";
    public static final String getMainImage = common_head+"statuses/index.php";
    
    public static final String updateLastLocation = common_head+"user/updateme.php";
    public static final String getUserNearBy = common_head+"user/yyy.php";
    
    public static final String getRank = common_head+"statuses/rank.php";
    public static final String praisePid = common_head+"statuses/praise.php";
    
}
