package com.milelix.sharedlib;

public final class R {
	public static final class color {
		public static final int button_background_active=0x7f080023;
		public static final int dialog_divider_line=0x7f080022;
		public static final int dialog_title_color=0x7f080024;
		public static final int transparent=0x7f080000;
	}
	public static final class drawable {
		public static final int borderless_button_bg=0x7f020023;
		public static final int ic_launcher=0x7f020054;
	}
	public static final class id {
		public static final int button=0x7f09006b;
		public static final int button_bar=0x7f09006c;
		public static final int left_button=0x7f09006d;
		public static final int message=0x7f09006a;
		public static final int right_button=0x7f09006e;
		public static final int root=0x7f090067;
		public static final int title=0x7f090068;
		public static final int title_line=0x7f090069;
	}
	public static final class layout {
		public static final int dialog_one_button_no_scroll=0x7f030012;
		public static final int dialog_two_button_no_scroll=0x7f030013;
	}
	public static final class string {
		public static final int app_name=0x7f060000;
	}
	public static final class style {
		public static final int ActivityDialog=0x7f0b001b;
		public static final int AppBaseTheme=0x7f0b0019;
		public static final int AppTheme=0x7f0b001a;
	}
}
