package app.util;

import android.widget.Toast;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.border.ui.DialogUtils;
import app.editor.StringIds;

/**
 * Small view helpers.
 */
public abstract class UiHelper {

    /**
     * Closes the soft keyboard opened for view; a view without a window token is ignored.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A message with an OK button that only closes it.
     */
    public static void showMessageDialog(String message, Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(StringIds.ok, null);
        builder.create().show();
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The picker's text field takes digits from the number keyboard.
     */
    public static void setNumericInput(android.widget.NumberPicker picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof android.widget.EditText) {
                ((android.widget.EditText) picker.getChildAt(i)).setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            }
        }
    }
}
