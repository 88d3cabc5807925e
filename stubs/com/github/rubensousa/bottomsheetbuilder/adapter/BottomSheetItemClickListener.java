package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

/**
 * Stand-in for com.github.rubensousa:bottomsheetbuilder, which no registry here serves: told
 * which item of a BottomSheetBuilder sheet was tapped.
 */
public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
