/*
 * Part of the tools stand-in (the engine's tools library can't be had): a dialog with one text
 * field that hands the entered text on when OK is pressed.
 */
package soldebex.PDF.Tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dravanix.ResourceIds;

final class TextInputDialog {
    interface Callback {
        void onText(String text);
    }

    static AlertDialog show(Context context, int title, String initial, final Callback callback) {
        final EditText edit = new EditText(context);
        edit.setText(initial);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(ResourceIds.tools_misc_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onText(edit.getText().toString());
                    }
                })
                .setNegativeButton(ResourceIds.tools_misc_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    private TextInputDialog() {
    }
}
