package com.ixdario.yunpan.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces the grid's items by the given size in dp on every side. */
public class MyDividerDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public MyDividerDecoration(Context context, int spaceDp) {
        mSpace = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
