/*
 * Holds one comment record: uid and reuid, the text, a time string and the toGraphies flag.
 */
package com.NormeTor.Teleported.entity;

public class Comment {
	public boolean toGraphies;
	public String uid;
	public String reuid;
	public String content;
	public String reTime;
}
