package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's string resources are read by; each field points at its R entry.
 */
public abstract class StringIds {
    public static final int imageLoadError = R.string.errorImportingImage;
    public static final int presetNameDefault = R.string.standardMeme;
    public static final int presetNameScreenAligned = R.string.modernMeme;
    public static final int presetNameDark = R.string.objectLabelWhite;
    public static final int presetNameLight = R.string.objectLabelBlack;
    public static final int presetNameYellow = R.string.yellowSubtitles;
    public static final int titleSavePreset = R.string.savePreset;
    public static final int messageEnterPresetName = R.string.enterPresetName;
    public static final int messageBuiltinPresetExists = R.string.reservedPresetMsg;
    public static final int messageOverwritePreset = R.string.savePresetExists;
    public static final int messagePresetSaved = R.string.presetSaved;
    public static final int messageSaveFailed = R.string.somethingWrong;
    public static final int labelConfirm = R.string.ok;
    public static final int labelCancel = R.string.cancel;
    public static final int default_notify_text = R.string.default_notify_text;
    public static final int default_notify_title = R.string.default_notify_title;
    public static final int allowAccess = R.string.allowAccess;
    public static final int cancel = R.string.cancel;
    public static final int openSettings = R.string.openSettings;
    public static final int noAppFound = R.string.noAppFound;
    public static final int shareVia = R.string.shareVia;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int cameraError = R.string.cameraError;
    public static final int copyFileMessage = R.string.copyFileMessage;
    public static final int copyFileTitle = R.string.copyFileTitle;
    public static final int gifFileError = R.string.gifFileError;
    public static final int ok = R.string.ok;
    public static final int storagePermissionRationale = R.string.storagePermissionRationale;
    public static final int tenorLabel = R.string.tenorLabel;
    public static final int tenorVlipsyLabel = R.string.tenorVlipsyLabel;
    public static final int videoFileError = R.string.videoFileError;
    public static final int about_message = R.string.about_message;
    public static final int app_name = R.string.app_name;
    public static final int dont_show_again = R.string.dont_show_again;
    public static final int error_title = R.string.error_title;
    public static final int finish_message = R.string.finish_message;
    public static final int later = R.string.later;
    public static final int social_title = R.string.social_title;
    public static final int licenceProblem = R.string.licenceProblem;
    public static final int licenceFailed = R.string.licenceFailed;
    public static final int retry = R.string.retry;
    public static final int exit = R.string.exit;
    public static final int pleaseWait = R.string.pleaseWait;
    public static final int generic_error = R.string.generic_error;
    public static final int proUnlockedMessage = R.string.proUnlockedMessage;
}
