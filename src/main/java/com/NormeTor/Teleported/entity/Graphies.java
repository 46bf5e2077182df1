/*
 * Holds one photo record with its coordinates, location text, praise count and a list of Comment
 * objects.
 */
package com.NormeTor.Teleported.entity;

import java.util.ArrayList;

public class Graphies {
	public ArrayList<Comment> list_comment = new ArrayList<Comment>();
	public long id;
	public String uid;
	public String desc;
	public String bpic;
	public String spic;
	public double lngx,lngy;
	public String location;
	public String pai_time;
	public int praise;
	
	/**
	 * Builds a debug string in which comments appear only as a count, so list_comment must not be
	 * null.
	 */
	public String toString(){
		String _toString = "id = "+id+" ,uid = "+uid+" ,desc = "+desc+" ,bpic = "+bpic+
							" ,spic = "+spic+" ,lngx = "+lngx+" ,lngy = "+lngy+
							" ,location = "+location+" ,pai_time = "+pai_time+" ,list_comment.size() = "+list_comment.size();
		return _toString;
	}
}
