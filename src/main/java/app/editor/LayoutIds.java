/*
 * Maps the names the code uses for layouts to R.layout resource ids. Some layouts are reachable
 * under more than one name, and several names do not match their resource, so the right-hand side
 * is what gets inflated. Changing one field changes every screen or dialog that reads it.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's layout resources are read by; each field points at its R entry.
 */
public abstract class LayoutIds {
    /**
     * dialogPresetName inflates dialog_save, not a layout named after presets.
     */
    public static final int dialogPresetName = R.layout.dialog_save;
    public static final int item_app_chooser = R.layout.item_app_chooser;
    public static final int bottom_sheet_import_video = R.layout.bottom_sheet_import_video;
    public static final int splashLayout = R.layout.splash;
    public static final int activityMain = R.layout.activity_main;
    public static final int dialog_share = R.layout.dialog_share;
    public static final int dialog_social = R.layout.dialog_social;
    /**
     * activityShareGif and shareLayout both inflate activity_share.
     */
    public static final int activityShareGif = R.layout.activity_share;
    public static final int shareLayout = R.layout.activity_share;
    public static final int restartDialog = R.layout.dialog_restart;
    public static final int messageDialog = R.layout.dialog_message;
    public static final int activityExportEmpty = R.layout.activity_export_empty;
    public static final int activityExportUnified = R.layout.activity_export_unified;
    /**
     * VIDEO_START_END and layoutGifStartEnd further down both inflate activity_video_start_end.
     */
    public static final int VIDEO_START_END = R.layout.activity_video_start_end;
    public static final int timePickerDialog = R.layout.dialog_time_picker;
    public static final int dialog_start_options = R.layout.dialog_start_options;
    public static final int activityColorPick = R.layout.activity_color_pick;
    public static final int activityConsentData = R.layout.activity_consent_data;
    public static final int activityConsentOrPro = R.layout.activity_consent_or_pro;
    public static final int activityVgmSubPromo = R.layout.activity_vgm_sub_promo;
    public static final int dialogConsent = R.layout.dialog_consent;
    public static final int activity_terms = R.layout.activity_terms;
    /**
     * The search screens' field names do not all follow their layouts: activitySearch and
     * itemResult point at the activity_vlipsy_search and item_vlipsy layouts.
     */
    public static final int pixabaySearch = R.layout.activity_pixabay_search;
    public static final int pixabayItem = R.layout.item_pixabay;
    public static final int activitySearch = R.layout.activity_vlipsy_search;
    public static final int itemResult = R.layout.item_vlipsy;
    public static final int activity_media_view = R.layout.activity_media_view;
    public static final int activityVideoCaption = R.layout.activity_video_caption;
    public static final int borderColorDialog = R.layout.dialog_border_color;
    public static final int borderColorFragment = R.layout.fragment_border_color;
    public static final int borderSettingsFragment = R.layout.fragment_border_settings;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialog_option_picker = R.layout.dialog_option_picker;
    public static final int dialog_switch = R.layout.dialog_switch;
    public static final int dialog_text_color = R.layout.dialog_text_color;
    public static final int fragment_text_color = R.layout.fragment_text_color;
    /**
     * importImageSheet and importMediaSheet further down are separate bottom-sheet layouts from
     * bottom_sheet_import_video.
     */
    public static final int importImageSheet = R.layout.bottom_sheet_import_image;
    public static final int presetListLayout = R.layout.fragment_text_presets;
    public static final int presetRowLayout = R.layout.item_text_preset;
    public static final int simpleListItemLayout = R.layout.item_simple_list;
    /**
     * spinnerDropdownItem and spinnerDropdownLayout share item_spinner_dropdown, and spinnerItem
     * and spinnerItemLayout share item_spinner.
     */
    public static final int spinnerDropdownItem = R.layout.item_spinner_dropdown;
    public static final int spinnerDropdownLayout = R.layout.item_spinner_dropdown;
    public static final int spinnerItem = R.layout.item_spinner;
    public static final int spinnerItemLayout = R.layout.item_spinner;
    /**
     * textSettingsDialogLayout is the dialog_text_settings layout, and textSettingsLayout is the
     * separate fragment_text_settings layout.
     */
    public static final int textSettingsDialogLayout = R.layout.dialog_text_settings;
    public static final int textSettingsLayout = R.layout.fragment_text_settings;
    public static final int activity_sticker = R.layout.activity_sticker;
    public static final int stickerListFragment = R.layout.sticker_list_fragment;
    public static final int stickerListItem = R.layout.sticker_list_item;
    public static final int stickerPageFragment = R.layout.sticker_page_fragment;
    public static final int tab_icon_layout = R.layout.tab_icon_layout;
    public static final int dialog_about = R.layout.dialog_about;
    public static final int activityStickerEraser = R.layout.activity_sticker_eraser;
    /**
     * This is an alias of VIDEO_START_END.
     */
    public static final int layoutGifStartEnd = R.layout.activity_video_start_end;
    public static final int activity_caption_preset = R.layout.activity_caption_preset;
    public static final int dialog_color_picker = R.layout.dialog_color_picker;
    public static final int activityGifCaption = R.layout.activity_gif_caption;
    public static final int fontEditorLayout = R.layout.activity_font_editor;
    public static final int activityVideoPreview = R.layout.activity_video_preview;
    public static final int activityVideoRender = R.layout.activity_video_render;
    /**
     * gifRender, imagesRender and mixedRenderLayout are three separate render layouts.
     */
    public static final int gifRender = R.layout.gif_render;
    public static final int imagesSetup = R.layout.images_setup;
    /**
     * zoomFragment and borderFragment inflate zoom_page and border_page, while zoomBorder is the
     * separate zoom_border layout.
     */
    public static final int zoomFragment = R.layout.zoom_page;
    public static final int borderFragment = R.layout.border_page;
    public static final int durationPicker = R.layout.duration_picker;
    public static final int imagesRender = R.layout.images_render;
    public static final int zoomBorder = R.layout.zoom_border;
    public static final int importMediaSheet = R.layout.bottom_sheet_import_media;
    public static final int mixedRenderLayout = R.layout.mixed_render;
    /**
     * mixedSetup and imagesSetup are separate setup layouts.
     */
    public static final int mixedSetup = R.layout.mixed_setup;
}
