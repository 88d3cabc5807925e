package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

/**
 * Stand-in for com.github.rubensousa:bottomsheetbuilder, which no registry here serves; holds only
 * what the app calls. createDialog() hands on to the design library's BottomSheetDialog: the added
 * items in order, as real MenuItems with their ids, each row showing the title and the icon tinted
 * with the given colour, and a line where a divider was added. A tap closes the sheet and passes
 * the item to the listener.
 */
public class BottomSheetBuilder {

    public static final int MODE_LIST = 1;

    private final Context context;
    private final MenuBuilder menu;
    // Items added after a divider go to the next group; the sheet draws a line between groups.
    private int group = 0;
    private boolean expandOnStart;
    private int iconTintColor;
    private BottomSheetItemClickListener itemClickListener;

    public BottomSheetBuilder(Context context) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    // Only the list mode is offered.
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder expandOnStart(boolean expand) {
        this.expandOnStart = expand;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, int icon) {
        menu.add(group, id, Menu.NONE, title).setIcon(icon);
        return this;
    }

    public BottomSheetBuilder addDividerItem() {
        group++;
        return this;
    }

    // color is a colour resource id.
    public BottomSheetBuilder setIconTintColor(int color) {
        this.iconTintColor = color;
        return this;
    }

    public BottomSheetDialog createDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (i > 0 && item.getGroupId() != menu.getItem(i - 1).getGroupId()) {
                View divider = new View(context);
                divider.setBackgroundColor(0x1F000000);
                list.addView(divider, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
            }

            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * dp));
            row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
            row.setCompoundDrawablePadding((int) (32 * dp));
            Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
            if (iconTintColor != 0) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(context, iconTintColor));
            }
            row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onBottomSheetItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);

        if (expandOnStart) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    View sheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }
        return dialog;
    }
}
