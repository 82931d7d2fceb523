package org.galdedex.calc;

public final class R {
    public static final class anim {
        public static final int in_left_right=0x7f040000;
        public static final int in_right_left=0x7f040001;
        public static final int out_left_right=0x7f040002;
        public static final int out_right_left=0x7f040003;
    }
    public static final class array {
        public static final int style_name_list=0x7f070000;
        public static final int style_value_list=0x7f070001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bg1=0x7f080000;
        public static final int bg2=0x7f080002;
        public static final int bg3=0x7f080004;
        public static final int disable1=0x7f080007;
        public static final int fg1=0x7f080001;
        public static final int fg2=0x7f080003;
        public static final int fg3=0x7f080005;
        public static final int pressed=0x7f080006;
    }
    public static final class drawable {
        public static final int bg1=0x7f020000;
        public static final int bg2=0x7f020001;
        public static final int bg3=0x7f020002;
        public static final int btn_default=0x7f020003;
        public static final int btn_default2=0x7f020004;
        public static final int btn_default_s=0x7f020005;
        public static final int ic_launcher=0x7f020006;
    }
    public static final class id {
        public static final int about_title=0x7f0c0000;
        public static final int display=0x7f0c001c;
        public static final int flipper=0x7f0c0025;
        public static final int item_about=0x7f0c0046;
        public static final int item_commend=0x7f0c0045;
        public static final int item_exit=0x7f0c0049;
        public static final int item_feedback=0x7f0c0047;
        public static final int item_set=0x7f0c0044;
        public static final int item_update=0x7f0c0048;
        public static final int key0=0x7f0c0029;
        public static final int key1=0x7f0c0028;
        public static final int key2=0x7f0c002e;
        public static final int key3=0x7f0c0034;
        public static final int key4=0x7f0c0027;
        public static final int key5=0x7f0c002d;
        public static final int key6=0x7f0c0033;
        public static final int key7=0x7f0c0026;
        public static final int key8=0x7f0c002c;
        public static final int key9=0x7f0c0032;
        public static final int keya=0x7f0c002a;
        public static final int keyand=0x7f0c0015;
        public static final int keyb=0x7f0c0030;
        public static final int keybackspace=0x7f0c0023;
        public static final int keyboard1=0x7f0c0003;
        public static final int keyc=0x7f0c0036;
        public static final int keyclear=0x7f0c0024;
        public static final int keycos=0x7f0c000b;
        public static final int keyd=0x7f0c002b;
        public static final int keydec=0x7f0c0041;
        public static final int keydev=0x7f0c003f;
        public static final int keydms=0x7f0c0013;
        public static final int keye=0x7f0c0031;
        public static final int keyeql=0x7f0c0043;
        public static final int keyexp=0x7f0c0014;
        public static final int keyf=0x7f0c0037;
        public static final int keyinc=0x7f0c0042;
        public static final int keyint=0x7f0c0010;
        public static final int keyln=0x7f0c000d;
        public static final int keylog=0x7f0c000e;
        public static final int keylsh=0x7f0c0019;
        public static final int keymadd=0x7f0c003c;
        public static final int keymc=0x7f0c0039;
        public static final int keymdec=0x7f0c003d;
        public static final int keymod=0x7f0c0011;
        public static final int keymr=0x7f0c003a;
        public static final int keyms=0x7f0c003b;
        public static final int keymul=0x7f0c0040;
        public static final int keynn=0x7f0c0008;
        public static final int keynot=0x7f0c0018;
        public static final int keyopstart=0x7f0c0038;
        public static final int keyopstop=0x7f0c003e;
        public static final int keyor=0x7f0c0016;
        public static final int keype=0x7f0c0012;
        public static final int keypi=0x7f0c0009;
        public static final int keysign=0x7f0c002f;
        public static final int keysin=0x7f0c000a;
        public static final int keyspot=0x7f0c0035;
        public static final int keytan=0x7f0c000c;
        public static final int keyx2=0x7f0c0004;
        public static final int keyx3=0x7f0c0005;
        public static final int keyx_=0x7f0c0007;
        public static final int keyxor=0x7f0c0017;
        public static final int keyxy=0x7f0c0006;
        public static final int layoutbg=0x7f0c001a;
        public static final int m_flag=0x7f0c0022;
        public static final int miniAdLinearLayout=0x7f0c001b;
        public static final int moreLinearLayout=0x7f0c0001;
        public static final int radiobin=0x7f0c0021;
        public static final int radiodec=0x7f0c001f;
        public static final int radiohex=0x7f0c001e;
        public static final int radiooct=0x7f0c0020;
        public static final int result=0x7f0c001d;
        public static final int ret=0x7f0c0002;
        public static final int sp=0x7f0c000f;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int laylout_fun=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_s=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int dtmfpound=0x7f060000;
        public static final int dtmfstar=0x7f060001;
    }
    public static final class string {
        public static final int about_content=0x7f090014;
        public static final int about_feedback=0x7f090015;
        public static final int about_return=0x7f090017;
        public static final int about_title=0x7f090013;
        public static final int about_update=0x7f090016;
        public static final int app_name=0x7f090000;
        public static final int bin=0x7f090004;
        public static final int clear=0x7f090005;
        public static final int color_style=0x7f09000e;
        public static final int color_style_content=0x7f09000f;
        public static final int dec=0x7f090002;
        public static final int div_zero=0x7f09000c;
        public static final int error=0x7f09000d;
        public static final int hex=0x7f090001;
        public static final int menu_about=0x7f090009;
        public static final int menu_commend=0x7f090008;
        public static final int menu_exit=0x7f09000a;
        public static final int menu_set=0x7f090006;
        public static final int menu_update=0x7f090007;
        public static final int oct=0x7f090003;
        public static final int press_sound=0x7f090010;
        public static final int press_sound_off=0x7f090012;
        public static final int press_sound_on=0x7f090011;
        public static final int str_error=0x7f09000b;
        public static final int toBigBin=0x7f090019;
        public static final int toBigHex=0x7f090018;
    }
    public static final class style {
        public static final int fullscreen=0x7f0a0000;
        public static final int keyResve_1=0x7f0a0005;
        public static final int keyStyle_1=0x7f0a0004;
        public static final int key_1=0x7f0a0001;
        public static final int key_m1=0x7f0a0002;
        public static final int key_s_1=0x7f0a0003;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}
