package com.galrifen.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its tags out in rows, wrapping to a new row when a tag no longer fits; limited, it shows two rows at most. A tap on a
 * tag reports it to the listener, a long press asks to delete it.
 */
public class TagContainerLayout extends ViewGroup {
    /** The browser's history page names the listener after the layout. */
    public interface OnTagClickListener extends TagView.OnTagClickListener {
    }

    /** The tag texts, shown by {@link #b()}. */
    public List<String> z = new ArrayList<>();
    /** One color array per tag (background, border, text, ripple); tags without one take the layout's colors. */
    public List<int[]> b;
    private TagView.OnTagClickListener listener;
    private final int gap;
    private boolean limit = true;
    private int tagTextColor = Color.BLACK;
    private int tagBackgroundColor = Color.LTGRAY;
    private boolean dark;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public List<String> getTags() {
        return z;
    }

    public void setTags(List<String> tags) {
        z = tags;
        b();
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
        requestLayout();
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setTextColor(color);
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setTagBackgroundColor(color);
    }

    public void setDarkMode(boolean dark) {
        this.dark = dark;
        int color = dark ? Color.WHITE : tagTextColor;
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setTextColor(color);
    }

    /** Replaces the tag views with one per text of {@link #z}. */
    public void b() {
        removeAllViews();
        for (int i = 0; i < z.size(); i++) {
            int[] colors = b != null && i < b.size() && b.get(i).length >= 4 ? b.get(i)
                    : new int[]{tagBackgroundColor, Color.TRANSPARENT, dark ? Color.WHITE : tagTextColor, Color.GRAY};
            final TagView tag = new TagView(getContext(), i, z.get(i), colors);
            tag.setOnClickListener(v -> {
                if (listener != null) listener.onTagClick(tag.position, tag.getText().toString());
            });
            tag.setOnLongClickListener(v -> {
                if (listener != null) listener.onTagDelete(tag.position, tag.getText().toString());
                return true;
            });
            addView(tag);
        }
    }

    /** Places the tags row by row within width; returns the height used. Tags past the second row are hidden when limited. */
    private int arrange(int width, boolean apply) {
        int x = getPaddingLeft(), y = getPaddingTop(), row = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                row++;
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            boolean shown = !limit || row < 2;
            if (apply) {
                child.setVisibility(shown ? VISIBLE : GONE);
                child.layout(x, y, x + w, y + h);
            }
            if (!shown) return y - gap + getPaddingBottom();
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }
}
