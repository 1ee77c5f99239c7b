package com.fendavex.common;

/*记录应用中所需要用到的一些资源文件编号*/
public final class R {
	/*该类用于记录图像的编号，如app图标*/
    public static final class drawable {
        public static final int ic_launcher=0x7f02006f;
        public static final int seek_thumb_normal=0x7f0200e8;
        public static final int seek_thumb_pressed=0x7f0200e9;
    }
    /*该类用于记录字符串的编号，如:app名称 */
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    /*表示该类用于记录应用中将用到的一些style的设置风格*/
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        /*
            Application theme.
         */
        public static final int AppTheme = 0x7f070001;
    }
}
