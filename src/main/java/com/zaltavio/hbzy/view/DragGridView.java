/*
 * Lets a grid item be long-pressed and dragged as a floating bitmap, then swaps it with the item
 * under the drop point through AppGridAdapter. Each ACTION_DOWN seen by onInterceptTouchEvent
 * records the touch and installs a long-click listener that captures the item. onTouchEvent then
 * moves the floating image, scrolls near the edges and drops on ACTION_UP. The adapter must be an
 * AppGridAdapter, and row arithmetic assumes three columns.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltavio.hbzy.main.adapter.AppGridAdapter;

public class DragGridView extends GridView{
	
	/**
	 * Adapter positions of the grabbed item and of the drop target; they stay equal until a drop
	 * lands on another item.
	 */
	private int dragFrom;
	private int dragTo;
	/**
	 * Touch point relative to the grabbed item's top-left corner, so the floating image keeps the
	 * same grab point under the finger.
	 */
	private int grabOffsetX;
	private int grabOffsetY;
	/**
	 * Difference between screen and view coordinates, used to place the window-level image in
	 * screen space.
	 */
	private int rawOffsetX;
	private int rawOffsetY;
	private ImageView dragImage;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	/**
	 * Must match the grid's column count, because the row rounding in updateDragPosition depends
	 * on it.
	 */
	private final int columnCount = 3;
	private int itemHeight;
	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces the long-click listener on every touch down, so the handler sees that press's
	 * coordinates and raw offsets.
	 */
	public void initDragListener(final MotionEvent event,final int x , final int y){
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				dragFrom = position;
				dragTo = position;
				
				// getChildAt takes an index among visible children, hence the subtraction of the
				// first visible position.
				ViewGroup item = (ViewGroup)getChildAt(dragFrom - getFirstVisiblePosition());
				grabOffsetX = 0;
				rawOffsetY = 0;
				grabOffsetX = x - item.getLeft();
				grabOffsetY = y - item.getTop(); 
				// For example, a touch at view y 100 with raw y 350 gives rawOffsetY 250, which is
				// added back when the image is placed.
				rawOffsetX = (int)(event.getRawX() - x);
				rawOffsetY = (int)(event.getRawY() - y);
				itemHeight = item.getHeight(); 
				// The cache is rebuilt so the snapshot shows the item's current look, and
				// createBitmap copies it.
				item.destroyDrawingCache();
				item.setDrawingCacheEnabled(true);
				Bitmap bmp = Bitmap.createBitmap(item.getDrawingCache());
				showDragImage(bmp, x, y);
				return true;
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			initDragListener(ev,x,y);
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	private void showDragImage(Bitmap bmp , int x , int y){
		// Any earlier floating image is removed first, so only one is attached to the window
		// manager.
		hideDragImage();
		dragParams = new WindowManager.LayoutParams(); 
		dragParams.gravity = Gravity.TOP|Gravity.LEFT; 
	    // With x and y the original touch, x - grabOffsetX equals item.getLeft(), so the image
	    // starts exactly over the item in screen coordinates.
	    dragParams.x = x - grabOffsetX + rawOffsetX; 
	    dragParams.y = y - grabOffsetY + rawOffsetY;
	    dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT; 
		// The image is neither focusable nor touchable, so touches keep reaching the grid
		// underneath while the image follows them.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE   
		                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE   
		                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; 
		
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;
		dragParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	    ImageView iv = new ImageView(getContext());
	    iv.setImageBitmap(bmp);
	    // "window" is the value of Context.WINDOW_SERVICE.
	    windowManager = (WindowManager)getContext().getSystemService("window");
	    windowManager.addView(iv, dragParams);
	    dragImage = iv;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a floating image, the event goes straight to GridView handling.
		if(dragImage == null || dragFrom == -1) 
            return super.onTouchEvent(event);
		int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getAction()) {
        // UP removes the image and then drops; CANCEL removes the image without swapping.
        case MotionEvent.ACTION_UP:
        	hideDragImage();
        	dropAt(x, y);
        	setEnabled(true);
        	break;
        case MotionEvent.ACTION_CANCEL:
        	hideDragImage();
        	setEnabled(true);
        	break;
        case MotionEvent.ACTION_MOVE:
        	updateDragPosition(x, y);
        	break;
        }
		return super.onTouchEvent(event);
	}
	
	/**
	 * Moves the floating image with the finger at 0.6 alpha, and scrolls one position up or down
	 * when the image comes within one item height of the top or bottom.
	 */
	private void updateDragPosition(int x, int y){
		if(dragImage != null){
			dragParams.alpha = 0.6f;
            dragParams.x = x - grabOffsetX + rawOffsetX; 
            dragParams.y = y - grabOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragImage, dragParams);
		}
		int viewX = x - grabOffsetX + rawOffsetX;
		int viewY = y - grabOffsetY +rawOffsetY;

		int itemH = itemHeight;
		
		int bottomY = getHeight() - itemH;
		int pointPosition = pointToPosition(x, y);
		int defPosition = getCount();
		// round the item count up to a full row
		if(defPosition % columnCount != 0){
			// For example, 7 items in three columns gives 7 + (3 - 1) = 9 slots.
			defPosition += columnCount - defPosition % columnCount;
		}
		// no scrolling while over the first or the last row
		if(pointPosition >= defPosition - columnCount || pointPosition < columnCount){
			setEnabled(false);
			return;
		}
		if(viewY < itemH){
			setEnabled(true);
			smoothScrollToPosition(getFirstVisiblePosition()-1);
		}else if(viewY > bottomY){
			setEnabled(true);
			smoothScrollToPosition(getLastVisiblePosition()+1);
		}
	}

	/**
	 * A drop outside any item keeps the last dragTo, which starts as dragFrom, so nothing is
	 * swapped; swapItems runs only for a different position.
	 */
	private void dropAt(int x, int y){
		int newPosition = pointToPosition(x, y);  
        if(newPosition != INVALID_POSITION){
        	dragTo = newPosition;
        } 
        if(dragTo != dragFrom){
        	AppGridAdapter adapter = (AppGridAdapter)getAdapter();
        	adapter.swapItems(dragFrom, dragTo);
        }
	}

	/**
	 * Clearing dragImage also makes onTouchEvent fall back to plain GridView handling until the
	 * next long press.
	 */
	private void hideDragImage(){
	    if (dragImage != null){
	           windowManager.removeView(dragImage);
	           dragImage = null;
	     }
	}	
}
