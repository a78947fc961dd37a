package com.zaltavio.hbzy.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, swiped to the left, open the menu that the menu creator builds for them
 * (its buttons right of the row); a tap on a button tells the menu item listener and closes the row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private boolean menuChangeable;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private RowLayout touched;
    private RowLayout opened;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** Whether each row's menu is built anew whenever the row is shown (its actions follow the row's state). */
    public void setMenuChangeable(boolean changeable) {
        menuChangeable = changeable;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
                View content = adapter.getView(position, row == null ? null : row.getChildAt(1), parent);
                if (row == null || row.getChildAt(1) != content) {
                    row = new RowLayout(getContext());
                    row.addView(new LinearLayout(getContext()), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, android.view.Gravity.END));
                    row.addView(content);
                }
                if (row.menu == null || menuChangeable || row.menu.getPosition() != position) {
                    row.setMenu(new SwipeMenu(position));
                }
                row.close();
                return row;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touched = row instanceof RowLayout ? (RowLayout) row : null;
            if (opened != null && opened != touched) {
                opened.close();
                opened = null;
            }
        }
        return super.onInterceptTouchEvent(ev) || isSwipe(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        if (!swiping && touched != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            swiping = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        float offset = downX - ev.getX() + (touched == opened ? touched.menuWidth() : 0);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            touched.swipe(offset);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            if (offset > touched.menuWidth() / 2f) {
                touched.swipe(touched.menuWidth());
                opened = touched;
            } else {
                touched.close();
                opened = null;
            }
        }
        return true;
    }

    /** A row: its menu (child 0) under its content (child 1), which moves left to show it. */
    private class RowLayout extends FrameLayout {
        SwipeMenu menu;

        RowLayout(Context context) {
            super(context);
        }

        void setMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            LinearLayout buttons = (LinearLayout) getChildAt(0);
            buttons.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                View button = item.createView();
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        opened = null;
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(menu.getPosition(), menu, index);
                        }
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void swipe(float offset) {
            float shown = Math.max(0, Math.min(offset, menuWidth()));
            getChildAt(0).setVisibility(shown > 0 ? VISIBLE : INVISIBLE);
            getChildAt(1).setTranslationX(-shown);
        }

        void close() {
            swipe(0);
        }
    }
}
