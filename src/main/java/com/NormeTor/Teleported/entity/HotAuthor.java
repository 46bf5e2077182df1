/*
 * Holds a hot author entry with uid, level and url strings, extending Hot.
 */
package com.NormeTor.Teleported.entity;

public class HotAuthor extends Hot{
	public String uid;
	public String level;
	public String url;
}
