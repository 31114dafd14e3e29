/*
 * Builds and caches a map of reciters, each holding its recitations and their soras, parsed from a
 * JSON catalogue kept in the app's private json.txt file. GetReciters loads once and then keeps
 * returning the same static map. Loading first overwrites json.txt with the bundled Sources.txt
 * asset. If no private copy exists, it copies the json.txt asset instead. It then walks
 * Data.Readers.Reader. Display names come from string resources keyed by each abbreviation.
 */
package net.valnotec.quran.model;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Reciter {
	String abb;
	/**
	 * Keyed by the recitation id from the JSON ReadingType entries; a later entry with the same id
	 * replaces the earlier one.
	 */
	HashMap<String, Recitation> recitations = new HashMap<String, Recitation>();

	public String getAbb() {
		return abb;
	}

	public void setAbb(String abb) {
		this.abb = abb;
	}

	public HashMap<String, Recitation> getRecitations() {
		return recitations;
	}

	public String getName(Context context) {
		
		// Resource name is "read" plus the abbreviation; a missing resource makes getString throw.
		int resId = context.getResources().getIdentifier("read" + abb,
				"string", context.getPackageName());
		return context.getString(resId);
	}

	/**
	 * Process-wide cache, filled on the first GetReciters call.
	 */
	private static HashMap<String, Reciter> reciters;

	public static HashMap<String, Reciter> GetReciters(Context context) {
		// loadReciters always returns a non-null map, so once set the cache is never reloaded,
		// even when loading left it empty.
		if (reciters == null) {
			reciters = loadReciters(context);
		}

		return reciters;
	}

	@SuppressWarnings("unused")
	private static String getContentOfUrl(String surl) throws IOException {
		URL url = new URL(surl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStreamReader reader = new InputStreamReader(conn.getInputStream(),
				"UTF-8");
		char[] buffer = new char[1000];
		StringBuilder b = new StringBuilder();
		int r;
		while ((r = reader.read(buffer)) >= 0) {
			b.append(buffer, 0, r);
		}
		reader.close();
		return b.toString();
	}
	/**
	 * Overwrites the private json.txt with the bundled json.txt asset; used only when the private
	 * file cannot be opened.
	 */
	private static void copyAssetToFile(Context context) throws  IOException
	{
		InputStreamReader reader = new InputStreamReader(context.getAssets()
				.open("json.txt"));
		StringBuffer b = new StringBuffer();
		char[] buffer = new char[1000];
		int n;
		while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
			b.append(buffer, 0, n);
		}
		reader.close();
		OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(
				"json.txt", Context.MODE_PRIVATE));
		writer.write(b.toString());
		writer.close();
	}
	/**
	 * Any failure is printed and swallowed, and the map is returned as filled so far, so readers
	 * parsed before an error remain.
	 */
	private static HashMap<String, Reciter> loadReciters(Context context) {
		HashMap<String, Reciter> reciters;

		reciters = new HashMap<String, Reciter>();
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		try {
			// The bundled sources are copied only if the stored version date parses
			dateFormater.parse(StoreManager
					.getLastVersion(context));
			// Reads the whole Sources.txt asset in 1000-char chunks and writes it over json.txt,
			// so the bundled catalogue replaces the saved one.
			InputStreamReader reader = new InputStreamReader(context.getAssets()
					.open("Sources.txt"));
			char[] buffer = new char[1000];
			int r;
			StringBuilder b = new StringBuilder();
			while ((r = reader.read(buffer)) >= 0) {
				b.append(buffer, 0, r);
			}
			reader.close();
			String currentJson = b.toString();
			OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(
					"json.txt", Context.MODE_PRIVATE));
			writer.write(currentJson);
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Runs even if the first stage failed, reading whatever json.txt now holds.
		try {
			InputStreamReader reader;
			try {
				reader = new InputStreamReader(context.openFileInput("json.txt"));
			} catch (FileNotFoundException fEx) {
				copyAssetToFile(context);
				reader = new InputStreamReader(context.openFileInput("json.txt")) ;
			}
			StringBuffer b = new StringBuffer();
			char[] buffer = new char[1000];
			int n;
			while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
				b.append(buffer, 0, n);
			}
			reader.close();
			// The top level must be a JSON object; anything else throws ClassCastException, which
			// is caught below and yields an empty map.
			JSONObject obj = (JSONObject)new JSONTokener(b.toString()).nextValue();
			JSONArray arr = obj.getJSONObject("Data").getJSONObject("Readers")
					.getJSONArray("Reader");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject robj = arr.getJSONObject(i);
				Reciter r = new Reciter();
				r.setAbb(robj.getString("id"));
				// A later reader with the same id replaces the earlier one.
				reciters.put(r.getAbb(), r);
				Object rt = robj.get("ReadingType");
				JSONArray rta;
				// A single reading type comes as an object instead of an array
				if(rt instanceof JSONObject)
				{
					 rta = new JSONArray();
					rta.put(rt);
				}
				else
					 rta = (JSONArray) rt;
				for (int j = 0; j < rta.length(); j++) {
					Recitation rtn = new Recitation();
					JSONObject rtobj = rta.getJSONObject(j);
					rtn.setAbb(rtobj.getString("id"));
					r.getRecitations().put(rtn.getAbb(), rtn);
					JSONArray sa = rtobj.getJSONArray("Verse");
					for(int k=0;k<sa.length();k++)
					{
						JSONObject sobj = sa.getJSONObject(k);
						Sora sora = new Sora();
						sora.setNumber(Integer.parseInt(sobj.getString("id")));
						sora.setUrl(sobj.getString("link"));
						sora.setDuration(sobj.getString("duration"));
						StringBuilder fn = new StringBuilder();
						// The local file name joins the reciter id, the recitation id and the
						// index k in the Verse array with underscores. For example, reader ajm,
						// recitation hafs and the third entry give ajm_hafs_2. It uses the array
						// position, not the sora number.
						sora.setFilename(fn.append(r.getAbb()).append("_").append(rtn.getAbb()).append("_").append(k).toString());
						// Soras are keyed by their parsed number, so a duplicate id overwrites the
						// earlier one. A non-numeric id throws NumberFormatException and ends the
						// whole parse.
						rtn.getSoras().put(sora.getNumber(), sora);
					}
				}

			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reciters;
	}
}
