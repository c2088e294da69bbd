package com.google.android.gms.fitness;

public final class R {

    public static final class raw {
    }

    public static final class id {
        public static final int adjust_height = 2131689511;
        public static final int adjust_width = 2131689512;
        public static final int auto = 2131689524;
        public static final int dark = 2131689525;
        public static final int hybrid = 2131689513;
        public static final int icon_only = 2131689521;
        public static final int light = 2131689526;
        public static final int none = 2131689487;
        public static final int normal = 2131689483;
        public static final int place_autocomplete_clear_button = 2131689616;
        public static final int place_autocomplete_powered_by_google = 2131689618;
        public static final int place_autocomplete_prediction_primary_text = 2131689620;
        public static final int place_autocomplete_prediction_secondary_text = 2131689621;
        public static final int place_autocomplete_progress = 2131689619;
        public static final int place_autocomplete_search_button = 2131689614;
        public static final int place_autocomplete_search_input = 2131689615;
        public static final int place_autocomplete_separator = 2131689617;
        public static final int satellite = 2131689514;
        public static final int standard = 2131689522;
        public static final int terrain = 2131689515;
        public static final int wide = 2131689523;
        public static final int wrap_content = 2131689498;
    }

    public static final class style {
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131296322;
        public static final int auth_google_play_services_client_google_display_name = 2131296323;
        public static final int common_google_play_services_api_unavailable_text = 2131296275;
        public static final int common_google_play_services_enable_button = 2131296276;
        public static final int common_google_play_services_enable_text = 2131296277;
        public static final int common_google_play_services_enable_title = 2131296278;
        public static final int common_google_play_services_install_button = 2131296279;
        public static final int common_google_play_services_install_text_phone = 2131296280;
        public static final int common_google_play_services_install_text_tablet = 2131296281;
        public static final int common_google_play_services_install_title = 2131296282;
        public static final int common_google_play_services_invalid_account_text = 2131296283;
        public static final int common_google_play_services_invalid_account_title = 2131296284;
        public static final int common_google_play_services_network_error_text = 2131296285;
        public static final int common_google_play_services_network_error_title = 2131296286;
        public static final int common_google_play_services_notification_ticker = 2131296287;
        public static final int common_google_play_services_restricted_profile_text = 2131296288;
        public static final int common_google_play_services_restricted_profile_title = 2131296289;
        public static final int common_google_play_services_sign_in_failed_text = 2131296290;
        public static final int common_google_play_services_sign_in_failed_title = 2131296291;
        public static final int common_google_play_services_unknown_issue = 2131296292;
        public static final int common_google_play_services_unsupported_text = 2131296293;
        public static final int common_google_play_services_unsupported_title = 2131296294;
        public static final int common_google_play_services_update_button = 2131296295;
        public static final int common_google_play_services_update_text = 2131296296;
        public static final int common_google_play_services_update_title = 2131296297;
        public static final int common_google_play_services_updating_text = 2131296298;
        public static final int common_google_play_services_updating_title = 2131296299;
        public static final int common_google_play_services_wear_update_text = 2131296300;
        public static final int common_open_on_phone = 2131296301;
        public static final int common_signin_button_text = 2131296302;
        public static final int common_signin_button_text_long = 2131296303;
        public static final int place_autocomplete_clear_button = 2131296304;
        public static final int place_autocomplete_search_hint = 2131296305;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2130968624;
        public static final int place_autocomplete_item_powered_by_google = 2130968625;
        public static final int place_autocomplete_item_prediction = 2130968626;
        public static final int place_autocomplete_progress = 2130968627;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131755015;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837601;
        public static final int common_google_signin_btn_icon_dark = 2130837602;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837603;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837604;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837605;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837606;
        public static final int common_google_signin_btn_icon_light = 2130837607;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837608;
        public static final int common_google_signin_btn_icon_light_focused = 2130837609;
        public static final int common_google_signin_btn_icon_light_normal = 2130837610;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837611;
        public static final int common_google_signin_btn_text_dark = 2130837612;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837613;
        public static final int common_google_signin_btn_text_dark_focused = 2130837614;
        public static final int common_google_signin_btn_text_dark_normal = 2130837615;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837616;
        public static final int common_google_signin_btn_text_light = 2130837617;
        public static final int common_google_signin_btn_text_light_disabled = 2130837618;
        public static final int common_google_signin_btn_text_light_focused = 2130837619;
        public static final int common_google_signin_btn_text_light_normal = 2130837620;
        public static final int common_google_signin_btn_text_light_pressed = 2130837621;
        public static final int common_ic_googleplayservices = 2130837622;
        public static final int common_plus_signin_btn_icon_dark = 2130837623;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837624;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837625;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837626;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837627;
        public static final int common_plus_signin_btn_icon_light = 2130837628;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837629;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837630;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837631;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837632;
        public static final int common_plus_signin_btn_text_dark = 2130837633;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837634;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837635;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837636;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837637;
        public static final int common_plus_signin_btn_text_light = 2130837638;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837639;
        public static final int common_plus_signin_btn_text_light_focused = 2130837640;
        public static final int common_plus_signin_btn_text_light_normal = 2130837641;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837642;
        public static final int places_ic_clear = 2130837693;
        public static final int places_ic_search = 2130837694;
        public static final int powered_by_google_dark = 2130837695;
        public static final int powered_by_google_light = 2130837696;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131361914;
        public static final int place_autocomplete_powered_by_google_height = 2131361915;
        public static final int place_autocomplete_powered_by_google_start = 2131361916;
        public static final int place_autocomplete_prediction_height = 2131361917;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131361918;
        public static final int place_autocomplete_prediction_primary_text = 2131361919;
        public static final int place_autocomplete_prediction_secondary_text = 2131361920;
        public static final int place_autocomplete_progress_horizontal_margin = 2131361921;
        public static final int place_autocomplete_progress_size = 2131361922;
        public static final int place_autocomplete_separator_start = 2131361923;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131558429;
        public static final int common_google_signin_btn_text_dark = 2131558535;
        public static final int common_google_signin_btn_text_dark_default = 2131558430;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558431;
        public static final int common_google_signin_btn_text_dark_focused = 2131558432;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558433;
        public static final int common_google_signin_btn_text_light = 2131558536;
        public static final int common_google_signin_btn_text_light_default = 2131558434;
        public static final int common_google_signin_btn_text_light_disabled = 2131558435;
        public static final int common_google_signin_btn_text_light_focused = 2131558436;
        public static final int common_google_signin_btn_text_light_pressed = 2131558437;
        public static final int common_plus_signin_btn_text_dark = 2131558537;
        public static final int common_plus_signin_btn_text_dark_default = 2131558438;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131558439;
        public static final int common_plus_signin_btn_text_dark_focused = 2131558440;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131558441;
        public static final int common_plus_signin_btn_text_light = 2131558538;
        public static final int common_plus_signin_btn_text_light_default = 2131558442;
        public static final int common_plus_signin_btn_text_light_disabled = 2131558443;
        public static final int common_plus_signin_btn_text_light_focused = 2131558444;
        public static final int common_plus_signin_btn_text_light_pressed = 2131558445;
        public static final int place_autocomplete_prediction_primary_text = 2131558481;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131558482;
        public static final int place_autocomplete_prediction_secondary_text = 2131558483;
        public static final int place_autocomplete_search_hint = 2131558484;
        public static final int place_autocomplete_search_text = 2131558485;
        public static final int place_autocomplete_separator = 2131558486;
    }

