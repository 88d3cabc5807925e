/*
 * Loads fonts shipped in the app's assets through the stored Context, with one method per font
 * file, each returning a Typeface built from that file.
 */
package com.syrolor.apkdriller.Helpers;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    private Context context;

    public Fonts(Context context) {
        this.context = context;
    }

    /**
     * Paths are relative to the assets root, so each font must sit under assets/fonts with exactly
     * this file name.
     */
    public Typeface robotoCondensedRegular() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_regular.ttf");
    }

    public Typeface montserrat_semi_bold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_semibold.ttf");
    }

    public Typeface oswald_medium() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/oswald_medium.ttf");
    }

    public Typeface montserrat_medium() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_medium.ttf");
    }
}
