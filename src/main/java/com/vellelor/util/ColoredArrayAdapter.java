/*
 * Shows list items in white when enabled and in grey when disabled. It reads a parallel boolean
 * array given at construction and recolors each row the base adapter builds.
 */
package com.vellelor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellelor.app.main.R;

/**
 * An adapter that supports different colored text depending on whether the item at a given
 * index is enabled or not.
 */
public final class ColoredArrayAdapter extends ArrayAdapter {

	private int[] colors;
	private boolean[] enabled;

	{
		colors = new int[2];
		colors[0] = Color.WHITE;
		colors[1] = 0xFF808080; 
	}
	
	/**
	 * Constructor.
	 */
	public ColoredArrayAdapter(Context context, Object[] objects, boolean[] enabled) {
		super(context,R.layout.select_submenu_row,objects);
		this.enabled = enabled;
	}

	/**
	 * Returns a color-coded view for the object at the given position.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position,convertView,parent);
		TextView textView = (TextView)view;
		// enabled must be at least as long as the item list; index 0 selects white and 1 selects
		// grey.
		int j = (enabled[position]) ? 0 : 1; 
		textView.setTextColor(colors[j]);
		return view;
	}
	
}
