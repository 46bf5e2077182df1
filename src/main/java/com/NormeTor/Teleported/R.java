package com.NormeTor.Teleported;

public final class R {
    public static final class anim {
        public static final int alpha=0x7f040000;
        public static final int loadingframe=0x7f040001;
    }
    public static final class attr {
        public static final int animationDuration=0x7f010000;
        public static final int closedHandle=0x7f010004;
        public static final int linearFlying=0x7f010002;
        public static final int openedHandle=0x7f010003;
        public static final int position=0x7f010001;
        public static final int transitionDrawable=0x7f010005;
        public static final int transitionDrawableLength=0x7f010006;
        public static final int transitionTextColorDown=0x7f010008;
        public static final int transitionTextColorUp=0x7f010007;
    }
    public static final class color {
        public static final int bantouming=0x7f060017;
        public static final int black=0x7f060002;
        public static final int blue=0x7f060006;
        public static final int blue01=0x7f060007;
        public static final int blue02=0x7f060008;
        public static final int blue03=0x7f060009;
        public static final int blue04=0x7f06000a;
        public static final int gainsboro=0x7f060001;
        public static final int green=0x7f060010;
        public static final int green01=0x7f060011;
        public static final int huise=0x7f060015;
        public static final int jinse=0x7f060016;
        public static final int lawngreen=0x7f060013;
        public static final int lightgreen=0x7f06000b;
        public static final int red=0x7f06000c;
        public static final int red01=0x7f06000d;
        public static final int redyellow=0x7f06000e;
        public static final int semi_black=0x7f060005;
        public static final int semi_white=0x7f060004;
        public static final int touming=0x7f060014;
        public static final int transparent=0x7f060000;
        public static final int violet=0x7f060012;
        public static final int white=0x7f060003;
        public static final int yellow=0x7f06000f;
    }
    public static final class drawable {
        public static final int again=0x7f020000;
        public static final int againpai_down=0x7f020001;
        public static final int againpai_up=0x7f020002;
        public static final int author_hot=0x7f020003;
        public static final int author_level=0x7f020004;
        public static final int back=0x7f020005;
        public static final int back_down=0x7f020006;
        public static final int back_up=0x7f020007;
        public static final int biaoji=0x7f020008;
        public static final int called1=0x7f020009;
        public static final int called2=0x7f02000a;
        public static final int called3=0x7f02000b;
        public static final int called4=0x7f02000c;
        public static final int called5=0x7f02000d;
        public static final int called6=0x7f02000e;
        public static final int called7=0x7f02000f;
        public static final int cancle=0x7f020010;
        public static final int cancle_down=0x7f020011;
        public static final int cancle_up=0x7f020012;
        public static final int checked=0x7f020013;
        public static final int comment_1=0x7f020014;
        public static final int comment_2=0x7f020015;
        public static final int common_bg=0x7f020016;
        public static final int commonbg_gray=0x7f020017;
        public static final int d1=0x7f020018;
        public static final int daosanjiao=0x7f020019;
        public static final int default_loadfail=0x7f02001a;
        public static final int default_loading=0x7f02001b;
        public static final int default_user=0x7f02001c;
        public static final int desc_desc=0x7f02001d;
        public static final int desc_photo=0x7f02001e;
        public static final int devide=0x7f02001f;
        public static final int devide_down=0x7f020020;
        public static final int devide_up=0x7f020021;
        public static final int dialog_bg=0x7f020022;
        public static final int edit=0x7f020023;
        public static final int edit_down=0x7f020024;
        public static final int edit_up=0x7f020025;
        public static final int g_num0=0x7f020026;
        public static final int g_num1=0x7f020027;
        public static final int g_num2=0x7f020028;
        public static final int g_num3=0x7f020029;
        public static final int g_num4=0x7f02002a;
        public static final int g_num5=0x7f02002b;
        public static final int g_num6=0x7f02002c;
        public static final int g_num7=0x7f02002d;
        public static final int g_num8=0x7f02002e;
        public static final int g_num9=0x7f02002f;
        public static final int graph_desc=0x7f020030;
        public static final int graph_upload=0x7f020031;
        public static final int graphies_down=0x7f020032;
        public static final int graphies_up=0x7f020033;
        public static final int hei_touming=0x7f020034;
        public static final int heis_touming=0x7f020035;
        public static final int hisjobs_down=0x7f020036;
        public static final int hisjobs_up=0x7f020037;
        public static final int hot=0x7f020038;
        public static final int hot_down=0x7f020039;
        public static final int hot_up=0x7f02003a;
        public static final int huifu=0x7f02003b;
        public static final int huifu_down=0x7f02003c;
        public static final int huifu_up=0x7f02003d;
        public static final int icon=0x7f02003e;
        public static final int imgloading=0x7f02003f;
        public static final int inputtext=0x7f020040;
        public static final int line=0x7f020041;
        public static final int loading=0x7f020042;
        public static final int loading1=0x7f020043;
        public static final int loading2=0x7f020044;
        public static final int loading3=0x7f020045;
        public static final int loca=0x7f020046;
        public static final int lock=0x7f020047;
        public static final int login=0x7f020048;
        public static final int login_1=0x7f020049;
        public static final int login_2=0x7f02004a;
        public static final int login_down=0x7f02004b;
        public static final int login_up=0x7f02004c;
        public static final int loginview=0x7f02004d;
        public static final int main_middle=0x7f02004e;
        public static final int main_newmessage=0x7f02004f;
        public static final int message=0x7f020050;
        public static final int message_bg=0x7f020051;
        public static final int message_down=0x7f020052;
        public static final int message_input=0x7f020053;
        public static final int message_up=0x7f020054;
        public static final int month_hotdown=0x7f020055;
        public static final int month_hotup=0x7f020056;
        public static final int myjobs=0x7f020057;
        public static final int myjobs_down=0x7f020058;
        public static final int myjobs_up=0x7f020059;
        public static final int nocheck=0x7f02005a;
        public static final int num0=0x7f02005b;
        public static final int num1=0x7f02005c;
        public static final int num2=0x7f02005d;
        public static final int num3=0x7f02005e;
        public static final int num4=0x7f02005f;
        public static final int num5=0x7f020060;
        public static final int num6=0x7f020061;
        public static final int num7=0x7f020062;
        public static final int num8=0x7f020063;
        public static final int num9=0x7f020064;
        public static final int photo_imgbg=0x7f020065;
        public static final int pinfo=0x7f020066;
        public static final int pinfo_down=0x7f020067;
        public static final int pinfo_up=0x7f020068;
        public static final int progressbar=0x7f020069;
        public static final int progressbar_p=0x7f02006a;
        public static final int r_down=0x7f02006b;
        public static final int r_middle=0x7f02006c;
        public static final int r_up=0x7f02006d;
        public static final int redbg=0x7f02006e;
        public static final int refresh=0x7f02006f;
        public static final int refresh_down=0x7f020070;
        public static final int refresh_up=0x7f020071;
        public static final int regist=0x7f020072;
        public static final int regist_down=0x7f020073;
        public static final int regist_up=0x7f020074;
        public static final int s1=0x7f020075;
        public static final int s2=0x7f020076;
        public static final int s3=0x7f020077;
        public static final int s_author_hot=0x7f020078;
        public static final int s_author_level=0x7f020079;
        public static final int s_work_comm=0x7f02007a;
        public static final int s_work_hot=0x7f02007b;
        public static final int save=0x7f02007c;
        public static final int save_down=0x7f02007d;
        public static final int save_up=0x7f02007e;
        public static final int settings1=0x7f02007f;
        public static final int settings2=0x7f020080;
        public static final int settings3=0x7f020081;
        public static final int shape=0x7f020082;
        public static final int shape1=0x7f020083;
        public static final int unlock=0x7f020084;
        public static final int upbg=0x7f020085;
        public static final int upload=0x7f020086;
        public static final int upload_down=0x7f020087;
        public static final int upload_main=0x7f020088;
        public static final int upload_up=0x7f020089;
        public static final int uploadm_down=0x7f02008a;
        public static final int uploadm_up=0x7f02008b;
        public static final int useritem_bg=0x7f02008c;
        public static final int week_hotdown=0x7f02008d;
        public static final int week_hotup=0x7f02008e;
        public static final int whitebg=0x7f02008f;
        public static final int work_comm=0x7f020090;
        public static final int work_hot=0x7f020091;
        public static final int year_hotdown=0x7f020092;
        public static final int year_hotup=0x7f020093;
        public static final int zan=0x7f020094;
        public static final int zan_bg=0x7f020095;
    }
    public static final class id {
        public static final int add_jifen=0x7f050007;
        public static final int address=0x7f05000e;
        public static final int answer_answer=0x7f050047;
        public static final int answer_cancle=0x7f050046;
        public static final int author_hot=0x7f050068;
        public static final int author_level=0x7f050069;
        public static final int back=0x7f050014;
        public static final int bingstate=0x7f050008;
        public static final int bottom=0x7f050001;
        public static final int checked=0x7f050064;
        public static final int comment_desc=0x7f05000a;
        public static final int comment_time=0x7f05000b;
        public static final int comment_uid=0x7f050009;
        public static final int desc_desc=0x7f050085;
        public static final int desc_pai=0x7f050086;
        public static final int desc_photo=0x7f050084;
        public static final int desc_upload=0x7f050087;
        public static final int distance=0x7f050018;
        public static final int edit=0x7f050053;
        public static final int edit_answer=0x7f050045;
        public static final int edit_touxiang=0x7f05007a;
        public static final int exit=0x7f05008f;
        public static final int fail_text=0x7f050012;
        public static final int framelayout=0x7f05003c;
        public static final int friend_img=0x7f050017;
        public static final int friend_sex=0x7f05001b;
        public static final int friend_sign=0x7f05001c;
        public static final int friend_time=0x7f05001a;
        public static final int friend_username=0x7f050019;
        public static final int graph_time=0x7f050061;
        public static final int graph_upload=0x7f050065;
        public static final int graphy_desc=0x7f050062;
        public static final int hot=0x7f05003e;
        public static final int hot_desc=0x7f050026;
        public static final int hot_img=0x7f050025;
        public static final int hot_list=0x7f05001f;
        public static final int huifu=0x7f05000c;
        public static final int img00=0x7f050033;
        public static final int img01=0x7f050036;
        public static final int img02=0x7f050039;
        public static final int img10=0x7f050034;
        public static final int img11=0x7f050037;
        public static final int img12=0x7f05003a;
        public static final int img20=0x7f050035;
        public static final int img21=0x7f050038;
        public static final int img22=0x7f05003b;
        public static final int item_addtime=0x7f050011;
        public static final int item_dialog=0x7f050010;
        public static final int layout=0x7f050013;
        public static final int layout01=0x7f05006c;
        public static final int layout1=0x7f05001d;
        public static final int layout2=0x7f050020;
        public static final int left=0x7f050002;
        public static final int listView=0x7f050016;
        public static final int list_comment=0x7f050066;
        public static final int llout=0x7f050088;
        public static final int loading_frame=0x7f05002b;
        public static final int loading_more=0x7f050029;
        public static final int loading_msg=0x7f05002a;
        public static final int login=0x7f05002f;
        public static final int login_layout=0x7f050031;
        public static final int main_newmessage=0x7f050042;
        public static final int main_username=0x7f050032;
        public static final int man=0x7f050071;
        public static final int mapView=0x7f05003d;
        public static final int message=0x7f05005c;
        public static final int message_edit=0x7f05004f;
        public static final int message_message=0x7f05004e;
        public static final int message_time=0x7f05004d;
        public static final int message_user=0x7f05004c;
        public static final int messitem_message=0x7f050044;
        public static final int messitem_username=0x7f050043;
        public static final int middle=0x7f05002c;
        public static final int month=0x7f050023;
        public static final int myLayout=0x7f050057;
        public static final int myView=0x7f05000d;
        public static final int mybar=0x7f050048;
        public static final int mytext=0x7f050049;
        public static final int mywork=0x7f05005d;
        public static final int newmessage_list=0x7f05004a;
        public static final int nodata=0x7f050021;
        public static final int onmap_text1=0x7f050050;
        public static final int onmap_text2=0x7f050051;
        public static final int panelContent=0x7f050005;
        public static final int panelHandle=0x7f050004;
        public static final int pao_text=0x7f050028;
        public static final int passward=0x7f05002e;
        public static final int per_back=0x7f050052;
        public static final int personal_birthday=0x7f050059;
        public static final int personal_called=0x7f050056;
        public static final int personal_email=0x7f05005a;
        public static final int personal_sex=0x7f050058;
        public static final int personal_username=0x7f050055;
        public static final int personalinfo=0x7f05003f;
        public static final int photo_detail=0x7f050060;
        public static final int photo_layout=0x7f05005e;
        public static final int photo_message=0x7f05004b;
        public static final int photo_speak=0x7f050063;
        public static final int poi=0x7f050083;
        public static final int pop_img=0x7f050067;
        public static final int progress_large=0x01010000;
        public static final int radio_group=0x7f050070;
        public static final int rankby=0x7f05001e;
        public static final int refresh=0x7f050041;
        public static final int reg_birthday=0x7f050074;
        public static final int reg_email=0x7f050073;
        public static final int reg_paw=0x7f05006e;
        public static final int reg_save=0x7f050075;
        public static final int reg_surepaw=0x7f05006f;
        public static final int reg_username=0x7f05006d;
        public static final int register=0x7f050030;
        public static final int right=0x7f050003;
        public static final int selfsign=0x7f05005b;
        public static final int settings=0x7f05008e;
        public static final int settings1=0x7f050076;
        public static final int settings2=0x7f050077;
        public static final int settings3=0x7f050078;
        public static final int text=0x7f050015;
        public static final int time=0x7f05000f;
        public static final int top=0x7f050000;
        public static final int total=0x7f050024;
        public static final int touxiang=0x7f050054;
        public static final int up_layout=0x7f050089;
        public static final int update_birthday=0x7f05007f;
        public static final int update_email=0x7f05007e;
        public static final int update_man=0x7f05007c;
        public static final int update_radio_group=0x7f05007b;
        public static final int update_save=0x7f050081;
        public static final int update_selfsign=0x7f050080;
        public static final int update_username=0x7f050079;
        public static final int update_woman=0x7f05007d;
        public static final int upload=0x7f050040;
        public static final int upload_layout=0x7f050082;
        public static final int username=0x7f05002d;
        public static final int weak=0x7f050022;
        public static final int web=0x7f050006;
        public static final int woman=0x7f050072;
        public static final int work_comm=0x7f05006b;
        public static final int work_hot=0x7f05006a;
        public static final int works_desc=0x7f05008c;
        public static final int works_list=0x7f05008a;
        public static final int works_time=0x7f05008d;
        public static final int worksimg=0x7f05008b;
        public static final int zan=0x7f05005f;
        public static final int zoomview=0x7f050027;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int addjifen=0x7f030001;
        public static final int afterbind=0x7f030002;
        public static final int comment_listitem=0x7f030003;
        public static final int dialog_loadingimg=0x7f030004;
        public static final int dialogitem=0x7f030005;
        public static final int fail_dialog=0x7f030006;
        public static final int findfriend=0x7f030007;
        public static final int frienditem=0x7f030008;
        public static final int hot=0x7f030009;
        public static final int hotitem=0x7f03000a;
        public static final int imagezoom=0x7f03000b;
        public static final int list_loading=0x7f03000c;
        public static final int list_loading1=0x7f03000d;
        public static final int loading=0x7f03000e;
        public static final int login=0x7f03000f;
        public static final int login1=0x7f030010;
        public static final int main=0x7f030011;
        public static final int messageitem=0x7f030012;
        public static final int mydialog=0x7f030013;
        public static final int myprogressabr=0x7f030014;
        public static final int newmessage=0x7f030015;
        public static final int newmessageitem=0x7f030016;
        public static final int onmapview=0x7f030017;
        public static final int personalinfo=0x7f030018;
        public static final int photodetails=0x7f030019;
        public static final int pop=0x7f03001a;
        public static final int popu_rank=0x7f03001b;
        public static final int register=0x7f03001c;
        public static final int settings=0x7f03001d;
        public static final int updateinfo=0x7f03001e;
        public static final int upload=0x7f03001f;
        public static final int works=0x7f030020;
        public static final int worksitem=0x7f030021;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class style {
        public static final int MyDialog=0x7f080001;
        public static final int username=0x7f080000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Panel.
           @see #Panel_animationDuration
           @see #Panel_closedHandle
           @see #Panel_linearFlying
           @see #Panel_openedHandle
           @see #Panel_position
         */
        public static final int[] Panel = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#animationDuration}</code>
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.NormeTor.Teleported:animationDuration
        */
        public static final int Panel_animationDuration = 0;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#closedHandle}</code>
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.NormeTor.Teleported:closedHandle
        */
        public static final int Panel_closedHandle = 4;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#linearFlying}</code>
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.NormeTor.Teleported:linearFlying
        */
        public static final int Panel_linearFlying = 2;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#openedHandle}</code>
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.NormeTor.Teleported:openedHandle
        */
        public static final int Panel_openedHandle = 3;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#position}</code>
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.NormeTor.Teleported:position
        */
        public static final int Panel_position = 1;
        /** Attributes that can be used with a SmoothButton.
           @see #SmoothButton_transitionDrawable
           @see #SmoothButton_transitionDrawableLength
           @see #SmoothButton_transitionTextColorDown
           @see #SmoothButton_transitionTextColorUp
         */
        public static final int[] SmoothButton = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#transitionDrawable}</code>
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.NormeTor.Teleported:transitionDrawable
        */
        public static final int SmoothButton_transitionDrawable = 0;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#transitionDrawableLength}</code>
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.NormeTor.Teleported:transitionDrawableLength
        */
        public static final int SmoothButton_transitionDrawableLength = 1;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#transitionTextColorDown}</code>
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.NormeTor.Teleported:transitionTextColorDown
        */
        public static final int SmoothButton_transitionTextColorDown = 3;
        /**
          <p>This symbol is the offset where the <code>{@link com.NormeTor.Teleported.R.attr#transitionTextColorUp}</code>
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.NormeTor.Teleported:transitionTextColorUp
        */
        public static final int SmoothButton_transitionTextColorUp = 2;
    };
}
