/*
 * Holds one reading style's soras, keyed by sora number in a SparseArray, and resolves its display
 * name from a string resource named after its abbreviation.
 */
package net.valnotec.quran.model;

import android.content.Context;
import android.util.SparseArray;

public class Recitation {
	String abb;
	SparseArray<Sora> soras = new SparseArray<>();
	public String getName(Context context)
	{
		// If no string named "rtn" plus abb exists, getIdentifier returns 0 and getString then
		// throws Resources.NotFoundException.
		int resId = context.getResources().getIdentifier("rtn" +abb ,"string", context.getPackageName());
		return context.getString(resId);
	}
	public String getAbb() {
		return abb;
	}

	public void setAbb(String abb) {
		this.abb = abb;
	}

	public SparseArray<Sora> getSoras() {
		return soras;
	}

	public SparseArray<Sora> getSpeso(String abb) {
		SparseArray<Sora> result = new SparseArray<>();
		for(int i=0;i<soras.size();i++)
		{

		}
		return soras;
	}
	
}
