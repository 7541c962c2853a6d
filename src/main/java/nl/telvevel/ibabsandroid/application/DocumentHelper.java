/*
 * Prepares documents for list display. collectDocuments flattens an agenda into one mixed list of
 * Document and AgendaItem entries for an adapter. bindDocumentView fills a row view with the
 * file-type icon, the annotation markers and a highlighted title. The icon comes from
 * getFileIconResource, which maps the filename's extension to a drawable.
 */
package nl.telvevel.ibabsandroid.application;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observer;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

public class DocumentHelper {
    /**
     * Appends without clearing, in display order: the agenda's own documents first, then each item
     * followed by its documents. For example, agenda document D1 and item I1 holding D2 give [D1,
     * I1, D2]. A null observer skips registration.
     */
    public static void collectDocuments(Agenda agenda, Observer annotationObserver, ArrayList<Object> adapterItems) {
        for (Document d : agenda.getDocuments()) {
            adapterItems.add(d);
            if (annotationObserver != null)
                d.addObserver(annotationObserver);
            }
        for (AgendaItem ai : agenda.getItems()) {
            adapterItems.add(ai);
            for (Document d : ai.getDocuments()) {
                adapterItems.add(d);
                if (annotationObserver != null)
                    d.addObserver(annotationObserver);
            }
        }
    }

    public static View bindDocumentView(Document doc, View docView) {
        // The two-argument form passes a null filter to highlightText.
        return bindDocumentView(doc, docView, null);
    }

    /**
     * Only the icon view, the two annotation markers and the title are touched. Marker visibility
     * is set from the document each time, so a recycled view does not keep markers from an
     * earlier document.
     */
    public static View bindDocumentView(Document doc, View docView, String filter) {
        // The icon is chosen from the filename, not from getFileExtension.
        final int imgResourceId = getFileIconResource(doc.getFilename());
        if (imgResourceId == R.drawable.pdf_icon_new2) {
            ImageView imageView = (ImageView) docView.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(imgResourceId);
        }
        if (imgResourceId == R.drawable.image_icon) {
            ImageView imageView = (ImageView) docView.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(imgResourceId);
        }
        if (imgResourceId == R.drawable.doc_icon_new) {
            ImageView imageView = (ImageView) docView.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(imgResourceId);
        }
        if (imgResourceId == R.drawable.ppt_icon_new) {
            ImageView imageView = (ImageView) docView.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(imgResourceId);
        }
        if (imgResourceId == R.drawable.mp3_icon_new) {
            ImageView imageView = (ImageView) docView.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(imgResourceId);
        }

        if (doc.hasAnnotations()) {
            View imageView = docView.findViewById(R.id.document_has_annotations);
            imageView.setVisibility(View.VISIBLE);
        } else {
            docView.findViewById(R.id.document_has_annotations).setVisibility(View.GONE);
        }

        if (doc.hasSharedAnnotations()) {
            View imageView = docView.findViewById(R.id.document_has_shared_annotations);
            imageView.setVisibility(View.VISIBLE);
        } else {
            docView.findViewById(R.id.document_has_shared_annotations).setVisibility(View.GONE);
        }

        TextView textView = (TextView) docView.findViewById(R.id.document_title);
        // The title is parsed as HTML so entities and tags render, and then the matches of the
        // filter are highlighted.
        Spanned title = Html.fromHtml(doc.getTitle());
        SpannableString sb = HtmlHelper.highlightText(docView.getContext(), title, filter);
        textView.setText(sb);
        return docView;
    }

    public static int getFileIconResource(String name) {
        // Lower-cased and trimmed so that "Report.PDF " matches ".pdf". The name must not be null.
        // An unmatched extension returns doc_default.
        String filename = name.toLowerCase().trim();
        if (filename.endsWith(".pdf"))
            return R.drawable.pdf_icon_new2;
        else if (filename.endsWith(".doc") || filename.endsWith(".docx"))
            return R.drawable.doc_icon_new;
        else if (filename.endsWith(".xls") || filename.endsWith(".xlsx"))
            return R.drawable.xls_icon_new;
        else if (filename.endsWith(".ppt") || filename.endsWith(".pptx"))
            return R.drawable.ppt_icon_new;
        else if (filename.endsWith(".mp3"))
            return R.drawable.mp3_icon_new;
        else if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
            return R.drawable.image_icon;
        else
            return R.drawable.doc_default;
    }

}
