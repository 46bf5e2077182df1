/*
 * Static helpers that scale, mirror, join side by side, watermark, slice and re-alpha bitmaps,
 * plus an instance method that decodes drawable resources. All drawing uses the shared
 * anti-aliased paint_comm. The scaling methods and setAlpha recycle their input, so callers must
 * switch to the returned bitmap. The merge and watermark methods leave their inputs alone and
 * create ARGB_4444 results.
 */
package com.NormeTor.Teleported.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class BitmapManager {
	private Resources res;
	public final static Paint paint_comm = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public BitmapManager(Context _context) {
		res = _context.getResources();
	}
	
	public Bitmap getBitmap(int _resId)
			throws Resources.NotFoundException {
		return BitmapFactory.decodeResource(res, _resId);
	}
	
	/**
	 * Scales to exact pixel sizes with filtering on; for example, 200x100 to 100x100 gives factors
	 * 0.5 and 1.0.
	 */
	public final static Bitmap getBitmapScale(Bitmap bitmap,int newWidth,int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = 1.0f * newWidth / width;
		float scaleHeight = 1.0f * newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		// createBitmap can return the source itself, so the source is recycled only when a
		// distinct bitmap came back; in that case the argument can no longer be used.
		if (newbm != bitmap) {
			bitmap.recycle();
		}else{
			Log.v("sssss", "------------ the same bitmap address");
		}
		return newbm;
	}
	/**
	 * Takes scale factors rather than sizes, so 2.0f doubles each side. Filtering is off, which
	 * gives harder edges when enlarging.
	 */
	public final static Bitmap getBitmapScale(Bitmap bitmap,float scaleWidth,float scaleHeight){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap2=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,false);
		if (bitmap2 != bitmap) {
			bitmap.recycle();
		}else{
			Log.v("sssss", "------------ the same bitmap address");
		}
		return bitmap2;
	}
	
	
	
	/**
	 * The matrix maps x to width minus x, mirroring left to right while keeping y.
	 */
	public final static Bitmap symmetryByY(Bitmap bmp){
		Matrix matrix = new Matrix();
		float[] f = {-1,0,bmp.getWidth(),0,1,0,0,0,1};
		matrix.setValues(f);
		Bitmap bmOverlay = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp,matrix, paint_comm);
		
		return bmOverlay;
	}
	
	/**
	 * The result is as wide as both inputs together, and its height comes from bmp1 only, so a
	 * taller bmp2 is cut off. For example, widths 50 and 30 give 80.
	 */
	public final static Bitmap  merge(Bitmap bmp1 , Bitmap bmp2){
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth()+bmp2.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		
		canvas.drawBitmap(bmp1, 0, 0, paint_comm);
		canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, paint_comm);
		
		return bmOverlay;
	}
	
	/**
	 * Leaves jiange empty pixels between the two bitmaps. For example, widths 50 and 30 with
	 * jiange 10 give 90, with bmp2 starting at x 60.
	 */
	public final static Bitmap  merge(Bitmap bmp1 , Bitmap bmp2,int jiange){
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth()+bmp2.getWidth()+jiange, bmp1.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		
		canvas.drawBitmap(bmp1, 0, 0, paint_comm);
		canvas.drawBitmap(bmp2, bmp1.getWidth()+jiange, 0, paint_comm);
		
		return bmOverlay;
	}
	
	/**
	 * Returns null for a null or empty array. Every element must be non-null, and the height comes
	 * from the first bitmap.
	 */
	public final static Bitmap mergeMany(Bitmap[] bitmap){
		if(bitmap == null || bitmap.length == 0) return null;
		int x = 0;
		int length = bitmap.length;
		for(int i=0;i<length;i++){
			x += bitmap[i].getWidth();
		}
		Bitmap bitmap_result = Bitmap.createBitmap(x, bitmap[0].getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap_result);
		
		int x_simple = 0;
		for(int i=0;i<length;i++){
			canvas.drawBitmap(bitmap[i], x_simple,0, paint_comm);
			x_simple += bitmap[i].getWidth();
		}
		
		return bitmap_result;
	}
	
	/**
	 * x is an int, so each width plus jiange is truncated as it is added: widths 10 and 10 with
	 * jiange 2.5 give 12, then 24. A gap also follows the last bitmap.
	 */
	public final static Bitmap mergeMany(Bitmap[] bitmap,float jiange){
		if(bitmap == null || bitmap.length == 0) return null;
		int x = 0;
		int length = bitmap.length;
		for(int i=0;i<length;i++){
			x += bitmap[i].getWidth()+jiange;
		}
		Bitmap bitmap_result = Bitmap.createBitmap(x, bitmap[0].getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap_result);
		
		int x_simple = 0;
		for(int i=0;i<length;i++){
			canvas.drawBitmap(bitmap[i], x_simple,0, paint_comm);
			x_simple += bitmap[i].getWidth()+jiange;
		}
		
		return bitmap_result;
	}
	
	
	/**
	 * Places waterBmp at fractions of the source size; for example, a width of 400 with x_percent
	 * 0.75 puts its left edge at 300. A null input returns null.
	 */
	public final static Bitmap pro_waterimg(Bitmap srcBitmap,Bitmap waterBmp,float x_percent,float y_perenct){
		if(srcBitmap == null || waterBmp == null) return null;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		Bitmap bmOverlay = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(srcBitmap, 0, 0, paint_comm);
		canvas.drawBitmap(waterBmp, width * x_percent, height * y_perenct, paint_comm);
		
		return bmOverlay;
	}
	
	/**
	 * Centres the mark: a 400x300 source with a 100x50 mark puts it at 150,125.
	 */
	public final static Bitmap pro_waterimgByMiddle(Bitmap srcBitmap,Bitmap waterBmp){
		if(srcBitmap == null || waterBmp == null) return null;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		Bitmap bmOverlay = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(srcBitmap, 0, 0, paint_comm);
		canvas.drawBitmap(waterBmp, (width-waterBmp.getWidth())/2.0f, (height - waterBmp.getHeight())/2.0f, paint_comm);
		
		return bmOverlay;
	}
	
	public final static Bitmap pro_waterimgPos(Bitmap srcBitmap,Bitmap waterBmp,float x,float y){
		if(srcBitmap == null || waterBmp == null) return null;
		Bitmap bmOverlay = Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight(),Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(srcBitmap, 0, 0, paint_comm);
		canvas.drawBitmap(waterBmp, x, y, paint_comm);
		
		return bmOverlay;
	}
	
	public final static void recyle(Bitmap bm){
		if (bm != null) {
			bm.recycle();
		}
	}
	
	public final static void cuteImage(Canvas g, Paint paint,Bitmap imgBit, float x, float y, float w, float h , int line ,int row) {
		g.save();
		g.clipRect(x, y, x + w, h + y);
		g.drawBitmap(imgBit, x - line*w, y - row*h, paint);
		g.restore();
	}
	
	/**
	 * Same as above, but the drawing uses _paint.
	 */
	public final static void cuteImage(Canvas g, Paint paint,Bitmap imgBit, float x, float y, float w, float h , int line ,int row , Paint _paint) {
		g.save();
		g.clipRect(x, y, x + w, h + y);
		g.drawBitmap(imgBit, x - line*w, y - row*h, _paint);
		g.restore();
	}
	
	/**
	 * Sets the alpha byte of every nonzero pixel to number and keeps its RGB, so 0xFF336699 with
	 * 128 becomes 0x80336699. Pixels equal to 0 stay as they are. Only the low 8 bits of number
	 * survive the shift. The source is recycled afterwards.
	 */
	public static Bitmap setAlpha(Bitmap sourceImg,int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
				sourceImg.getWidth(), sourceImg.getHeight());
		for (int i = 0; i < argb.length; i++) {
			if (argb[i] != 0)
				argb[i] = (number << 24)|(argb[i] & 0x00FFFFFF);
		}
		
		Bitmap bitmap = Bitmap.createBitmap(argb, sourceImg.getWidth(),
				sourceImg.getHeight(), Bitmap.Config.ARGB_4444);
		if(bitmap != sourceImg){
			sourceImg.recycle();
		}else{
			Log.v("sssss", "------------ the same bitmap address");
		}
		return bitmap;
	}
	
	
}
