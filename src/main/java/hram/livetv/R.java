package hram.livetv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int accuracyArray=0x7f060002;
        public static final int accuracyValues=0x7f060003;
        public static final int storageTimeArray=0x7f060004;
        public static final int storageTimeValues=0x7f060005;
        public static final int updatePeriodArray=0x7f060000;
        public static final int updatePeriodValues=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_inner_focus_c=0x7f020001;
        public static final int appwidget_inner_press_c=0x7f020002;
        public static final int appwidget_item_center=0x7f020003;
        public static final int day_info_back=0x7f020004;
        public static final int filter=0x7f020005;
        public static final int home=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int live=0x7f020008;
        public static final int soccer=0x7f020009;
        public static final int soccer_gray=0x7f02000a;
        public static final int toggle_button_sport=0x7f02000b;
        public static final int widget_back=0x7f02000c;
        public static final int widget_button_back=0x7f02000d;
        public static final int widget_button_back_normal=0x7f02000e;
        public static final int widget_button_back_pressed=0x7f02000f;
        public static final int widget_button_forward=0x7f020010;
        public static final int widget_button_forward_normal=0x7f020011;
        public static final int widget_button_forward_pressed=0x7f020012;
        public static final int widget_button_list=0x7f020013;
        public static final int widget_button_list_normal=0x7f020014;
        public static final int widget_button_list_pressed=0x7f020015;
        public static final int widget_forward=0x7f020016;
        public static final int widget_list=0x7f020017;
    }
    public static final class id {
        public static final int CustomCheckBoxWatched=0x7f09002c;
        public static final int LinearLayoutWidget=0x7f09000f;
        public static final int SportCheckerLayout=0x7f09002a;
        public static final int TextViewSport=0x7f09002d;
        public static final int appwidget_item=0x7f090018;
        public static final int back=0x7f090014;
        public static final int bcheck=0x7f090021;
        public static final int btOpenWeb=0x7f09000d;
        public static final int btSave=0x7f09000e;
        public static final int btSaveWidgetConfig=0x7f090017;
        public static final int button1=0x7f090024;
        public static final int button2=0x7f090025;
        public static final int changelog_text=0x7f090020;
        public static final int checkBox1=0x7f090009;
        public static final int competition=0x7f09001e;
        public static final int currentDay=0x7f090022;
        public static final int date=0x7f09001d;
        public static final int editText1=0x7f090008;
        public static final int etDescription=0x7f090003;
        public static final int etRemaind=0x7f090006;
        public static final int etTitle=0x7f090001;
        public static final int filter=0x7f090012;
        public static final int filterListView=0x7f090016;
        public static final int forvard=0x7f090015;
        public static final int home=0x7f090011;
        public static final int icon=0x7f09001a;
        public static final int isNowDay=0x7f090023;
        public static final int linearLayout1=0x7f090004;
        public static final int linearLayout2=0x7f090005;
        public static final int linearLayout3=0x7f09000c;
        public static final int linearLayoutBottom=0x7f090010;
        public static final int linearLayoutIcons=0x7f090019;
        public static final int linearLayoutSplitter=0x7f090013;
        public static final int linearLayoutTexts=0x7f09001b;
        public static final int list=0x7f090029;
        public static final int manualUpdate=0x7f090026;
        public static final int selectSportsLayout=0x7f090027;
        public static final int spCalendar=0x7f09000b;
        public static final int sport=0x7f09001f;
        public static final int sportName=0x7f09002b;
        public static final int text1=0x7f09002e;
        public static final int text2=0x7f09002f;
        public static final int textView1=0x7f090007;
        public static final int title=0x7f09001c;
        public static final int toggleButton1=0x7f090028;
        public static final int tvCalendar=0x7f09000a;
        public static final int tvDescription=0x7f090002;
        public static final int tvTitle=0x7f090000;
    }
    public static final class layout {
        public static final int add_to_calendar=0x7f030000;
        public static final int appwidget=0x7f030001;
        public static final int appwidget_configure=0x7f030002;
        public static final int appwidget_item=0x7f030003;
        public static final int changelog_dialog=0x7f030004;
        public static final int check_list=0x7f030005;
        public static final int custom_list_activity_view=0x7f030006;
        public static final int day_info=0x7f030007;
        public static final int detail_info=0x7f030008;
        public static final int main=0x7f030009;
        public static final int select_sport=0x7f03000a;
        public static final int sport_row=0x7f03000b;
        public static final int two_linelist_item=0x7f03000c;
    }
    public static final class raw {
        public static final int sports=0x7f050000;
    }
    public static final class string {
        public static final int add_to_calendar=0x7f07001a;
        public static final int app_name=0x7f070001;
        public static final int apply=0x7f070007;
        public static final int btOpen=0x7f07001b;
        public static final int btSave=0x7f07001c;
        public static final int btSaveError=0x7f07001e;
        public static final int btSaveOk=0x7f07001d;
        public static final int cbAddRemainder=0x7f07001f;
        public static final int cbMin=0x7f070020;
        public static final int chl_preferences=0x7f070016;
        public static final int chl_preferences_title=0x7f070015;
        public static final int debug_name=0x7f070025;
        public static final int hello=0x7f070000;
        public static final int is_today_day=0x7f070004;
        public static final int language=0x7f070019;
        public static final int pr_accuracy_summary=0x7f07000c;
        public static final int pr_accuracy_title=0x7f07000b;
        public static final int pr_calendar_action_summary=0x7f070012;
        public static final int pr_calendar_action_title=0x7f070011;
        public static final int pr_calendar_category_title=0x7f070010;
        public static final int pr_calendar_name_summary=0x7f070014;
        public static final int pr_calendar_name_title=0x7f070013;
        public static final int pr_storage_category_title=0x7f07000d;
        public static final int pr_storage_time_summary=0x7f07000f;
        public static final int pr_storage_time_title=0x7f07000e;
        public static final int pr_update_category_title=0x7f070008;
        public static final int pr_update_period_summary=0x7f07000a;
        public static final int pr_update_period_title=0x7f070009;
        public static final int service_started=0x7f070005;
        public static final int service_stopped=0x7f070006;
        public static final int setup_steps=0x7f070017;
        public static final int setup_title=0x7f070018;
        public static final int tvCalendar=0x7f070024;
        public static final int tvDescription=0x7f070022;
        public static final int tvReminder=0x7f070023;
        public static final int tvTitle=0x7f070021;
        public static final int widget_label=0x7f070002;
        public static final int widget_label_big=0x7f070003;
    }
    public static final class style {
        public static final int AddToCalendarTitles=0x7f080006;
        public static final int ToggleButtonSport=0x7f080005;
        public static final int WidgetButtonBack=0x7f080002;
        public static final int WidgetButtonFilter=0x7f080001;
        public static final int WidgetButtonForward=0x7f080004;
        public static final int WidgetButtonHome=0x7f080000;
        public static final int WidgetButtonList=0x7f080003;
    }
    public static final class xml {
        public static final int appwidget_big_info=0x7f040000;
        public static final int appwidget_info=0x7f040001;
        public static final int preferences=0x7f040002;
    }
}
