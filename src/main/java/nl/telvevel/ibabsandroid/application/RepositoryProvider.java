/*
 * The single entry point through which ApplicationController reaches the data repositories, logs
 * in, and reads or writes document content. When an implementation is a CachingDataAdapter, the
 * controller also listens to it for journal changes.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.InputStream;
import java.io.OutputStream;

import nl.telvevel.ibabsandroid.domain.SiteProvider;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepository;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaTypeRepository;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.FolderRepository;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningRepository;
import nl.telvevel.ibabsandroid.domain.lists.IBabsListRepository;
import nl.telvevel.ibabsandroid.domain.lists.ListEntryRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDataRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinitionRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportRepository;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepository;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepository;

public interface RepositoryProvider {

	SiteProvider getSessionRepository();

	UserRepository getUserRepository();

	IBabsListRepository getContactListRepository();

	ReportRepository getSpeakerListRepository();

	ReportDefinitionRepository getMemberListRepository();

	ReportDataRepository getCategoryListRepository();

	ListEntryRepository getStatusListRepository();

	AgendaTypeRepository getAgendaTypeRepository();

	AgendaRepository getAgendaRepository();

	MeetingRepository getMeetingRepository();

	ItemSigningRepository getItemSigningRepository();

	FolderRepository getFolderRepository();

	AnnotationRepository getAnnotationRepository();

	void setCredentials(Credentials c);

	/**
	 * ApplicationController passes the site as the first argument and unboxes the result, so it
	 * must not be null.
	 */
	Boolean login(String username, Credentials c);

	/**
	 * May return null, which prefetchDocument tolerates. The caller closes the stream, as
	 * prefetchDocument does at once.
	 */
	InputStream openDocumentStream(Document d);

	Boolean writeDocument(Document d, OutputStream outputStream);

	/**
	 * Reports the provider's own session state, separate from the controller's static initialized
	 * flag.
	 */
	Boolean isLoggedIn();

}
