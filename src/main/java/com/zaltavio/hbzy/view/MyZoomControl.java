package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class MyZoomControl extends LinearLayout {
    private Button zoomInButton;
    private Button zoomOutButton;
    private ZoomListener zoomListener;
    public MyZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyZoomControl(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View zoomView = View.inflate(context, R.layout.my_zoom_control, null);

        zoomInButton = (Button)zoomView.findViewById(R.id.zoomin);
        zoomOutButton = (Button)zoomView.findViewById(R.id.zoomout);

        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null) {
                    zoomListener.onZoomIn();
                }
            }
        });

        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null) {
                    zoomListener.onZoomOut();
                }
            }
        });

        addView(zoomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setZoomInEnable(boolean isInableZoom) {
               zoomInButton.setEnabled(isInableZoom);
    }

    public void setZoomOutEnable(boolean isEnableZoom) {
                zoomOutButton.setEnabled(isEnableZoom);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public interface ZoomListener {
        void onZoomIn();

        void onZoomOut();
    }
}
