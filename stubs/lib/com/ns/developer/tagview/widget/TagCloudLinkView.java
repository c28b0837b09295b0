/*
 * Stand-in for the tag-cloud library's TagCloudLinkView (not served): shows its tags one a row, each with a
 * delete mark; a tap on the text selects the tag, a tap on the mark removes it.
 */
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ns.developer.tagview.entity.Tag;
import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends LinearLayout {
    private final List<Tag> tags = new ArrayList<>();
    private OnTagSelectListener selectListener;
    private OnTagDeleteListener deleteListener;

    public interface OnTagSelectListener {
        void onTagSelected(Tag tag, int position);
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(Tag tag, int position);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void add(Tag tag) {
        tags.add(tag);
    }

    public void remove(int position) {
        tags.remove(position);
    }

    public void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            // Each tag gets a row of its own, where the library flows tags across the view's width
            // in wrapped lines.
            LinearLayout row = new LinearLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(tag.getText());
            text.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onTagSelected(tag, position);
                }
            });
            TextView delete = new TextView(getContext());
            delete.setText("  \u00D7");
            delete.setOnClickListener(v -> {
                remove(position);
                drawTags();
                if (deleteListener != null) {
                    deleteListener.onTagDeleted(tag, position);
                }
            });
            row.addView(text);
            row.addView(delete);
            addView(row);
        }
    }
}
