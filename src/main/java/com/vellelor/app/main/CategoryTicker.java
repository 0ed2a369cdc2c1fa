package com.vellelor.app.main;

/**
 * Updates the progress of the category screen and, with auto advance
 * enabled, moves on to the next question.
 */
final class CategoryTicker implements Runnable 
{
    final ActivityCategory category;
    CategoryTicker(ActivityCategory caller)
    {
    	this.category = caller;
    }
    public final void run()
    {
    	// shownCount is raised for the duration of this update and lowered again at the end.
    	category.shownCount++;
    	category.progressBar.setProgress(category.answeredCount);
        if (category.app.isAutoAdvance()) {
        	boolean allAnswered = category.allAnswered();
            // The message appears only on the last record when all questions are answered.
            if (category.position == category.recordCount-1 & allAnswered) {
     	       ActivityCategory.showMessage(category, "Questions completed, use Back key to exit");
            }
            ActivityCategory.moveNext(category);
        }
    	category.refresh();
    	category.shownCount--;
    	return;
    }
}
