/*
 * Gives each RecyclerView item the same spacing on all four sides, so neighbouring items end up 2
 * × spacing apart.
 */
package com.teltero.teltero.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing (in px) on every side of each item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public DividerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
