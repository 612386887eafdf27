/*
 * Lays out up to nine pictures as square cells. setImagesData builds one child per item and fixes
 * the column count, onMeasure sizes every cell and the total height from it, and onLayout places
 * the children row by row. Cell size always assumes three columns, so with one, two or four
 * pictures the grid leaves space on the right.
 */
package com.ralvato.cardcar.widget.gridimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine pictures in a grid of square cells, three to a row (two when there are four).
 */
public class NineGridImageView<T> extends ViewGroup {

    /**
     * Items after the ninth are ignored.
     */
    private static final int MAX_SIZE = 9;

    private NineGridAdapter<T> adapter;
    private List<T> data;
    private int columns;
    private final int gap;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * Makes one image view per picture (at most nine) and lets the adapter fill each.
     */
    public void setImagesData(final List<T> list) {
        // setAdapter must come first, because each new view is filled through the adapter; a null
        // list throws at size().
        removeAllViews();
        data = list;
        int count = Math.min(list.size(), MAX_SIZE);
        // One picture gives 1 column, two give 2, four give a 2x2 grid, and any other count from
        // three up gives 3.
        columns = count == 4 ? 2 : Math.min(count, 3);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads data at click time, so a tap is reported against the latest list.
                    adapter.onItemImageClick(v, index, data);
                }
            });
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // Three cells and two gaps fill the inner width: 336 wide with no padding and an 8px gap
        // (4dp at density 2) gives (336-16)/3 = 106.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            int cell = cellSize(width);
            // Rounds up, so five pictures in three columns give 2 rows and a height of 2*106 + 8 =
            // 220 plus padding.
            int rows = (count + columns - 1) / columns;
            height += rows * cell + (rows - 1) * gap;
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Index 4 with three columns lands in column 1, row 1, which is 114px right and down
            // from the padding when cells are 106 wide.
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
