/*
 * Loads Typeface objects from font files in the app assets and caches them by font type, so each
 * file is read once. It also applies one font to a view and to every text view beneath it. Callers
 * get the shared instance through getInstance, which also captures the application context that
 * asset loading needs.
 */
package com.dratatra.atfaltube.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatra.atfaltube.App;

import java.util.HashMap;
import java.util.Map;

/**
 * This singleton caches Typeface instances
 * and applies fonts to a UI component tree during runtime.
 */

public class FontManager {

    private static FontManager instance;
    private static Context appContext;
    /**
     * Keyed by enum constant name, for example "GDOM"; entries are never removed.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Each constant carries the path of its font file, relative to the assets folder.
     */
    public enum FontType {
        AHR("fonts/arahamah1964r_regular.ttf"),
        AHB("fonts/arahamah1964b_bold.ttf"),
        DKR("fonts/droidkufi_regular.ttf"),
        DKB("fonts/droidkufi_bold.ttf"),
        DNR("fonts/droidnaskh_regular.ttf"),
        DNB("fonts/droidnaskh_bold.ttf"),
        GDOM("fonts/dinar_omedium.otf"),
        GDTM("fonts/dinar_tmedium.otf"),
        JZF("fonts/jflatregular.ttf"),
        ARJ("fonts/arajozoor_regular.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }
    }


    /**
     * Get the font manager instance
     * @return FontManager
     */
    public static FontManager getInstance() {
        // Locks on the class so concurrent first calls create only one instance; appContext is set
        // only here, and getTypeface relies on it.
        synchronized (FontManager.class) {
            if(instance == null) {
                appContext = App.getInstance();
                instance = new FontManager();
            }
        }
        return instance;
    }

    public Typeface getTypeface(FontType fontType) {
        Typeface font;
        // The first request for a type reads the file with createFromAsset and stores it; later
        // requests return the same Typeface object.
        if (typefaceCache.containsKey(fontType.name()))
            font = typefaceCache.get(fontType.name());
        else {
            font = Typeface.createFromAsset(appContext
                    .getAssets(), fontType.path);
            typefaceCache.put(fontType.name(), font);
        }
        return font;
    }


    /**
     * Walks the tree depth-first. A ViewGroup is never styled itself, only its descendants;
     * TextViews and their subclasses such as Button get the font, and other leaf views are
     * skipped.
     */
    public void applyFont(final View parent, final FontType fontType) {
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            for (int i = 0; i < parentGroup.getChildCount(); i++)
                applyFont(parentGroup.getChildAt(i), fontType);

        } else if (parent instanceof TextView) {
            TextView textView = (TextView) parent;
            textView.setTypeface(getTypeface(fontType));
        }
    }
}
