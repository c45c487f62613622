package com.peldetia.meitu.wheelviewdemo;

public final class R {

    public static final class attr {
        public static final int colorLine = 2130903171;
        public static final int colorNoSelect = 2130903172;
        public static final int colorSelect = 2130903175;
        public static final int colorWithText = 2130903177;
        public static final int gravity = 2130903259;
        public static final int isLoop = 2130903277;
        public static final int itemsVisible = 2130903279;
        public static final int paddingBottom = 2130903362;
        public static final int paddingLeft = 2130903365;
        public static final int paddingRight = 2130903366;
        public static final int paddingTop = 2130903368;
        public static final int textSize = 2130903454;
        public static final int withText = 2130903502;
        public static final int withTextPaddingLeft = 2130903503;
        public static final int withTextPaddingRight = 2130903504;
        public static final int withTextSize = 2130903505;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099724;
        public static final int activity_vertical_margin = 2131099725;
        public static final int text_size = 2131100310;
        public static final int with_text_size = 2131100370;
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165482;
    }

    public static final class id {
        public static final int center = 2131230817;
        public static final int left = 2131230959;
        public static final int right = 2131231047;
        public static final int rootview = 2131231052;
    }

    public static final class layout {
        public static final int activity_main = 2131361842;
    }

    public static final class string {
        public static final int action_settings = 2131492899;
        public static final int hello_world = 2131493073;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558408;
        public static final int AppTheme = 2131558409;
    }

    public static final class styleable {
        public static final int loopAttr_colorLine = 0;
        public static final int loopAttr_colorNoSelect = 1;
        public static final int loopAttr_colorSelect = 2;
        public static final int loopAttr_colorWithText = 3;
        public static final int loopAttr_gravity = 4;
        public static final int loopAttr_isLoop = 5;
        public static final int loopAttr_itemsVisible = 6;
        public static final int loopAttr_paddingBottom = 7;
        public static final int loopAttr_paddingLeft = 8;
        public static final int loopAttr_paddingRight = 9;
        public static final int loopAttr_paddingTop = 10;
        public static final int loopAttr_textSize = 11;
        public static final int loopAttr_withText = 12;
        public static final int loopAttr_withTextPaddingLeft = 13;
        public static final int loopAttr_withTextPaddingRight = 14;
        public static final int loopAttr_withTextSize = 15;
        public static final int[] loopAttr = {R.attr.colorLine, R.attr.colorNoSelect, R.attr.colorSelect, R.attr.colorWithText, R.attr.gravity, R.attr.isLoop, R.attr.itemsVisible, R.attr.paddingBottom, R.attr.paddingLeft, R.attr.paddingRight, R.attr.paddingTop, R.attr.textSize, R.attr.withText, R.attr.withTextPaddingLeft, R.attr.withTextPaddingRight, R.attr.withTextSize};
    }
}
