/*
 * Holds mutable static fields that screens share: storage path pieces, a bitmap and path from the
 * SD card, values passed between activities, and the screen size.
 */
package com.NormeTor.Teleported.view;

import android.graphics.Bitmap;

public class CommonData {
	// --------PathHelper-------
	public static  final String SDCARD_ROOT_PATH = android.os.Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static String path;

	public static final String SAVE_PATH_FILE = "/teleported";
	
	public static final String SAVE_PATH_TEMP = "/temp";

	public static Bitmap sd_bitmap = null;
	
	public static String sd_path = "";

	//--------transfer data----------
	public static int intent_fromwhere;
	
	public static String username ;//login user

	public static String poi; //current poi
	
	public static long pid = 0L;//preview pid 
	
	public static boolean IsBack = false;
	
 	
	//--------deivce info------------
	public static int screenWidth = 0;

	/**
	 * Both screen sizes stay 0 until assigned elsewhere, so a LoadbitmapDialog sized before then
	 * gets a zero-sized window.
	 */
	public static int screenHeight = 0;

}
