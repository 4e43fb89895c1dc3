package mobi.callavex.ahome.ui.widgets.settings;

/** Auto-generated: DO NOT EDIT. */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_bg_land=0x7f020001;
        public static final int appwidget_bg_port=0x7f020002;
        public static final int appwidget_inner=0x7f020003;
        public static final int appwidget_inner_default=0x7f020004;
        public static final int appwidget_inner_default4=0x7f020005;
        public static final int appwidget_inner_default_1_1=0x7f020006;
        public static final int appwidget_inner_default_land_ll=0x7f020007;
        public static final int appwidget_inner_default_other=0x7f020008;
        public static final int appwidget_inner_default_other_l=0x7f020009;
        public static final int appwidget_inner_default_xd=0x7f02000a;
        public static final int appwidget_inner_other=0x7f02000b;
        public static final int appwidget_inner_pressed=0x7f02000c;
        public static final int appwidget_inner_pressed_other=0x7f02000d;
        public static final int appwidget_inner_pressed_other_8=0x7f02000e;
        public static final int appwidget_inner_selected=0x7f02000f;
        public static final int appwidget_inner_selected_other_l=0x7f020010;
        public static final int appwidget_inner_selected_other_l_1=0x7f020011;
        public static final int appwidget_innerother_l=0x7f020012;
        public static final int appwidget_innerother_l_land=0x7f020013;
        public static final int appwidget_outer=0x7f020014;
        public static final int appwidget_outer_default=0x7f020015;
        public static final int appwidget_outer_pressed=0x7f020016;
        public static final int appwidget_outer_selected=0x7f020017;
        public static final int settings_line=0x7f020018;
        public static final int widget_btn_bluetooth=0x7f020019;
        public static final int widget_btn_bluetooth_gray=0x7f02001a;
        public static final int widget_btn_bluetooth_off=0x7f02001b;
        public static final int widget_btn_brightness=0x7f02001c;
        public static final int widget_btn_gps=0x7f02001d;
        public static final int widget_btn_gps_off=0x7f02001e;
        public static final int widget_btn_sync=0x7f02001f;
        public static final int widget_btn_sync_off=0x7f020020;
        public static final int widget_btn_wifi=0x7f020021;
        public static final int widget_btn_wifi_gray=0x7f020022;
        public static final int widget_btn_wifi_off=0x7f020023;
        public static final int widget_settings_icon=0x7f020024;
        public static final int widget_worlddaylight_photo_frame_bg=0x7f020025;
    }
    public static final class id {
        public static final int Button01=0x7f070001;
        public static final int btn_bluetooth=0x7f070004;
        public static final int btn_brightness=0x7f070007;
        public static final int btn_gps=0x7f070005;
        public static final int btn_sync=0x7f070006;
        public static final int btn_wifi=0x7f070003;
        public static final int main=0x7f070002;
        public static final int main2x2=0x7f070008;
        public static final int seek=0x7f070000;
    }
    public static final class layout {
        public static final int widget_brightness=0x7f030000;
        public static final int widget_settings_main=0x7f030001;
        public static final int widget_settings_main2x2=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_name_2=0x7f050001;
    }
    public static final class style {
        public static final int Theme_CustomDialog=0x7f060000;
    }
    public static final class xml {
        public static final int widget_settings=0x7f040000;
        public static final int widget_settings2x2=0x7f040001;
    }
}
