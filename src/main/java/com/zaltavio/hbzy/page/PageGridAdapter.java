package com.zaltavio.hbzy.page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.ixmelor.android.myentity.AppItem;
import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;

import java.util.List;

/**
 * 应用中心分页网格的适配器：每页一个 GridPage，每项显示图标与名称
 */
public class PageGridAdapter implements PagedDragDropGridAdapter {
    private static final int COLUMNS = 4;
    private static final int CELL_HEIGHT_DP = 90;

    private final Context context;
    private final PagedDragDropGrid grid;
    private List<GridPage> pages;

    public PageGridAdapter(Context context, PagedDragDropGrid grid, List<GridPage> pages) {
        this.context = context;
        this.grid = grid;
        this.pages = pages;
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    /**
     * page must lie in 0..pageCount()-1.
     */
    @Override
    public int itemCountInPage(int page) {
        return pages.get(page).getItems().size();
    }

    /**
     * A new cell is built on every call, with no view reuse. The width is a quarter of the screen
     * and the height 90dp; a 1080 px wide screen gives 270 px cells.
     */
    @Override
    public View view(int page, int index) {
        AppItem item = pages.get(page).getItems().get(index);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        cell.addView(icon);
        cell.addView(name);
        item.bindView(context, icon, name, R.drawable.cms_channel_default);
        cell.setLayoutParams(new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels / COLUMNS, MathUtil.dpToPx(context, CELL_HEIGHT_DP)));
        return cell;
    }

    @Override
    public int columnCount() {
        return COLUMNS;
    }

    /** 网格高度按最满一页的行数 */
    public void resizeGrid(PagedDragDropGrid gridView) {
        int maxItems = 0;
        for (GridPage page : pages) {
            maxItems = Math.max(maxItems, page.getItems().size());
        }
        // Rows are rounded up and never fewer than one. For example, 9 items in 4 columns give 3
        // rows, and pages with no items still get 1 row.
        int rows = Math.max(1, (maxItems + COLUMNS - 1) / COLUMNS);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Before the view has layout params its height is left untouched.
        if (params != null) {
            params.height = rows * MathUtil.dpToPx(context, CELL_HEIGHT_DP);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * This redraws the grid given to the constructor, not one passed to resizeGrid.
     */
    public void setPages(List<GridPage> pages) {
        this.pages = pages;
        grid.notifyDataSetChanged();
    }
}
