/*
 * Holds one main photo record: pid, coordinates, location, spic, bpic, des and addtime.
 */
package com.NormeTor.Teleported.entity;

public class MainGraphies {
	public long pid;
	public double lngx,lngy;
	public String location;
	public String spic;
	public String bpic;
	public String des;
	public String addtime;
}
