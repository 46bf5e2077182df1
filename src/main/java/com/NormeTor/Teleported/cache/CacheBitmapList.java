/*
 * Holds a list of position-tagged bitmap items and a size field that starts at 10.
 */
package com.NormeTor.Teleported.cache;

import java.util.ArrayList;

public class CacheBitmapList {
	public int cacheTotal = 10;
	public ArrayList<CacheBitmapItem> aList;
	
	public void addNewCache(CacheBitmapItem cacheitem){
	}
	
}
