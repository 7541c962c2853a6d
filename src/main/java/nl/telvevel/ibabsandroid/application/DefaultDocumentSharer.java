/*
 * Sends documents, annotations and agenda notes out of the app through share and view intents,
 * launched via FPIntent and LockSmithWrapper. Opening a document runs OpenDocumentTask on the
 * shared executor. That task calls exportToTempFile to copy the controller's document stream into
 * a cache-directory temp file, then opens the file externally. Sharing annotations or agenda notes
 * builds an HTML body, converts it with Html.fromHtml and offers it in a chooser.
 * sendEmailWithAttachment attaches a file that already exists.
 */
package nl.telvevel.ibabsandroid.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

public class DefaultDocumentSharer implements DocumentSharer {
    
    @Override
    public Boolean shareDocument(Activity activity, Document document) {
        // Document open (de savedfile in een directe link)
        new OpenDocumentTask(this, activity).executeOnExecutor(ExecutorProvider.getExecutor(), new Document[]{document});
        // Returns true at once. The export and open happen later on a background thread, so this
        // result does not report whether they succeeded.
        return true;
    }

    public static FPFile createTempFile(Document document) throws IOException {
        // Prefers the external cache directory and falls back to the internal one when that is
        // null.
        FPFile outdir = StaticWrappers.externalCacheDir(App.getContext());
        if (outdir == null) {
            outdir = StaticWrappers.cacheDir(App.getContext());
        }
        // Slashes become underscores so the title cannot act as a path separator in the file name.
        String prefix = document.getTitle().replace('/', '_');
        // Short prefixes are padded with underscores to three characters. For example, the title
        // "A/" becomes "A_", then "A____", which is cut to "A__".
        if (prefix.length() < 3) {
            prefix = (prefix + "___").substring(0, 3);
        }
        FPFile outputFile = FPFile.createTempFile(prefix, "." + document.getFileExtension(),
                outdir);
        return outputFile;
    }

    @Override
    public FPFile exportToTempFile(Document document) throws IOException {
        // If the provider returns null, the read below throws, and OpenDocumentTask catches it and
        // logs it.
        InputStream inputStream = App.getController().getDocumentStream(document);

        FPFile outputFile = createTempFile(document);
        OutputStream out = new RandomAccessOutputStream.FileOutput(outputFile, false);
        byte[] buffer = new byte[1024];
        int read = 0;
        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Flushed and closed before returning, so the file is complete when the viewer opens it.
        out.flush();
        out.close();

        return outputFile;
    }

    @Override
    public Boolean sendEmailWithAttachment(Activity activity, String subject, String message, final FPFile attachment) {
        Boolean result = true;
        try {
            AppLogger.debug("Email file");

            if (!attachment.exists()) {
                AppLogger.debug("Sendmail temp file does not exist...");
                result = false;
            } else {
                Uri uri = StaticWrappers.toUri(attachment);

                final Intent emailIntent = new FPIntent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("vnd.android.cursor.item/email");

                // An empty recipient, so the user fills in the address in the mail app.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                // The file's URI is attached as the stream extra, so the receiving app gets the
                // file itself.
                FPIntent.putTransformedParcelableExtra(emailIntent,
                        android.content.Intent.EXTRA_STREAM, uri);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        subject);
                Intent chooserIntent = FPIntent.createChooserIntent(emailIntent, activity.getString(R.string.pdf_view__share_file));
                LockSmithWrapper.startActivityForResultWrapped(activity,
                        chooserIntent,
                        8653);

            }
        } catch (Exception e) {
            AppLogger.error("Error in ShareDocumentHelper", e);
            result = false;
        }

        return result;
    }

    @Override
    public Boolean shareAnnotations(Activity activity, Document document, ArrayList<Annotation> annotations) {
        // Send the email
        Intent emailIntent = new FPIntent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");

        // Build email body
        StringBuilder emailText = new StringBuilder();
        emailText.append("<html><body>");

        for (Annotation annotation : annotations) {
            // Uses the markup text when there is any, otherwise the annotation contents. Page
            // numbers are stored from zero, so page 0 is shown as "Page 1".
            if (annotation.getMarkupText() == null || annotation.getMarkupText().isEmpty()) {
                emailText.append("Page ").append(annotation.getPageNumber() + 1).append("<br>").append("Remark: ").append(annotation.getContents()).append("<br>").append("<br>");
            } else {
                emailText.append("Page ").append(annotation.getPageNumber() + 1).append("<br>").append("Remark: ").append(annotation.getMarkupText()).append("<br>").append("<br>");
            }
        }
        emailText.append("</body></html>");
        // Tags become styled spans, so mail apps receive formatted text rather than raw HTML.
        Spanned emailBody = Html.fromHtml(emailText.toString());

        // Send the email
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        
        Intent chooserIntent = FPIntent.createChooserIntent(emailIntent, activity.getString(R.string.pdf_view__send_file));
        // Started without expecting a result, and always reports true.
        LockSmithWrapper.startActivityWrapped(activity, chooserIntent);
        return true;
    }

    @Override
    public Boolean shareAgendaNotes(Activity activity, Agenda agenda) {
        Intent emailIntent = new FPIntent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.agenda_notes));

        StringBuilder content = new StringBuilder();
        content.append("<html><body>");
        for (AgendaItem item : agenda.getItems()) {
            // Only items whose notes are non-empty are included, each with its subject as a
            // heading.
            if (item.getUserAnnotation() != null && !item.getUserAnnotation().isEmpty()) {
                content.append(item.getSubject()).append("<br>").append("<br>");
                // Newlines become <br> because HTML ignores plain line breaks. For example, "a\nb"
                // shows as two lines.
                content.append(item.getUserAnnotation().replace("\n", "<br>")).append("<br>").append("<br>");
            }
        }
        content.append("</body></html>");

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content.toString()));
        
        Intent chooserIntent = FPIntent.createChooserIntent(emailIntent, activity.getString(R.string.agenda_view__send_email));
        LockSmithWrapper.startActivityWrapped(activity, chooserIntent);
        return true;
    }

}
