/*
 * Computes per-item spacing for a RecyclerView grid laid out by GridLayoutManager or
 * StaggeredGridLayoutManager. getItemOffsets reads the span count, the item total and the view's
 * adapter position, and takes column and row spacing either from fixed values or from an
 * OffsetProvider keyed by view type. It then classifies the item against the four grid edges
 * before filling outRect. The edge tests swap roles with orientation: in a vertical grid rows run
 * across the spans, and in a horizontal one columns run down them. The orientation field must
 * match the layout manager's, because only it decides which edge test applies.
 */
package com.welranex.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private int rowSpacing;
    private int columnSpacing;

    /**
     * The constructor sets both includeEdges and trimEdges to true. With those values
     * getItemOffsets takes the includeEdges branch and skips the !trimEdges block.
     */
    private boolean includeEdges;
    private boolean trimEdges;
    /**
     * Spacing providers keyed by adapter view type. While this is empty, the fixed rowSpacing and
     * columnSpacing apply to every item.
     */
    private final SparseArray<OffsetProvider> providers;

    public GridSpacingDecoration(int orientation) {
        this.providers = new SparseArray();
        this.setOrientation(orientation);
        this.trimEdges = true;
        this.includeEdges = true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setRowSpacing(int spacing) {
        this.rowSpacing = spacing;
    }

    public void setColumnSpacing(int spacing) {
        this.columnSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int count = this.getSpanCount(parent);
        int totalSize = parent.getAdapter().getItemCount();
        int position = parent.getChildAdapterPosition(view);
        int columnSpacing = this.getColumnSpacing(parent, view);
        int rowSpacing = this.getRowSpacing(parent, view);
        boolean topEdge = this.isTopEdge(position, count, totalSize);
        boolean bottomEdge = this.isBottomEdge(position, count, totalSize);
        boolean leftEdge = this.isLeftEdge(position, count, totalSize);
        boolean rightEdge = this.isRightEdge(position, count, totalSize);
        // Starts with trailing spacing only: no offset before the item and full spacing after it.
        // The next two lines then drop the trailing spacing on the last row or column across the
        // scroll direction.
        outRect.set(0, 0, columnSpacing, rowSpacing);
        outRect.bottom = this.orientation == GridLayoutManager.VERTICAL || !bottomEdge ? rowSpacing : 0;
        outRect.right = this.orientation == GridLayoutManager.HORIZONTAL || !rightEdge ? columnSpacing : 0;
        // With includeEdges the trimming above is overwritten: leading spacing goes only on the
        // first row and first column, and every item keeps full trailing spacing. Example,
        // vertical, 3 spans, 7 items: position 0 gets top and left, position 4 gets only right and
        // bottom, and position 6 gets left, right and bottom.
        if(this.includeEdges) {
            outRect.top = topEdge ? rowSpacing : 0;
            outRect.left = leftEdge ? columnSpacing : 0;
            outRect.right = columnSpacing;
            outRect.bottom = rowSpacing;
        }

        // When trimEdges is false, an item on the last row (vertical) or the last column
        // (horizontal) loses its trailing spacing along the scroll direction, overriding the
        // values set above.
        if(!this.trimEdges) {
            if(this.orientation == GridLayoutManager.VERTICAL) {
                if(bottomEdge) {
                    outRect.bottom = 0;
                }
            } else if(this.orientation == GridLayoutManager.HORIZONTAL && rightEdge) {
                outRect.right = 0;
            }
        }

    }

    /**
     * Column spacing for one item is the fixed value while no provider is registered. Otherwise
     * getItemWidth of the provider for the item's view type supplies it, and a view type with no
     * provider gets 0.
     */
    private int getColumnSpacing(RecyclerView parent, View view) {
        int columnSpacing = 0;
        if(this.providers.size() == 0) {
            columnSpacing = this.columnSpacing;
        } else {
            int itemPosition = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(itemPosition);
            OffsetProvider provider = this.providers.get(viewType);
            if(provider != null) {
                columnSpacing = provider.getItemWidth(parent, itemPosition);
            }
        }

        return columnSpacing;
    }

    /**
     * Mirrors getColumnSpacing using getItemHeight. Because the two lookups are separate, each one
     * resolves the adapter position and view type again.
     */
    private int getRowSpacing(RecyclerView parent, View view) {
        int rowSpacing = 0;
        if(this.providers.size() == 0) {
            rowSpacing = this.rowSpacing;
        } else {
            int itemPosition = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(itemPosition);
            OffsetProvider provider = this.providers.get(viewType);
            if(provider != null) {
                rowSpacing = provider.getItemHeight(parent, itemPosition);
            }
        }

        return rowSpacing;
    }

    private boolean isLeftEdge(int position, int spanCount, int totalSize) {
        boolean isLeftEdge = true;
        if(this.orientation == GridLayoutManager.VERTICAL) {
            // Vertical grids fill row by row, so the first span of each row sits at a multiple of
            // spanCount.
            isLeftEdge = position % spanCount == 0;
        } else {
            // In a horizontal grid the first column holds the first spanCount positions.
            isLeftEdge = position < spanCount;
        }

        return isLeftEdge;
    }

    private boolean isRightEdge(int position, int spanCount, int totalSize) {
        boolean isRightEdge = true;
        if(this.orientation == GridLayoutManager.VERTICAL) {
            isRightEdge = (position + 1) % spanCount == 0;
        } else {
            // Counts the items in the final, possibly partial column; an exact division means that
            // column is full. Example: 7 items and 3 spans give 1, so only position 6 is on the
            // right edge; 6 items give 3, so positions 3 to 5 are.
            int countX = totalSize % spanCount;
            if(countX == 0) {
                countX = spanCount;
            }

            isRightEdge = position >= totalSize - countX;
        }

        return isRightEdge;
    }

    private boolean isTopEdge(int position, int spanCount, int totalSize) {
        boolean isTopEdge = true;
        if(this.orientation == GridLayoutManager.VERTICAL) {
            isTopEdge = position < spanCount;
        } else {
            // A horizontal grid fills each column top to bottom, so the top cell of a column is at
            // a multiple of spanCount.
            isTopEdge = position % spanCount == 0;
        }

        return isTopEdge;
    }

    private boolean isBottomEdge(int position, int spanCount, int totalSize) {
        boolean isBottomEdge = true;
        if(this.orientation == GridLayoutManager.VERTICAL) {
            // Uses the same last-group count as the horizontal right-edge test, here for the final
            // row of a vertical grid.
            int countX = totalSize % spanCount;
            if(countX == 0) {
                countX = spanCount;
            }

            isBottomEdge = position >= totalSize - countX;
        } else {
            isBottomEdge = (position + 1) % spanCount == 0;
        }

        return isBottomEdge;
    }

    /**
     * Reads the span count from either supported layout manager. Any other manager throws, so this
     * decoration works only on grid layouts.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            throw new UnsupportedOperationException("the GridDividerItemDecoration can only be used in the RecyclerView which use a GridLayoutManager or StaggeredGridLayoutManager");
        }

        return spanCount;
    }

    /**
     * Supplies spacing per view type: getItemWidth feeds the left and right offsets, and
     * getItemHeight the top and bottom.
     */
    public interface OffsetProvider {
        int getItemHeight(RecyclerView parent, int position);

        int getItemWidth(RecyclerView parent, int position);
    }
}
