/*
 * Holds one works record: id, sPic, bPic, coordinates, time and desc.
 */
package com.NormeTor.Teleported.entity;

public class WorksInfo {
	public long id;   
	public String sPic;  
	public String bPic;  
	public double lngx;
	public double lngy;
	public String time;  
	public String desc;
}
