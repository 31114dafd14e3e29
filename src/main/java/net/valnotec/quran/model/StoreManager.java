/*
 * Persists the player's current reader, recitation, sora, playback position and duration, plus the
 * catalogue version string, in one private SharedPreferences file. Each setter commits
 * synchronously. Each getter supplies a default when the key is absent: reader ajm, recitation
 * hafs, sora 1, and 0 for position and duration.
 */
package net.valnotec.quran.model;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreManager {
	/**
	 * Every key lives in this one preferences file, so renaming it leaves earlier saved values
	 * unreachable.
	 */
	private static final String STORE_NAME="quranStore";
	private static final String READER = "reader";
	private static final String POSITION = "position";
	/**
	 * The stored key is "duration", not the constant's name; changing the string loses previously
	 * saved data.
	 */
	private static final String CURRENTDURATION = "duration";
	private static final String SORA = "sora";
	private static final String RECITAION = "recitation";
	private static final String lastVersion="lastVersion";
	public static void setCurrentReader(String reader, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(READER, reader);
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// ignored here.
		e.commit();
	}
	public static String getCurrentReader(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return sp.getString(READER, "ajm");
	}
	public static void setCurrentRecitaion(String ctn, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(RECITAION, ctn);
		e.commit();
	}
	public static  String getCurrentRecitation(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return sp.getString(RECITAION, "hafs");
	}
	public static void setCurrentSora(int sora, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(SORA, sora);
		e.commit();
	}
	public static int getCurrentSora(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(SORA, 1);
	}
	public static void setCurrentPosition(int position, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(POSITION, position);
		e.commit();
	}
	public static int getCurrentPosition(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(POSITION, 0);
	}
	/**
	 * The value is saved with putLong, so reading it with getInt would throw ClassCastException;
	 * getCurrentDuration therefore reads it with getLong.
	 */
	public static void setCurrentDuration(long duration, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong(CURRENTDURATION, duration);
		e.commit();
	}
	public static int getCurrentDuration(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// The narrowing cast keeps only the low 32 bits of the stored long.
		return (int) sp.getLong(CURRENTDURATION, 0);
	}
	public static void setLastVersion(String lversion, Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(lastVersion, lversion);
		e.commit();
	}
	public static String getLastVersion(Context context)
	{
		SharedPreferences sp =  context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// The default uses the same yyyy-MM-dd HH:mm form that Reciter.loadReciters parses, so
		// when no version is stored, the asset refresh path is taken.
		return sp.getString(lastVersion, "2014-01-01 00:00");
	}
}
