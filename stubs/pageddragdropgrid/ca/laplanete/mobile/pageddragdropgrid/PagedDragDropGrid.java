// Stand-in for PagedDragDropGrid (ca.laplanete.mobile.pageddragdropgrid): a horizontally paged grid of the adapter's
// item views, one screen-wide page per adapter page, snapping to a page and telling its listener (no drag and drop).
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class PagedDragDropGrid extends HorizontalScrollView {

    private final LinearLayout pagesView;
    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    private int activePage = 0;

    public PagedDragDropGrid(Context context) {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pagesView = new LinearLayout(context);
        pagesView.setOrientation(LinearLayout.HORIZONTAL);
        addView(pagesView);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void notifyDataSetChanged() {
        pagesView.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int page = 0; page < adapter.pageCount(); page++) {
            GridLayout pageView = new GridLayout(getContext());
            pageView.setColumnCount(Math.max(1, adapter.columnCount()));
            for (int index = 0; index < adapter.itemCountInPage(page); index++) {
                pageView.addView(adapter.view(page, index));
            }
            pagesView.addView(pageView, new LinearLayout.LayoutParams(pageWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (activePage >= adapter.pageCount()) {
            activePage = Math.max(0, adapter.pageCount() - 1);
        }
    }

    private int pageWidth() {
        int width = getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < pagesView.getChildCount(); i++) {
            pagesView.getChildAt(i).getLayoutParams().width = w;
        }
        pagesView.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(activePage * pageWidth(), 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int width = pageWidth();
            scrollToPage((getScrollX() + width / 2) / width);
            return true;
        }
        return handled;
    }

    public void scrollToPage(int page) {
        int pageCount = adapter == null ? 0 : adapter.pageCount();
        if (page < 0 || page >= pageCount) {
            return;
        }
        boolean changed = page != activePage;
        activePage = page;
        smoothScrollTo(page * pageWidth(), 0);
        if (changed && pageChangedListener != null) {
            pageChangedListener.onPageChanged(this, page);
        }
    }

    public void scrollLeft() {
        scrollToPage(activePage - 1);
    }

    public void scrollRight() {
        scrollToPage(activePage + 1);
    }

    public int currentPage() {
        return activePage;
    }

    public void restoreCurrentPage(int currentPage) {
        activePage = currentPage;
        scrollTo(currentPage * pageWidth(), 0);
    }
}