    public static final class attr {
        public static final int ambientEnabled = 2130772192;
        public static final int buttonSize = 2130772221;
        public static final int cameraBearing = 2130772177;
        public static final int cameraTargetLat = 2130772178;
        public static final int cameraTargetLng = 2130772179;
        public static final int cameraTilt = 2130772180;
        public static final int cameraZoom = 2130772181;
        public static final int circleCrop = 2130772175;
        public static final int colorScheme = 2130772222;
        public static final int imageAspectRatio = 2130772174;
        public static final int imageAspectRatioAdjust = 2130772173;
        public static final int liteMode = 2130772182;
        public static final int mapType = 2130772176;
        public static final int scopeUris = 2130772223;
        public static final int uiCompass = 2130772183;
        public static final int uiMapToolbar = 2130772191;
        public static final int uiRotateGestures = 2130772184;
        public static final int uiScrollGestures = 2130772185;
        public static final int uiTiltGestures = 2130772186;
        public static final int uiZoomControls = 2130772187;
        public static final int uiZoomGestures = 2130772188;
        public static final int useViewLifecycle = 2130772189;
        public static final int zOrderOnTop = 2130772190;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772173, 2130772174, 2130772175 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = { 2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189, 2130772190, 2130772191, 2130772192 };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = { 2130772221, 2130772222, 2130772223 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
