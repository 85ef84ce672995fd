package SeltaRio.Chinese;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_bg=0x7f020000;
        public static final int hide_ads=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int info=0x7f020003;
        public static final int main_bg=0x7f020004;
        public static final int progress_thumb=0x7f020005;
        public static final int progress_thumb_pressed=0x7f020006;
        public static final int progressbar_background=0x7f020007;
        public static final int progressbar_first=0x7f020008;
        public static final int seekbar_img=0x7f020009;
        public static final int setting_bg=0x7f02000a;
        public static final int settings=0x7f02000b;
        public static final int thumb=0x7f02000c;
        public static final int tick=0x7f02000d;
    }
    public static final class id {
        public static final int ad_zone=0x7f070007;
        public static final int check_img=0x7f070009;
        public static final int confirm_button=0x7f070006;
        public static final int linearLayout1=0x7f070001;
        public static final int main_view=0x7f070000;
        public static final int menu_about=0x7f07000a;
        public static final int menu_hideAds=0x7f07000c;
        public static final int menu_setting=0x7f07000b;
        public static final int sound_list=0x7f070003;
        public static final int sound_name=0x7f070008;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070004;
        public static final int volume_control_seekBar=0x7f070005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int sound_list_item=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class raw {
        public static final int cat_scream=0x7f040000;
        public static final int child_scream1=0x7f040001;
        public static final int girl_scream=0x7f040002;
        public static final int hawk_scream=0x7f040003;
        public static final int horror_scream1=0x7f040004;
        public static final int man_scream1=0x7f040005;
        public static final int psycho_scream=0x7f040006;
        public static final int scary_scream=0x7f040007;
        public static final int woman_scream1=0x7f040008;
        public static final int woman_scream2=0x7f040009;
    }
    public static final class string {
        public static final int about_info=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int hint_select_sound=0x7f050001;
        public static final int hint_volume_control=0x7f050007;
        public static final int menu_about=0x7f050004;
        public static final int menu_hideAds=0x7f050006;
        public static final int menu_setting=0x7f050005;
        public static final int str_ok=0x7f050002;
    }
}
