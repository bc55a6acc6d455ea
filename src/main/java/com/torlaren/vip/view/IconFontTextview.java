/*
 * Text view that draws its text in an icon font loaded from the app's assets, so glyph characters
 * in its text show up as icons. Every constructor calls init, which builds the Typeface again from
 * the asset path each time a view is constructed.
 */
package com.torlaren.vip.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 做成都TextView使用方式，显示字体图标
 */
public class IconFontTextview extends AppCompatTextView {


    public IconFontTextview(Context context) {
        super(context);
        init(context);
    }

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconFontTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 获得AssetManager
        AssetManager mgr = context.getAssets();
        // 根据路径得到Typeface
        Typeface tf = Typeface.createFromAsset(mgr, "iconfont/fontawesome-webfont.ttf");
        // 设置字体
        setTypeface(tf);
    }
}
