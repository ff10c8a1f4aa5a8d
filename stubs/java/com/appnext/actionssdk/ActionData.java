// Stand-in for the maker's actions SDK action (not rebuilt): param and name from the stub data's
// actions.json, and a plain solid icon.
package com.appnext.actionssdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class ActionData {

    private String param;
    private String name;

    public String getActionParam() {
        return param;
    }

    public String getActionName() {
        return name;
    }

    public Drawable getActionIcon(Context context) {
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.getPaint().setColor(0xFF26A69A);
        icon.setIntrinsicWidth(96);
        icon.setIntrinsicHeight(96);
        return icon;
    }
}
