/*
 * Holds the user's profile strings, jifen points and a bitmap_touxiang bitmap that starts null.
 */
package com.NormeTor.Teleported.entity;

import android.graphics.Bitmap;

public class PersonalInfo {
	public String touxiangUrl;
	public String username;
	public String sex;
	public String selfsign;
	public String email;
	public String birthday;
	public int jifen;
	public Bitmap bitmap_touxiang = null;
	
	/**
	 * Joins the string fields with no separators, so null fields show as "null"; jifen and the
	 * bitmap are left out.
	 */
	public String toString() {
		return touxiangUrl + username + sex + selfsign + email + birthday;
	}
}
