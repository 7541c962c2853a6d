package soldebex.PDF;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Password prompt for an encrypted document; d counts the attempts since the last call to
 * a(PDFDoc).
 */
final class PDFViewCtrl$c extends AlertDialog {
    // Tries the entered password; gives up after the third wrong attempt
    static void access$3100(PDFViewCtrl$c dialog) {
        // The count goes up before the check, so the third failure is the one that closes the
        // dialog.
        dialog.d++;
        String password = dialog.b.getText().toString();
        try {
            // With no document set there is nothing to unlock, so the dialog just closes.
            if (dialog.c != null) {
                if (dialog.c.initStdSecurityHandler(password)) {
                    dialog.dismiss();
                    PDFViewCtrl.access$7000(dialog.a, dialog.c, false);
                } else {
                    // The field is cleared after each wrong password so the next attempt starts
                    // empty.
                    dialog.b.setText("");
                    // Checks for exactly 3; if d passed 3 without closing, the dialog would stay
                    // open.
                    if (dialog.d == 3) {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            dialog.dismiss();
            Toast toast = Toast.makeText(dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public PDFViewCtrl$c(PDFViewCtrl viewCtrl, Context context) {
        super(context);
        this.a = viewCtrl;

        setTitle("Password");

        b = new EditText(context);
        b.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        b.setSingleLine();
        b.setTransformationMethod(new PasswordTransformationMethod());
        b.setOnEditorActionListener(new PDFViewCtrl$c$1(this, viewCtrl));
        setOnShowListener(new PDFViewCtrl$c$2(this, viewCtrl));

        setView(b, 8, 8, 8, 8);

        setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PDFViewCtrl$c$3(this, viewCtrl));

        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PDFViewCtrl$c$4(this, viewCtrl));
    }

    /**
     * Sets the document to unlock and resets the attempt count; call this before each show.
     */
    public final void a(PDFDoc doc) {
        c = doc;
        d = 0;
    }

    @Override
    public final void show() {
        // Clear whatever is in the password field
        b.setText("");

        // Call super
        super.show();
    }

    final PDFViewCtrl a;
    int d = 0;
    EditText b;
    PDFDoc c = null;
}
