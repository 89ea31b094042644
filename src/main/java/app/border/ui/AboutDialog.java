/*
 * Builds and immediately shows a one-off about dialog. The private constructor forces callers
 * through create, which inflates the layout, fills the title, version and credits text, and wires
 * the OK button to dismiss. The dialog is kept in a field so that the click listener can reach it.
 */
package app.border.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.ViewIds;
import app.util.AppUtils;

public class AboutDialog {

    private final Activity activity;
    private AlertDialog dialog;

    private AboutDialog(Activity activity) {
        this.activity = activity;
    }

    public static AboutDialog create(Activity activity) {
        AboutDialog aboutDialog = new AboutDialog(activity);
        aboutDialog.buildContent();
        return aboutDialog;
    }

    private void buildContent() {
        dialog = DialogUtils.createDialog(activity);
        View view = activity.getLayoutInflater().inflate(LayoutIds.dialog_about, null);
        dialog.setView(view);
        TextView title = (TextView) view.findViewById(ViewIds.text_about_title);
        // The localized title always gets an exclamation mark appended in code rather than in the
        // string resource.
        title.setText(activity.getString(StringIds.about_title) + "!");
        TextView version = (TextView) view.findViewById(ViewIds.text_version);
        TextView credits = (TextView) view.findViewById(ViewIds.text_credits);
        // Each line is built from a label and a value string, both passed to
        // AppUtils.styleBoldSuffix, and the styled result is set on the view.
        version.setText(AppUtils.styleBoldSuffix(activity.getString(StringIds.version_label), activity.getString(StringIds.version_value)));
        credits.setText(AppUtils.styleBoldSuffix(activity.getString(StringIds.credits_label), activity.getString(StringIds.credits_value)));
        LinearLayout okButton = (LinearLayout) view.findViewById(ViewIds.button_about_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Showing happens inside buildContent, so create both builds and displays the dialog and
        // callers never call show themselves.
        dialog.show();
    }
}
