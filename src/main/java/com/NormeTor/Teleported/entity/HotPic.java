/*
 * Holds a hot picture entry with pid, url, zanNum and desc, extending Hot.
 */
package com.NormeTor.Teleported.entity;

public class HotPic extends Hot{
	public long pid;
	public String url;
	public int zanNum;
	public String desc;
}
