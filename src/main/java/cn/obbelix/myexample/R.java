package cn.obbelix.myexample;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int image_thumbnail_size=0x7f050002;
        public static final int image_thumbnail_spacing=0x7f050003;
        public static final int default_space=0x7f050004;
    }
    public static final class drawable {
        public static final int checkbox=0x7f020000;
        public static final int checkbox_normal=0x7f020001;
        public static final int checkbox_selected=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_launcher2=0x7f020004;
        public static final int ic_launcher_yx=0x7f020005;
        public static final int start_background=0x7f020006;
        public static final int start_background2=0x7f020007;
        public static final int start_background2_yx=0x7f020008;
    }
    public static final class id {
        public static final int main_webView=0x7f080000;
        public static final int image=0x7f080001;
        public static final int check=0x7f080002;
        public static final int gridview=0x7f080003;
        public static final int img_no_media=0x7f080004;
        public static final int btn_gallery_ok=0x7f080005;
        public static final int btn_camera=0x7f080006;
    }
    public static final class layout {
        public static final int app_main=0x7f030000;
        public static final int gallery_item=0x7f030001;
        public static final int image_selector=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int login_page=0x7f040000;
        public static final int main_page=0x7f040001;
        public static final int app_name=0x7f040002;
        public static final int app_name_yx=0x7f040003;
        public static final int alert_positive=0x7f040004;
        public static final int alert_negative=0x7f040005;
        public static final int exit_alert_title=0x7f040006;
        public static final int update_alert_title=0x7f040007;
        public static final int update_alert_msg=0x7f040008;
        public static final int update_alert_positive=0x7f040009;
        public static final int install_alert_msg=0x7f04000a;
        public static final int install_alert_positive=0x7f04000b;
        public static final int title_activity_map=0x7f04000c;
        public static final int btn_chioce=0x7f04000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
