package com.vellelor.app.main;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.util.ColoredArrayAdapter;
import com.vellelor.util.IdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * This activity lists the menu items passed in the intent; the first
 * item is used as the title. The chosen item and its index are
 * returned to the calling activity.
 * Items in this screen may be enabled or disabled.
 */
public class SelectSubmenu extends ListActivity
{
	private String[] items       = null; // the items to list
	private boolean[] enabled    = null;
    private String title         = "";

    /**
     * Pad the items and create the list adapter for them.
     */
    private void populateList()
    {
        // The format width is minWidth minus the length. A 5-character item becomes 175
        // characters, and onListItemClick trims the padding away.
        int minWidth  = 180; // items shorter than this are padded
        for (int ix=0; ix<items.length; ix++) {
        	if (items[ix].length() < minWidth) {
        		items[ix] = String.format("%1$-" + (minWidth-items[ix].length()) + "s", items[ix]);
        	}
        }
        setListAdapter(new ColoredArrayAdapter(this,items, enabled));
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // "Items" must be present with at least one entry, because items[0] is read as the title.
        items    = (extras != null) ?  extras.getStringArray("Items") : null;
        enabled  = (extras != null) ?  extras.getBooleanArray("Enabled") : null;
        if (enabled == null) {
        	enabled = IdGenerator.createTrueArray(items);
        }
        title = items[0];
        List<String> newItems = new ArrayList<String>(Arrays.asList(items)); 
        // The title and its Enabled entry are dropped so list position 0 is the first real entry.
        // The returned Index is position + 1.
        newItems.remove(0);
        items = newItems.toArray(new String[0]);
        enabled = Arrays.copyOfRange(enabled, 1, enabled.length);
        setContentView(R.layout.select_submenu);
        ((TextView)findViewById(R.id.SubmenuTitle)).setText(title);
        populateList();
    }
    
    /*
     * Handle the click on one of the menu items:
     * The chosen item and its 1-based index are returned to the caller.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        String selected = items[position].trim();
        Intent intent = new Intent();
        intent.putExtra("Selection", selected);
        intent.putExtra("Index", position+1); 
        setResult(RESULT_OK, intent);
        finish();
    }    
}
