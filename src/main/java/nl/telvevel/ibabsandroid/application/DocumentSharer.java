/*
 * Defines how documents, annotations and agenda notes leave the app. ApplicationController exposes
 * the instance that AppConfig supplies.
 */
package nl.telvevel.ibabsandroid.application;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;

import com.valmelix.transformer.wrapper.FPFile;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.document.Document;

public interface DocumentSharer {

    Boolean shareAgendaNotes(Activity activity, Agenda agenda);

    Boolean shareAnnotations(Activity activity, Document document, ArrayList<Annotation> annotations);

	Boolean shareDocument(Activity activity, Document document);

	/**
	 * Throws IOException when creating or writing the temp file fails.
	 */
	FPFile exportToTempFile(Document document) throws IOException;

    /**
     * The file must already exist, and the result is false when it does not.
     */
    Boolean sendEmailWithAttachment(Activity activity, String subject, String message, final FPFile exportFile);

}
