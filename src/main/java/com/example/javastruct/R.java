package com.example.javastruct;

public final class R {
    
    /**
     * Drawable resource type.
     */
    public static final class drawable {
        public static final int ic_launcher = 0x7f02006f;
    }
    
    /**
     * String resource type.
     */
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    
    /**
     * Style resource type.
     */
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
