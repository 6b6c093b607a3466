package com.milelix.flashlib;

public final class R {
    public static final class drawable {
        public static final int borderless_button_bg=0x7f020023;
        public static final int flash_power_off=0x7f02002e;
        public static final int flash_power_on=0x7f02002f;
        public static final int flash_setting_fast=0x7f020030;
        public static final int flash_setting_on=0x7f020031;
        public static final int flash_setting_slow=0x7f020032;
        public static final int flashlight=0x7f020033;
        public static final int flashlight_background=0x7f020034;
        public static final int ic_action_brightness_high=0x7f020039;
        public static final int ic_action_flash_on=0x7f02003b;
        public static final int ic_action_overflow=0x7f02003d;
        public static final int ic_action_play=0x7f02003e;
        public static final int ic_action_video=0x7f02003f;
        public static final int ic_launcher=0x7f020054;
        public static final int video_off=0x7f02009a;
        public static final int video_on=0x7f02009b;
    }
    public static final class layout {
        public static final int dialog_one_button_no_scroll=0x7f030012;
        public static final int dialog_two_button_no_scroll=0x7f030013;
        public static final int flashlight_view=0x7f03001b;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int caution=0x7f060068;
        public static final int ok=0x7f06006a;
        public static final int strobe_warning=0x7f060069;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0019;
        public static final int AppTheme=0x7f0b001a;
        public static final int ActivityDialog=0x7f0b001b;
    }
    public static final class id {
        public static final int button=0x7f09006b;
        public static final int button_bar=0x7f09006c;
        public static final int cameraControls=0x7f090086;
        public static final int cameraOff=0x7f090087;
        public static final int cameraOn=0x7f090088;
        public static final int cameraPreview=0x7f090077;
        public static final int controls=0x7f090078;
        public static final int fastBeam=0x7f090081;
        public static final int fastBeamFlashlight=0x7f090082;
        public static final int fastStrobe=0x7f090080;
        public static final int flashlightView=0x7f090076;
        public static final int fullBeam=0x7f09007b;
        public static final int fullBeamFlashlight=0x7f09007c;
        public static final int left_button=0x7f09006d;
        public static final int message=0x7f09006a;
        public static final int noStrobe=0x7f09007a;
        public static final int powerControls=0x7f090083;
        public static final int powerOff=0x7f090084;
        public static final int powerOn=0x7f090085;
        public static final int right_button=0x7f09006e;
        public static final int root=0x7f090067;
        public static final int slowBeam=0x7f09007e;
        public static final int slowBeamFlashlight=0x7f09007f;
        public static final int slowStrobe=0x7f09007d;
        public static final int strobeControls=0x7f090079;
        public static final int title=0x7f090068;
        public static final int title_line=0x7f090069;
    }
    public static final class color {
        public static final int button_background_active=0x7f080023;
        public static final int dialog_divider_line=0x7f080022;
        public static final int dialog_title_color=0x7f080024;
        public static final int flashlight=0x7f08002e;
        public static final int transparent=0x7f080000;
    }
}
