package com.evnovia.casino777;

public final class R {
  private R() {}
  
  public static final class attr {
    public static final int endColor = 2130903356;
    
    public static final int lineCount = 2130903581;
    
    public static final int startColor = 2130903792;
    
    private attr() {}
  }
  
  public static final class color {
    public static final int black = 2131034145;
    
    public static final int purple_200 = 2131034298;
    
    public static final int purple_500 = 2131034299;
    
    public static final int purple_700 = 2131034300;
    
    public static final int teal_200 = 2131034314;
    
    public static final int teal_700 = 2131034315;
    
    public static final int white = 2131034345;
    
    private color() {}
  }
  
  public static final class drawable {
    public static final int home = 2131165289;
    
    public static final int img_icon = 2131165296;
    
    public static final int img_loading = 2131165297;
    
    public static final int img_shortcut_icon_1 = 2131165298;
    
    public static final int img_shortcut_icon_2 = 2131165299;
    
    public static final int img_shortcut_icon_3 = 2131165300;
    
    public static final int img_shortcut_icon_4 = 2131165301;
    
    public static final int img_shortcut_icon_5 = 2131165302;
    
    public static final int img_shortcut_icon_6 = 2131165303;
    
    private drawable() {}
  }
  
  public static final class id {
    public static final int FBWebMainTitle = 2131230724;
    
    public static final int FBWebMainTitle1 = 2131230725;
    
    public static final int FBWebMainTitle2 = 2131230726;
    
    public static final int btn_update = 2131230820;
    
    public static final int chrysanthe = 2131230840;
    
    public static final int facebookloginweb = 2131230900;
    
    public static final int fbloginCloseBtn = 2131230902;
    
    public static final int hidden_webview = 2131230922;
    
    public static final int ib_close = 2131230928;
    
    public static final int info = 2131230942;
    
    public static final int iv_bg = 2131230950;
    
    public static final int line = 2131230961;
    
    public static final int np_bar = 2131231018;
    
    public static final int tv_description = 2131231167;
    
    public static final int tv_size = 2131231168;
    
    public static final int tv_title = 2131231169;
    
    public static final int webview = 2131231187;
    
    public static final int webview_tiny = 2131231188;
    
    private id() {}
  }
  
  public static final class layout {
    public static final int activity_logo = 2131427356;
    
    public static final int activity_web_view = 2131427357;
    
    public static final int bkl_layout_facebooklogin_web = 2131427359;
    
    public static final int update_dialog = 2131427436;
    
    private layout() {}
  }
  
  public static final class string {
    public static final int app_name = 2131623965;
    
    public static final int app_update_background_downloading = 2131623966;
    
    public static final int app_update_click_hint = 2131623967;
    
    public static final int app_update_close = 2131623968;
    
    public static final int app_update_continue_downloading = 2131623969;
    
    public static final int app_update_dialog_new = 2131623970;
    
    public static final int app_update_dialog_new_size = 2131623971;
    
    public static final int app_update_download_completed = 2131623972;
    
    public static final int app_update_download_error = 2131623973;
    
    public static final int app_update_latest_version = 2131623974;
    
    public static final int app_update_start_download = 2131623975;
    
    public static final int app_update_start_download_hint = 2131623976;
    
    public static final int app_update_start_downloading = 2131623977;
    
    public static final int app_update_update = 2131623978;
    
    public static final int dialog_confirm = 2131623987;
    
    public static final int dialog_title = 2131623988;
    
    public static final int layout_cancel = 2131624003;
    
    public static final int layout_channel = 2131624004;
    
    public static final int link = 2131624005;
    
    public static final int link_params = 2131624006;
    
    public static final int rationale_ask_cancel = 2131624050;
    
    public static final int rationale_ask_ok = 2131624051;
    
    public static final int rationale_sdcard = 2131624052;
    
    public static final int shortcut_name_1 = 2131624054;
    
    public static final int shortcut_name_2 = 2131624055;
    
    public static final int shortcut_name_3 = 2131624056;
    
    public static final int shortcut_name_4 = 2131624057;
    
    public static final int shortcut_name_5 = 2131624058;
    
    public static final int shortcut_name_6 = 2131624059;
    
    private string() {}
  }
  
  public static final class style {
    public static final int FullScreen = 2131689702;
    
    public static final int Theme_RedGreen_AppBarOverlay = 2131689936;
    
    public static final int Theme_RedGreen_PopupOverlay = 2131689937;
    
    public static final int Theme_SlotCasino777 = 2131689938;
    
    public static final int Theme_Slots = 2131689939;
    
    public static final int Theme_Slots_NoActionBar = 2131689940;
    
    public static final int TransparentDialog = 2131689990;
    
    private style() {}
  }
  
  public static final class styleable {
    public static final int ChrysanthemumView_endColor = 0;
    
    public static final int[] ChrysanthemumView = { 2130903356, 2130903581, 2130903792 };
    
    public static final int ChrysanthemumView_lineCount = 1;
    
    public static final int ChrysanthemumView_startColor = 2;
    
    private styleable() {}
  }
  
  public static final class xml {
    public static final int backup_rules = 2131820545;
    
    public static final int data_extraction_rules = 2131820546;
    
    private xml() {}
  }
}
