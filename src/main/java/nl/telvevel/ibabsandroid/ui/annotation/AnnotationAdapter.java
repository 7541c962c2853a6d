/*
 * Binds a list of Annotation objects to list rows, one freshly inflated annotation_item layout per
 * row. getView fills each row with a page number, the markup text or a placeholder string when
 * that text is missing, a colour swatch, and an icon picked by a fixed order of checks. The list
 * is held by reference and read again on every getCount and getView call.
 */
package nl.telvevel.ibabsandroid.ui.annotation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.me.R;

import soldebex.PDF.PDFDoc;

public class AnnotationAdapter extends BaseAdapter {

    private List<Annotation> annotations;
    private Context context;
    private LayoutInflater inflater;
    private PDFDoc pdfDoc;

    public AnnotationAdapter(List<Annotation> annotations, Context context,
            LayoutInflater inflater, PDFDoc pdfDoc) {
        super();
        this.annotations = annotations;
        this.context = context;
        this.inflater = inflater;
        this.pdfDoc = pdfDoc;
    }

    public int getCount() {
        return annotations.size();
    }

    public Object getItem(int position) {
        return getAnnotation(position);
    }

    public Annotation getAnnotation(int position) {
        return annotations.get(position);
    }

    /**
     * Every position reports id 0, so rows carry no distinct id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates and returns a new row view.
        View annotationItemView = inflater.inflate(R.layout.annotation_item, parent, false);

        ImageView annotationType = (ImageView) annotationItemView
            .findViewById(R.id.annotation_type);
        TextView annotationBody = (TextView) annotationItemView.findViewById(R.id.annotation_body);
        TextView pageNumber = (TextView) annotationItemView.findViewById(R.id.pageNumber);
        FrameLayout annotationColor =
                (FrameLayout) annotationItemView.findViewById(R.id.annotation_color);
        Annotation annotation = getAnnotation(position);

        // One is added before display, so a getPageNumber() of 0 shows as "1".
        pageNumber.setText(String.valueOf(annotation.getPageNumber() + 1));
        annotationBody.setText(annotation.getMarkupText());

        // This runs after the first setText, so for null or empty markup text the placeholder
        // resource replaces whatever was set.
        if (annotation.getMarkupText() == null || annotation.getMarkupText().isEmpty()) {
            annotationBody.setText(R.string.annotations__empty_finger);
        }

        // Color.rgb builds a fully opaque colour (alpha 255) from the three components.
        annotationColor.setBackgroundColor(Color.rgb(annotation.getColor().getR(), annotation
            .getColor().getG(), annotation.getColor().getB()));

        // The checks run in order and the first match wins. Text type 0 gives the highlight icon
        // and 1 the underline icon, even if paths or a font name are also set. Otherwise a
        // non-empty paths array gives the pencil icon and a non-empty font name the free-text
        // icon. Anything else gets the generic icon.
        if (annotation.getTextType() == 0) {
            annotationType.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_pdf__highlight));
        } else if (annotation.getTextType() == 1) {
            annotationType.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_pdf__underline));
        } else if (annotation.getPaths() != null && annotation.getPaths().length > 0) {
            annotationType.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_pdf__pencil));
        } else if (annotation.getFontName() != null && annotation.getFontName().length() > 0) {
            annotationType.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_pdf__free_text));
        } else {
            annotationType.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_pdf__add_anotation));
        }

        return annotationItemView;
    }
}
