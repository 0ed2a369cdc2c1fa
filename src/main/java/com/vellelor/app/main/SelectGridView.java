/*
 * Draws an 8x8 selection grid whose cell size comes from the app's tile size, with a label on each
 * of the four sides and a red circle on the selected cell. A touch that goes down and then up
 * calls performClick, which turns the touch position into a column and a row limited to 1 to 8 and
 * flips the row so that row 1 is at the bottom. selectionPending is set only when that click
 * changes the cell. Callers read the selection through the getters; a column or row of 0 means
 * nothing is selected.
 */
package com.vellelor.app.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class paints an 8x8 grid and a label on each of its four sides
 * in a view. User selection of a cell is done by clicking on
 * a grid rect; the selected cell is marked with a circle.
 * 
 * Rows are counted from the bottom (1) to the top (8),
 * columns from the left (1) to the right (8).
 * 
 */
public class SelectGridView extends View
{
	/**
	 * These starting values are replaced in initPaints.
	 */
	private int cellSize         = 31;
	private int gridSize         = 300;
	private int selectedColumn   = 0;
	private int selectedRow      = 0;
	private int gridOffset       = cellSize+1;
	private boolean drawn        = false;
	private boolean selectionPending = false;
	private Context context      = null;
	private Paint gridPaint      = null; // background grid
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint      = null;
	private AppMain app          = null;
	private String[] labels      = { "I am much like this", "I am little like this", "Good", "Bad" };
	private boolean touchDown    = false;
	private float touchX         = 0.0f;
	private float touchY         = 0.0f;
	private boolean pressed;

