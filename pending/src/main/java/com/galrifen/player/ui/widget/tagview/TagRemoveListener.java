/*
 * Click handler tied to one tag view: a plain click lifts the container's limit and refreshes that
 * tag, while cross, long-click and drag events do nothing.
 */
package com.galrifen.player.ui.widget.tagview;

public final class TagRemoveListener implements TagView.OnTagClickListener {
    public final TagContainerLayout layout;
    public final TagView view;
    public final int position;

    public TagRemoveListener(TagContainerLayout layout, TagView view, int position) {
        this.layout = layout;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onTagCrossClick(int position) {

    }

    @Override
    public void onTagClick(int position, String text) {
        view.setLimited(false);
        // Uses the position captured at construction, not the callback argument, minus one: a
        // listener built with 5 updates index 4.
        layout.updateTagView(view, this.position - 1);
        layout.setLimit(false);
        layout.requestLayout();
    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    @Override
    public void onSelectedTagDrag(int position, String text) {

    }
}
