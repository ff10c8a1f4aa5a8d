// Stand-in for the maker's actions SDK action (not rebuilt): param and name from the stub data's
// actions.json, and a plain solid icon in a bright colour of its own, worked out from the param.
package com.appnext.actionssdk;

import android.content.Context;
import android.graphics.Color;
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
        float hue = Math.floorMod(param.hashCode(), 360) * 11 % 360;
        icon.getPaint().setColor(Color.HSVToColor(new float[] {hue, 0.7f, 0.95f}));
        icon.setIntrinsicWidth(96);
        icon.setIntrinsicHeight(96);
        return icon;
    }
}
