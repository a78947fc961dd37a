/*
 * Provides a title bar frame that finds its back button, title and help button among its inflated
 * children and forwards button clicks to a TopBarListener. findViews runs after inflation, and the
 * title and visibility setters also call it if their view has not been found yet. Other setters
 * change the back and help buttons' text, background and size.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.ixvolio.hbzydc.R;

public class TopBar extends FrameLayout implements View.OnClickListener {
	/**
	 * backButton and helpButton are public and stay null until findViews runs.
	 */
	public Button backButton;
	private TextView titleView;
	public Button helpButton;
	
	/**
	 * Clicks are ignored while this is null.
	 */
	private TopBarListener listener;
	
	public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TopBar(Context context) {
        super(context);
    }
    
	public void setTopBarBackGround(int resID){
		setBackgroundResource(resID);
	}
    
	/**
	 * Lookup uses ids within this bar's own children. Each call also sets this bar as the click
	 * listener on both buttons.
	 */
	public void findViews() {
		this.backButton = (Button) findViewById(R.id.page_back);
		this.titleView = (TextView) findViewById(R.id.page_title);
		this.helpButton = (Button) findViewById(R.id.page_help);

		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the XML children are attached, so the lookups can find them.
		findViews();
	}


	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		int id = v.getId();
		// Each button is routed to its listener method by view id.
		if (id == R.id.page_back) {
			listener.onBackClicked();
		} else if (id == R.id.page_help) {
			listener.onHelpClicked();
		}
	}
    
    public interface TopBarListener {
    	public void onBackClicked();
    	public void onHelpClicked();
    }
    
    public void setPageTitle(String title) {
    	// If onFinishInflate has not run, for example when the bar is built in code, the views are
    	// looked up here.
    	if (titleView == null) {
    		findViews();
    	}
    	titleView.setText(title);
    }
    
    public void setPageBackVisible(int visibleFlag) {
    	if (backButton == null) {
    		findViews();
    	}
    	backButton.setVisibility(visibleFlag);
    }
    
    public void setPageHelpVisible(int visibleFlag) {
    	if (helpButton == null) {
    		findViews();
    	}
    	helpButton.setVisibility(visibleFlag);
    }
    
    public void setBackButtonBackText(String text) {
    	backButton.setText(text);
    }
    
    public void setBackButtonBackground(int resId) {
    	backButton.setBackgroundResource(resId);
    }
    
    public void setHelpButtonBackground(int resId) {
    	// The help button becomes a fixed 20 dp square pinned right and centred vertically; its
    	// text is cleared so only the background image shows.
    	int size = MathUtil.dpToPx(getContext( ), 20.0f);
    	LayoutParams params = new LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    	helpButton.setText("");
    	helpButton.setLayoutParams(params);
    	helpButton.setBackgroundResource(resId);
    }
    
    public void setHelpButtonBackground(Drawable drawable) {
    	// Unlike the resource-id overload, this leaves the button's layout params and size
    	// unchanged.
    	helpButton.setText("");
    	helpButton.setBackgroundDrawable(drawable);
    }
    
    public void setTopBarListener(TopBarListener listener) {
    	this.listener = listener;
    }
    
}
