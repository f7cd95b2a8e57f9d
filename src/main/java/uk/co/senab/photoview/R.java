package uk.co.senab.photoview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02006d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030013;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f07001f;
        public static final int app_name=0x7f07002e;
        public static final int hello_world=0x7f070057;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050001;
        public static final int activity_vertical_margin=0x7f050002;
    }
    public static final class id {
        public static final int action_settings=0x7f090307;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060002;
    }
}
