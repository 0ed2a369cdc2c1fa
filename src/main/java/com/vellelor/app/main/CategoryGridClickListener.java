/*
 * Grid click handler that stores the chosen column as Good and the chosen row as Likely for the
 * current statement, then schedules a delayed redraw.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategoryGridClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryGridClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		// Column or row 0 means no cell is chosen. A Good of 0 before the save marks a statement
		// that had not been answered, so it adds one to the count.
		if (activity.grid.getSelectedColumn() != 0 && activity.grid.getSelectedRow() != 0 && activity.grid.isSelectionPending()){
			if (activity.statement.getGood() == 0) {activity.answeredCount++;}
			activity.statement.setGood(activity.grid.getSelectedColumn());
			activity.statement.setLikely(activity.grid.getSelectedRow());
			if (activity.statement.save()){activity.answered[activity.position] = true;}
		}
		// The pending refresh is removed first, so a burst of taps leads to one redraw, 500 ms
		// after the last tap.
		activity.handler.removeCallbacks(activity.refreshRunnable);
		activity.handler.postDelayed(activity.refreshRunnable, 500);	// Auto-refresh after half a second
	}
}
