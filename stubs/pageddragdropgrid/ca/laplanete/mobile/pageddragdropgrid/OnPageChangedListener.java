// Stand-in for PagedDragDropGrid's page listener (ca.laplanete.mobile.pageddragdropgrid): told the new page after each page change.
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {

    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
