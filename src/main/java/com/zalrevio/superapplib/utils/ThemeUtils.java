/*
 * Loads the theme colours into static fields when init runs, and builds tinted drawables and
 * enabled/disabled colour lists from them through a singleton bound to the application context.
 * init must come first: before it, getInstance returns null and the colour fields hold 0.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.R;

/**
 * The app's theme colours, read from resources by init, and the tinted drawables and colour lists built on them.
 */
public class ThemeUtils {

    public static int sPrimaryColor;
    public static int sPrimaryDisableColor;
    public static int sTabLogoColor;

    private static ThemeUtils instance;

    private final Context context;

    private ThemeUtils(Context context) {
        this.context = context;
    }

    public static void init() {
        instance = new ThemeUtils(APPContext.get());
        sPrimaryColor = ContextCompat.getColor(instance.context, R.color.yzs_primary_color);
        // The same colour with alpha 0x66, about 40% opaque, for the disabled state.
        sPrimaryDisableColor = ColorUtils.setAlphaComponent(sPrimaryColor, 0x66);
        sTabLogoColor = ContextCompat.getColor(instance.context, R.color.yzs_nav_btn_color);
    }

    public static ThemeUtils getInstance() {
        return instance;
    }

    /**
     * Gives the button the primary colour as its text colour, dimmed while disabled.
     */
    public void setButton(Button button) {
        button.setTextColor(getEnabledColors(sPrimaryColor, sPrimaryDisableColor));
    }

    public Drawable getSvgDrawable(int drawableRes) {
        return getSvgDrawable(drawableRes, sPrimaryColor);
    }

    public Drawable getSvgDrawable(int drawableRes, int color) {
        // mutate gives this drawable its own state, so tinting it leaves other drawables from the
        // same resource unchanged.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public ColorStateList getEnabledColors(int enabledColor, int disabledColor) {
        // The first matching state set wins, so the empty set, which matches every state, must
        // stay last. A disabled view lacks state_enabled and falls through to disabledColor.
        return new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
                new int[]{enabledColor, disabledColor});
    }
}