	public SelectGridView(Context context)
	{
		super(context);
        this.context = context;
        initPaints();
	}
	public SelectGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        this.context = context;
        initPaints();
	}
	public SelectGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        this.context = context;
        initPaints();
	}
	/**
     * Initialize the sizes and the style and color for grid and text.
     */
    private void initPaints() 
    {
    	float textSize;
        setFocusable(true);
		app = (AppMain)context.getApplicationContext();
		// Example: a tile size of 32 gives gridSize 300 and gridOffset (300-256)/2 = 22; in
		// general the offset equals cellSize-10.
		cellSize = app.getTileSize();
        gridSize = cellSize*10-20;
        selectedColumn = 0;
        selectedRow = 0;
        gridOffset  = (gridSize-(cellSize*8))/2; // margin around the grid for the labels
        Resources res = getResources();
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(res.getColor(R.color.background_color));
        // Only a tile size above 64, which MainActivity sets as 96, gets the thicker stroke.
        if (cellSize > 64) {
	        gridPaint.setStrokeWidth(2);
        } else {
	        gridPaint.setStrokeWidth(1);
        }
	    gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(res.getColor(R.color.text_color));
        // Scale the fonts:
        textSize = 12 * app.getScale();
        textPaint.setTextSize(textSize);
    }
    public final int getSelectedColumn()
    {
    	return(selectedColumn);
    }
    public final void setSelectedColumn(int val)
    {
    	// 0 is accepted and clears the selection; values outside 0 to 8 are ignored.
    	if (val >= 0 && val <= 8) {
    	    selectedColumn = val;
    	}
    }
    public final void setLabel(int ix, String txt)
    {
    	// Index 0 is drawn above the grid, 1 below it, and 2 and 3 on the two sides through the
    	// canvas rotations in onDraw; other indexes are ignored.
    	if (ix >= 0 && ix < labels.length) {
    	    labels[ix] = txt;
    	}
    }
    public final int getSelectedRow()
    {
    	return(selectedRow);
    }
    public final void setSelectedRow(int val)
    {
    	if (val >= 0 && val <= 8) {
    	    selectedRow = val;
    	}
    }
    public final boolean isSelectionPending()
    {
    	return(selectionPending);
    }
    
	@Override
    protected void onDraw(Canvas canvas)
    {
        int textMiddle, gridEnd, offsetX, offsetShift, valueSize;
        canvas.save();
        canvas.drawColor(Color.BLACK);
        // The width of "yY" serves as a text height estimate for placing the bottom label, doubled
        // for large tiles.
        textMiddle = (int)textPaint.measureText("yY");
        if (cellSize > 64) {
        	offsetShift = 2*textMiddle;
        } else {
        	offsetShift = textMiddle;
        }
        // Now draw horizontal and vertical text:
        offsetX     = (gridSize-(int)textPaint.measureText(labels[0]))/2;
        canvas.drawText(labels[0], offsetX, gridOffset-2, textPaint);
        offsetX     = (gridSize-(int)textPaint.measureText(labels[1]))/2;
        canvas.drawText(labels[1], offsetX, gridOffset+(cellSize*8)+1 + offsetShift, textPaint);
        // After a 90-degree rotation about the centre, text drawn at the top appears along the
        // right side; the later 180-degree turn puts label 3 on the left, and the last 90 degrees
        // completes the full turn.
        canvas.rotate(90.0f, gridSize/2, gridSize/2);
        offsetX     = (gridSize-(int)textPaint.measureText(labels[2]))/2;
        canvas.drawText(labels[2], offsetX, gridOffset-2, textPaint);
        canvas.rotate(180.0f, gridSize/2, gridSize/2);
        offsetX     = (gridSize-(int)textPaint.measureText(labels[3]))/2;
        canvas.drawText(labels[3], offsetX, gridOffset-2, textPaint);
        canvas.rotate(90.0f, gridSize/2, gridSize/2);
        
        // Draw 9 vertical lines (8x8 grid), the middle one highlighted
		gridEnd = gridOffset+(cellSize*8);
        // The lines fall at gridOffset + k*cellSize for k from 0 to 8; the ±2 test picks out k =
        // 4, the middle line.
        for (int cx = gridOffset; cx <= gridEnd; cx = cx + cellSize) {
    	    if (cx > gridOffset+cellSize*4-2 && cx < gridOffset+cellSize*4+2) {
                gridPaint.setColor(Color.YELLOW);    	    	
    	    } else {
    	        gridPaint.setColor(Color.LTGRAY);
    	    }
            canvas.drawLine(cx, gridOffset, cx, gridEnd, gridPaint);
        }
        /**
         * Draw 9 horizontal lines:
         */
        for (int cx = gridOffset; cx <= gridEnd; cx = cx + cellSize) {
    	    if (cx > gridOffset+cellSize*4-2 && cx < gridOffset+cellSize*4+2) {
                gridPaint.setColor(Color.YELLOW);    	    	
    	    } else {
    	        gridPaint.setColor(Color.LTGRAY);
    	    }
            canvas.drawLine(gridOffset, cx, gridEnd, cx, gridPaint); 
        }
        if (selectedColumn > 0 && selectedRow > 0) {
        	circlePaint.setColor(Color.RED);
            // Row 8 is the top row. Example with cellSize 32 and offset 22: column 1, row 1 gives
            // a centre at (38, 262) and a radius of 14.
            canvas.drawCircle(gridOffset + (selectedColumn*cellSize) - (cellSize/2), 
            		          gridOffset + ((9-selectedRow)*cellSize) - (cellSize/2), 
                              (cellSize/2)-2, circlePaint);
        }
        canvas.restore();
        drawn   = true;  	    
    	return;
    }
    
    @Override
	protected void onMeasure(int widthSpec, int heightSpec)
    {
        // The measure specs are ignored; the view is always a square of gridSize pixels.
        gridSize = cellSize*10-20;
		setMeasuredDimension(gridSize, gridSize);
        return;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action      = event.getAction();
        boolean handled = true;
        touchX          = event.getX();
        touchY          = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	// pressed flips on every press and the view is redrawn.
        	pressed    = !pressed;
        	invalidate();
            touchDown = true;
            break;
        case MotionEvent.ACTION_UP:
            // An up event counts as a click only after a down; otherwise it falls through to the
            // superclass.
            if (touchDown == true) {
                touchDown = false;
                performClick();
                break;
            }  
        default:
        	handled = super.onTouchEvent(event);
        }
        return(handled);
    }
    
    @Override
	public boolean performClick()
    {
    	int c, r;
    	selectionPending = false;
        // Example with offset 22 and cell 32: touchX 100 gives (78/32) = 2, so c = 3; touches in
        // the label margin are clamped to the edge cells.
        c  = (int)((touchX-gridOffset)/cellSize)+1;
        if (c > 8) {
        	c = 8;
        }
        if (c <= 0) {
        	c = 1;
        } 
        r  = (int)((touchY-gridOffset)/cellSize)+1;
        if (r > 8) {
        	r = 8;
        }
        if (r <= 0) {
        	r = 1;
        } 
	    // The screen row counts down from the top, so row 1 at the top becomes 8.
	    r = 9-r; // negate to normal coords
        // Tapping the selected cell again leaves selectionPending false, since it was cleared
        // above.
        if (c != selectedColumn || r != selectedRow) {
            selectedColumn = c;
            selectedRow = r;
            selectionPending = true;
    	    drawn = false;
    	    invalidate();
        }
    	// The superclass call notifies any click listener and sends the accessibility event.
    	super.performClick();
    	return(true);
    }
}
