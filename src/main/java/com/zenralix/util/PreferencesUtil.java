/*
 * Stores and reads single values of six types in the private SharedPreferences file named by NAME.
 * There is one add and get overload per type. Each add call opens the file, writes one key and
 * commits it. Each get call returns the stored value or the given default.
 */
package com.zenralix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/** 类说明：该类主要用于在SharedPreferences中增加，获取功能，同时对于该数据存储设定在一个Name为“LIC”的存储库中；
 */
public class PreferencesUtil {
	private final static String NAME="LIC";
	
	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored, so a
	 * failed write is not reported.
	 */
	public static void addPreferences(Activity context,String key,String value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putString(key, value);
		edite.commit();
	}
	
	public static void addPreferences(Activity context,String key,boolean value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putBoolean(key, value);
		edite.commit();
	}
	
	public static void addPreferences(Activity context,String key,int value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putInt(key, value);
		edite.commit();
	}
	
	public static void addPreferences(Activity context,String key,float value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putFloat(key, value);
		edite.commit();
	}
	
	public static void addPreferences(Activity context,String key,long value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putLong(key, value);
		edite.commit();
	}
	
	/**
	 * putStringSet needs API level 11, which is why the NewApi lint warning is suppressed.
	 */
	@SuppressLint("NewApi") 
	public static void addPreferences(Activity context,String key,Set<String> value)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edite=sp.edit();
		edite.putStringSet(key, value);
		edite.commit();
	}
	
	/**
	 * Reading a key with a different type than it was stored with throws ClassCastException
	 * instead of returning the default.
	 */
	public static String getPreferences(Activity context,String key,String defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	public static boolean getPreferences(Activity context,String key,boolean defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	
	public static int getPreferences(Activity context,String key,int defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	
	public static float getPreferences(Activity context,String key,float defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}
	
	public static long getPreferences(Activity context,String key,long defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
	
	/**
	 * The default is returned only when the key is absent; an existing set is returned as stored.
	 */
	@SuppressLint("NewApi") 
	public static Set<String> getPreferences(Activity context,String key,Set<String> defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getStringSet(key, defaultValue);
	}
}
