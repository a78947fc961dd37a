/*
 * Places children left to right and wraps to a new row when the next child would pass the right
 * edge, stopping at maxLine rows. onLayout records the available width in layoutRight, and the
 * next onMeasure reuses it to compute the wrapped height. Before the first layout that width is 0,
 * and the measured height covers a single row.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class AutolinefeedView extends ViewGroup{

	private int layoutLeft = 0;
	private int layoutRight = 0;
	private int spacing = 0;
    private int maxLine = Integer.MAX_VALUE;
    

	/**
	 * Rows used in the last measure or layout pass, returned by getTrueLine.
	 */
	private int lineCount;
	
	public AutolinefeedView(Context context){
		super(context);
		
		spacing = dpToPx(2,getResources().getDisplayMetrics().density);
		
	}
	public AutolinefeedView(Context context,AttributeSet attrs){
		super(context,attrs);
		spacing = dpToPx(2,getResources().getDisplayMetrics().density);
	}
	public AutolinefeedView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		spacing = dpToPx(2,getResources().getDisplayMetrics().density);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A disabled view intercepts every touch, so its children receive none.
		if (!isEnabled()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	public void setMaxLine(int line) {
		maxLine = line;
		requestLayout();
		invalidate();
	}
	
	public int getTrueLine(){
	   return lineCount;
	}
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
        final int count = getChildCount();
        //策略：
        //1、计算top 和 bottom : 确定高度，
        //2、计算 left 和 right ， 确认宽度
        int measureLayoutLeft = layoutLeft;
        int measureLayoutRight = layoutRight;
        int widthLimit = 0;
        int totalHeight = 0;
        int line = 0;

        int mSpacing = spacing;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                widthLimit = Math.max(widthLimit, width);
                
                totalHeight = Math.max(totalHeight,height + mSpacing);
                // Row-by-row height is only computed once onLayout has stored a width.
                if(measureLayoutRight != 0){
					measureLayoutLeft+= (mSpacing+ width);
					// Height grows by spacing plus child height per row, using the current child's
					// height for every row.
					totalHeight = (mSpacing+ height)*line + (mSpacing+ height);
					width =  width < (measureLayoutRight ) ?width : (measureLayoutRight - mSpacing * 2);
					if(measureLayoutLeft > measureLayoutRight){
						measureLayoutLeft = layoutLeft + width + mSpacing;
						line++;
						if(line >= maxLine)break;
						
						totalHeight = (mSpacing+ height)*line + (mSpacing+ height);
					}
                }
            }
        }
        lineCount = line+1;
        
        totalHeight = Math.max(totalHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(
                resolveSize(Math.max(widthLimit,getSuggestedMinimumWidth()), widthMeasureSpec), 
                resolveSize(totalHeight, heightMeasureSpec)
        );
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        r -= l;
        l = 0;
        t = 0;
        layoutLeft = l;
        layoutRight = r;
    	int measureLayoutLeft = l;
        int currentHeight = 0;
        int mSpacing = spacing;
        int top = t;
        int line = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            width =  width < (r ) ?width : (r - mSpacing * 2);
            measureLayoutLeft += (mSpacing+ width);
            currentHeight = top + (mSpacing+ height)*line + (mSpacing+ height);
            
            // With spacing 2 and width 100, children 40 wide end at 42 and 84; the third would end
            // at 126, so it wraps, ending at 42 on row 1 and laid out from 2 to 42.
            if(measureLayoutLeft > r){
				measureLayoutLeft = l + width + mSpacing;
				line++;
				// Children after the maxLine cut are not given a position in this pass.
				if(line >= maxLine)break;
				
				currentHeight = top + (mSpacing+ height)*line + (mSpacing+ height);
            }
            // The right edge is measureLayoutLeft and the bottom is the row's cumulative height,
            // leaving spacing above and to the left of each child.
            child.layout(measureLayoutLeft - width, currentHeight - height, measureLayoutLeft, currentHeight);

        }
        lineCount = line+1;
    }

    private  int dpToPx(float dp, float density) {
    	// Adds 0.5 before truncating so the result rounds to the nearest pixel: 2 dp at density
    	// 1.75 is 3.5 + 0.5 = 4 px.
    	return (int) (dp * density + 0.5F);
    }
    
	

}
