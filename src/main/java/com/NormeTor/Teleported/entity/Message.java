/*
 * Holds one message record: the uid, reuid and fuid ids, reto, content and addtime, plus a pid
 * with its spic, bpic and desc strings.
 */
package com.NormeTor.Teleported.entity;

public class Message {
	public String uid;
	public String reuid;
	public int reto;
	public String content;
	public String addtime;
	public String spic;
	public String bpic;
	public String desc;
	public String fuid;
	public long pid;
	
}
