/*
 * View id resources under the names that layout code reads them by. Most fields keep their R name,
 * while the last group renames the border ids to shorter, generic names.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's id resources are read by; each field points at its R entry.
 */
public abstract class ViewIds {
    public static final int image_app_icon = R.id.image_app_icon;
    public static final int text_app_label = R.id.text_app_label;
    public static final int radio_border = R.id.radio_border;
    public static final int radio_overlay = R.id.radio_overlay;
    /**
     * There are five numbered radio ids, 0 to 4, so code that picks one by index has only these
     * five.
     */
    public static final int radio_option_0 = R.id.radio_option_0;
    public static final int radio_option_1 = R.id.radio_option_1;
    public static final int radio_option_2 = R.id.radio_option_2;
    public static final int radio_option_3 = R.id.radio_option_3;
    public static final int radio_option_4 = R.id.radio_option_4;
    /**
     * From backButton to yearlyPlanLayout the fields are sorted alphabetically and keep their R
     * names unchanged.
     */
    public static final int backButton = R.id.backButton;
    public static final int clearPurchasesButton = R.id.clearPurchasesButton;
    public static final int closeButton = R.id.closeButton;
    public static final int continueButton = R.id.continueButton;
    public static final int lifetimeFeaturesText = R.id.lifetimeFeaturesText;
    public static final int lifetimePlanLayout = R.id.lifetimePlanLayout;
    public static final int monthlyPlanLayout = R.id.monthlyPlanLayout;
    public static final int planFeaturesText = R.id.planFeaturesText;
    public static final int restorePurchasesText = R.id.restorePurchasesText;
    public static final int termsText = R.id.termsText;
    public static final int yearlyPlanLayout = R.id.yearlyPlanLayout;
    /**
     * The ids from button_apply to tabs_colors also keep their R names.
     */
    public static final int button_apply = R.id.button_apply;
    public static final int button_close = R.id.button_close;
    public static final int color_picker_view = R.id.color_picker_view;
    public static final int color_preview = R.id.color_preview;
    public static final int edit_hex_color = R.id.edit_hex_color;
    public static final int pager_colors = R.id.pager_colors;
    public static final int row_pick_color = R.id.row_pick_color;
    /**
     * There are four numbered swatch ids, 0 to 3.
     */
    public static final int swatch_recent_0 = R.id.swatch_recent_0;
    public static final int swatch_recent_1 = R.id.swatch_recent_1;
    public static final int swatch_recent_2 = R.id.swatch_recent_2;
    public static final int swatch_recent_3 = R.id.swatch_recent_3;
    public static final int tabs_colors = R.id.tabs_colors;
    public static final int text_about_title = R.id.text_about_title;
    public static final int text_version = R.id.text_version;
    public static final int text_credits = R.id.text_credits;
    public static final int button_about_ok = R.id.button_about_ok;
    /**
     * From here each field drops the border prefix of its R name: colorRow is R.id.borderColorRow,
     * previewImage is borderPreview and optionCheckBox is borderApplyAll, so a search of the
     * layouts must use the R names.
     */
    public static final int colorRow = R.id.borderColorRow;
    public static final int colorModeGroup = R.id.borderModeGroup;
    public static final int colorRadio = R.id.borderColorRadio;
    public static final int blurRadio = R.id.borderBlurRadio;
    public static final int previewImage = R.id.borderPreview;
    public static final int optionCheckBox = R.id.borderApplyAll;
}
