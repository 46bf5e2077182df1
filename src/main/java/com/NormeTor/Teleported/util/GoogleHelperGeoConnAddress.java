/*
 * Queries the Google Maps geocoding web service in both directions, from coordinates or from
 * address text, with results in Chinese because of language=zh-CN. Each method opens an
 * HttpURLConnection, reads the whole body into one string, parses it as JSON and disconnects in
 * finally. Both block until the response has been read.
 */
package com.NormeTor.Teleported.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelperGeoConnAddress {
	
	/**
	 * Returns null when status is not OK or the JSON lacks an expected key. Any IOException, not
	 * only a timeout, reaches the caller as a SocketTimeoutException.
	 */
	public static String getAddressByGeo(double latitude,double longitude) throws SocketTimeoutException{
		String strResult = null;
		HttpURLConnection conn = null;
		try {
			String url_str = "http://maps.google.com/maps/api/geocode/json?sensor=true&language=zh-CN&latlng="
                + latitude+","+longitude;
			System.out.println("url_str :="+url_str);
			URL url = new URL(url_str);
			conn = (HttpURLConnection) url.openConnection();
			BufferedReader br2 = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String line = null;
			StringBuffer sb = new StringBuffer();
			
			// Lines are joined without line breaks, which JSON parsing does not need.
			while ((line = br2.readLine()) != null) {
				sb.append(line);
			}
			br2.close();
			JSONObject jsonObject = new JSONObject(sb.toString());
			// Only the first result is used; for example, lat 39.9 and lng 116.4 give
			// "...-39.9-116.4". Negative coordinates produce a double dash, and the address may
			// contain dashes itself, so a plain split on '-' does not reliably give three parts.
			String status = jsonObject.getString("status");
			if(status.equals("OK")){
				JSONArray jarray = jsonObject.getJSONArray("results");
				jsonObject = jarray.getJSONObject(0);
				String address = jsonObject.getString("formatted_address"); 
				JSONObject geometry = jsonObject.getJSONObject("geometry");
				JSONObject location = geometry.getJSONObject("location");
				strResult = address
						+ "-"
						+ location.getDouble("lat")
						+ "-" 
						+ location.getDouble("lng");
			}
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new SocketTimeoutException();
		}catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (conn != null)
				conn.disconnect();
		}
		return strResult;
	}
	
	/**
	 * A null address returns null without making a request. Otherwise the address is URL-encoded
	 * as UTF-8 and handled the same way as in getAddressByGeo.
	 */
	public static String getGeoByAddress(String strSearchAddress) throws SocketTimeoutException{
		String strResult = null;
		if(strSearchAddress != null){
			HttpURLConnection conn = null;
			try {
				String url_str = "http://maps.google.com/maps/api/geocode/json?sensor=true&language=zh-CN&address="
                    + URLEncoder.encode(strSearchAddress,"utf-8");
				System.out.println("url_str :="+url_str);
				URL url = new URL(url_str);
				conn = (HttpURLConnection) url.openConnection();
				BufferedReader br2 = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				String line = null;
				StringBuffer sb = new StringBuffer();
				
				while ((line = br2.readLine()) != null) {
					sb.append(line);
				}
				br2.close();
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("status");
				if(status.equals("OK")){
					JSONArray jarray = jsonObject.getJSONArray("results");
					jsonObject = jarray.getJSONObject(0);
					String address = jsonObject.getString("formatted_address"); 
					JSONObject geometry = jsonObject.getJSONObject("geometry");
					JSONObject location = geometry.getJSONObject("location");
					double weidu = location.getDouble("lat");
					double jingdu = location.getDouble("lng");
					strResult = address
							+ "-"
							+ weidu
							+ "-" 
							+ jingdu;
				}
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				throw new SocketTimeoutException();
			}catch (JSONException e) {
				e.printStackTrace();
			}finally{
				if (conn != null)
					conn.disconnect();
			}
		}
		return strResult;
	}
}
