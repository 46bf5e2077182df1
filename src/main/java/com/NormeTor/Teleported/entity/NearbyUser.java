/*
 * Holds one nearby user: uid, distance text, sex code, sign, lastTime and img_s.
 */
package com.NormeTor.Teleported.entity;

public class NearbyUser {
	public String uid;
	public String distance;
	public int sex;
	public String sign;
	public String lastTime;
	public String img_s;
	
	
	
}
