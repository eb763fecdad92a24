package com.velmero.tq.dd;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int egame_blue_button_normal=0x7f020000;
        public static final int egame_blue_button_press=0x7f020001;
        public static final int egame_close_button_normal=0x7f020002;
        public static final int egame_close_button_press=0x7f020003;
        public static final int egame_fee_btn_close_selector=0x7f020004;
        public static final int egame_fee_btn_selector=0x7f020005;
        public static final int egame_icon_arrow=0x7f020006;
        public static final int egame_logo_icon=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int pop_up_box_bg=0x7f020009;
    }
    public static final class id {
        public static final int close=0x7f06000d;
        public static final int footer=0x7f06000c;
        public static final int line=0x7f06000b;
        public static final int one_btn=0x7f06000e;
        public static final int one_btn1=0x7f060006;
        public static final int one_btn2=0x7f060007;
        public static final int one_layout=0x7f060001;
        public static final int one_text1=0x7f060002;
        public static final int one_text2=0x7f060003;
        public static final int one_text3=0x7f060004;
        public static final int one_text4=0x7f060005;
        public static final int three_btn=0x7f060015;
        public static final int three_layout=0x7f060013;
        public static final int three_text=0x7f060014;
        public static final int title=0x7f060000;
        public static final int two_btn=0x7f06000a;
        public static final int two_btn1=0x7f060011;
        public static final int two_btn2=0x7f060012;
        public static final int two_layout=0x7f060008;
        public static final int two_text=0x7f060009;
        public static final int two_text1=0x7f06000f;
        public static final int two_text2=0x7f060010;
    }
    public static final class layout {
        public static final int egame_fee_one_confirm_layout=0x7f030000;
        public static final int egame_fee_two_confirm_layout=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int bgm_boss=0x7f040000;
        public static final int bgm_fail=0x7f040001;
        public static final int bgm_main=0x7f040002;
        public static final int bgm_rank=0x7f040003;
        public static final int bgm_succeed=0x7f040004;
        public static final int boss_attack=0x7f040005;
        public static final int boss_damage=0x7f040006;
        public static final int boss_death=0x7f040007;
        public static final int item_laser=0x7f040008;
        public static final int item_laserend=0x7f040009;
        public static final int item_laserstart=0x7f04000a;
        public static final int item_long=0x7f04000b;
        public static final int item_magnet=0x7f04000c;
        public static final int item_normal=0x7f04000d;
        public static final int item_speeddown=0x7f04000e;
        public static final int item_superball=0x7f04000f;
        public static final int item_x=0x7f040010;
        public static final int se_ballcatch=0x7f040011;
        public static final int se_bardis=0x7f040012;
        public static final int se_barstart=0x7f040013;
        public static final int se_bigballcatch=0x7f040014;
        public static final int se_blue=0x7f040015;
        public static final int se_bnout=0x7f040016;
        public static final int se_bomb=0x7f040017;
        public static final int se_buy=0x7f040018;
        public static final int se_buyall=0x7f040019;
        public static final int se_cion=0x7f04001a;
        public static final int se_cyan=0x7f04001b;
        public static final int se_dang=0x7f04001c;
        public static final int se_gray=0x7f04001d;
        public static final int se_green=0x7f04001e;
        public static final int se_happy=0x7f04001f;
        public static final int se_hitplayer=0x7f040020;
        public static final int se_hitwall=0x7f040021;
        public static final int se_mainsure=0x7f040022;
        public static final int se_orange=0x7f040023;
        public static final int se_pink=0x7f040024;
        public static final int se_rankstart=0x7f040025;
        public static final int se_red=0x7f040026;
        public static final int se_sad=0x7f040027;
        public static final int se_star=0x7f040028;
        public static final int se_start=0x7f040029;
        public static final int se_sure=0x7f04002a;
        public static final int se_time=0x7f04002b;
        public static final int se_timeout=0x7f04002c;
        public static final int se_titledown=0x7f04002d;
        public static final int se_violet=0x7f04002e;
        public static final int se_yellow=0x7f04002f;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
