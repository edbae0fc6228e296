/*
 * Stores and reads single typed values in Android SharedPreferences files, one file per name
 * passed in. Each setter and getter opens its file through getShp, so a null or empty name goes to
 * the default "voice" file, and every file is opened in private mode. Setters write synchronously
 * with commit and return its success flag. Getters return zero, an empty string, false or null
 * when the key is missing.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class SharedPreferenceUtils {
	public static final String DEFAULT_SHARED_NAME = "voice";
	
	private static SharedPreferences getShp(Context context, String name){
		// Resolves through the application context, so any Context from the same app reaches the
		// same file, and TextUtils.isEmpty treats null and "" alike.
		return context.getApplicationContext().getSharedPreferences(TextUtils.isEmpty(name) ? DEFAULT_SHARED_NAME : name, Context.MODE_PRIVATE);
	}
	
	/*setxxx*/
	public static boolean setInt(Context context, String fName, String key, int value){
		SharedPreferences shp = getShp(context, fName);
		// commit blocks until the write finishes and returns false if it fails, which is the
		// boolean every setter hands back.
		return shp.edit().putInt(key, value).commit();
	}
	public static boolean setFloat(Context context, String fName, String key, float value){
		SharedPreferences shp = getShp(context, fName);
		return shp.edit().putFloat(key, value).commit();
	} 
	public static boolean setLong(Context context, String fName, String key, long value){
		SharedPreferences shp = getShp(context, fName);
		return shp.edit().putLong(key, value).commit();
	} 
	public static boolean setString(Context context, String fName, String key, String value){
		SharedPreferences shp = getShp(context, fName);
		return shp.edit().putString(key, value).commit();
	} 
	public static boolean setBoolean(Context context, String fName, String key, boolean value){
		SharedPreferences shp = getShp(context, fName);
		return shp.edit().putBoolean(key, value).commit();
	} 
	public static boolean setStringSet(Context context, String fName, String key, Set<String> value){
		SharedPreferences shp = getShp(context, fName);
		return shp.edit().putStringSet(key, value).commit();
	} 
	
	
	
	
	/*getxxx*/
	public static int getInt(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		return shp.getInt(key,0);
	}
	public static float getFloat(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		return shp.getFloat(key,0);
	} 
	public static long getLong(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		return shp.getLong(key,0);
	} 
	public static String getString(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		// A missing key yields "" rather than null, so callers cannot tell an absent key from a
		// stored empty string.
		return shp.getString(key,"");
	} 
	public static boolean getBoolean(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		return shp.getBoolean(key,false);
	} 
	
	/**
	 * Works like the three-argument getBoolean, but the caller chooses what a missing key returns
	 * instead of false.
	 */
	public static boolean getBoolean(Context context, String fName, String key, boolean defaultValue){
		SharedPreferences shp = getShp(context, fName);
		return shp.getBoolean(key,defaultValue);
	}
	public static Set<String> getStringSet(Context context, String fName, String key){
		SharedPreferences shp = getShp(context, fName);
		// Returns null when the key is absent, unlike the other getters, which all fall back to a
		// non-null value.
		return shp.getStringSet(key,null);
	} 
	
	
	
}
