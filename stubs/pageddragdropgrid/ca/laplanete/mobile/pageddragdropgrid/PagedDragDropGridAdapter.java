// Stand-in for PagedDragDropGrid's adapter contract (ca.laplanete.mobile.pageddragdropgrid): pages, their items and each item's view.
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

    int pageCount();

    int itemCountInPage(int page);

    View view(int page, int index);

    int columnCount();
}
