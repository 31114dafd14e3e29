/*
 * Describes one sora of a recitation: its number, duration text, remote url and the local file
 * name it is saved under. It also provides lookups for a playable path and a localized name.
 */
package net.valnotec.quran.model;

import android.content.Context;

import java.io.File;

public class Sora {
	String filename;
	public String getFilename() {
		return filename;
	}




	String duration;
	int number;
	String url;




	public String getBaseUrl() {
		return url;
	}




	public int getNumber() {
		return number;
	}




	public void setNumber(int number) {
		this.number = number;
	}




	public String getDuration() {
		return duration;
	}




	public void setDuration(String duration) {
		this.duration = duration;
	}




	// Prefers the downloaded local file over the remote url
	public String getUrl(Context context) {
		File f = context.getFileStreamPath(filename);
		return f.exists() ? f.getAbsolutePath() : url;
	}




	public void setUrl(String url) {
		this.url = url;
	}




	public String getName(Context context)
	{
		// The name comes from the string resource "s" plus the number, e.g. s2 for sora 2; a
		// missing resource makes getString throw.
		int resId = context.getResources().getIdentifier("s" +number ,"string", context.getPackageName());
		return context.getString(resId);
	}




	public void setFilename(String filename) {
		this.filename = filename;
	}




	
}
