package com.milelix.calclib;

public final class R {
    public static final class color {
        public static final int transparent=0x7f080000;
        public static final int calculation_bg=0x7f08002d;
        public static final int app_accent=0x7f08002b;
        public static final int dialog_divider_line=0x7f080022;
        public static final int button_background_active=0x7f080023;
        public static final int special_buttons_bg=0x7f08002c;
        public static final int button_background_accented=0x7f08002a;
        public static final int dialog_title_color=0x7f080024;
    }
    public static final class dimen {
        public static final int button_number_text=0x7f05003e;
        public static final int calc_display_height=0x7f05003d;
    }
    public static final class drawable {
        public static final int sym_keyboard_delete=0x7f020093;
        public static final int borderless_button_bg=0x7f020023;
        public static final int borderless_button_bg_green=0x7f020024;
        public static final int borderless_button_bg_specials=0x7f020026;
        public static final int borderless_button_bg_operations=0x7f020025;
        public static final int ic_launcher=0x7f020054;
        public static final int text_cursor_holo_dark=0x7f020094;
        public static final int grip=0x7f020035;
    }
    public static final class id {
        public static final int total=0x7f0900f5;
        public static final int bill_amount=0x7f0900ed;
        public static final int tip_amount=0x7f0900f3;
        public static final int tip_label=0x7f0900ee;
        public static final int button_scroller=0x7f09002f;
        public static final int message=0x7f09006a;
        public static final int button_bar=0x7f09006c;
        public static final int button=0x7f09006b;
        public static final int edittext=0x7f09002c;
        public static final int body=0x7f0900eb;
        public static final int buttons=0x7f090030;
        public static final int left_button=0x7f09006d;
        public static final int key_nine=0x7f090037;
        public static final int key_eight=0x7f090036;
        public static final int key_seven=0x7f090035;
        public static final int key_toggle_sign=0x7f090033;
        public static final int key_delete=0x7f090032;
        public static final int key_clear=0x7f090031;
        public static final int key_six=0x7f09003b;
        public static final int key_five=0x7f09003a;
        public static final int key_four=0x7f090039;
        public static final int calculation=0x7f09002d;
        public static final int calculated_tip_label=0x7f0900f2;
        public static final int key_multiply=0x7f090038;
        public static final int right_button=0x7f09006e;
        public static final int key_divide=0x7f090034;
        public static final int people_count=0x7f0900f1;
        public static final int key_decimal=0x7f090042;
        public static final int people_label=0x7f0900f0;
        public static final int resize_handle=0x7f09002e;
        public static final int title_line=0x7f090069;
        public static final int key_one=0x7f09003d;
        public static final int key_two=0x7f09003e;
        public static final int root=0x7f090067;
        public static final int key_three=0x7f09003f;
        public static final int key_parens=0x7f090043;
        public static final int key_plus=0x7f090040;
        public static final int bill_label=0x7f0900ec;
        public static final int key_zero=0x7f090041;
        public static final int tip_percent=0x7f0900ef;
        public static final int title=0x7f090068;
        public static final int total_label=0x7f0900f4;
        public static final int key_minus=0x7f09003c;
        public static final int key_equals=0x7f090044;
    }
    public static final class style {
        public static final int ActivityDialog=0x7f0b001b;
        public static final int TipCalculatorLabel=0x7f0b0024;
        public static final int TipCalculatorValue=0x7f0b0023;
        public static final int CalculatorButtonNumber=0x7f0b001d;
        public static final int TipCalculatorValueDark=0x7f0b0022;
        public static final int TipCalculatorBase=0x7f0b0021;
        public static final int CalculatorButtonExtra=0x7f0b001e;
        public static final int AppBaseTheme=0x7f0b0019;
        public static final int CalculatorButtonAccented=0x7f0b001f;
        public static final int Calculation=0x7f0b0020;
        public static final int AppTheme=0x7f0b001a;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int confirm_replace=0x7f06005f;
        public static final int error=0x7f06005e;
        public static final int append=0x7f060061;
        public static final int four_label=0x7f060050;
        public static final int divide_label=0x7f060057;
        public static final int three_label=0x7f06004f;
        public static final int zero_label=0x7f06004c;
        public static final int replace=0x7f060062;
        public static final int history_item_selected=0x7f060060;
        public static final int seven_label=0x7f060053;
        public static final int two_label=0x7f06004e;
        public static final int six_label=0x7f060052;
        public static final int nine_label=0x7f060055;
        public static final int people=0x7f060066;
        public static final int hint_0=0x7f060064;
        public static final int five_label=0x7f060051;
        public static final int equals_label=0x7f06005b;
        public static final int tip=0x7f060065;
        public static final int total=0x7f060067;
        public static final int bill=0x7f060063;
        public static final int minus_label=0x7f060059;
        public static final int parens_label=0x7f06005c;
        public static final int eight_label=0x7f060054;
        public static final int multiply_label=0x7f060058;
        public static final int decimal_label=0x7f06005d;
        public static final int toggle_sign_label=0x7f060056;
        public static final int plus_label=0x7f06005a;
        public static final int clear_label=0x7f06004b;
        public static final int one_label=0x7f06004d;
    }
    public static final class layout {
        public static final int vdiv=0x7f03003b;
        public static final int calcdisplay=0x7f030007;
        public static final int calculator_fragment=0x7f030008;
        public static final int dialog_two_button_no_scroll=0x7f030013;
        public static final int tip_calculator_fragment=0x7f03003a;
        public static final int div=0x7f030014;
        public static final int dialog_one_button_no_scroll=0x7f030012;
    }
}
