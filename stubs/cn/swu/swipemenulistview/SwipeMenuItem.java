// Stand-in for cn.swu.swipemenulistview's SwipeMenuItem: one button of a row's swipe menu (title, its size and colour, background, width in px).
package cn.swu.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private String title;
    private int titleSize = 16;
    private int titleColor = Color.WHITE;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** A drawable or colour resource. */
    public void setBackground(int resId) {
        this.background = context.getDrawable(resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }
}
