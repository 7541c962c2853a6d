package nl.telvevel.ibabsandroid.cachingdataadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.services.SynchronizeJournalCacheService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalWriteTest {

    private ApplicationController controller;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = App.getAppComponent();
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    /**
     * The hash is taken once file name, page number and rectangle are set, before the other
     * fields.
     */
    private static Annotation annotation(String contents, double x) {
        Annotation a = new Annotation();
        a.setFilename("raadsvoorstel.pdf");
        a.setPageNumber(1);
        a.setRectangle(new Rectangle(x, 0.2, 0.3, 0.1));
        a.setHash(a.createHash());
        a.setContents(contents);
        a.setMarkupText("");
        a.setTitle("Anna");
        a.setPenWidth(1.0);
        a.setFontName("Helvetica");
        a.setFontSize(12.0);
        a.setTextType(0);
        a.setTextJustification(0);
        a.setColor(new Color(255, 0, 0));
        return a;
    }

    private static boolean journalsEmpty() {
        // An entry still pending in any journal means something was not sent.
        for (JournalCache j : CachingDataAdapter.getCacheStore().getJournals()) {
            if (j.hasPendingEntries()) return false;
        }
        return true;
    }

    @Test
    public void noteAndAnnotationsAreSentThroughTheJournal() throws Exception {
        Agenda agenda = controller.getAgenda("a1");
        agenda.setAgendaItemAnnotation(agenda.getItems().get(0), "Vragen stellen");
        Document doc = agenda.getItems().get(1).getDocuments().get(0);
        Annotation first = annotation("Eerste", 0.1);
        Annotation second = annotation("Tweede", 0.5);
        doc.addAnnotation(first, false);
        doc.addAnnotation(second, false);
        // First is replaced and second deleted, so the server should end with one annotation.
        doc.updateAnnotation(first, annotation("Eerste, herzien", 0.1));
        doc.deleteAnnotation(second);

        // Written to the journal; the listeners ask for the journal service.
        assertEquals(0, ServerSession.server.count("saveagendapuntnotitie"));
        // The earliest unconsumed service start has to be the journal service.
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(SynchronizeJournalCacheService.class.getName(), started.getComponent().getClassName());
        ServerSession.runJournalService();

        assertTrue(journalsEmpty());
        Map<String, Object> params = new HashMap<>();
        params.put("gaagendacode", "a1");
        // Read straight from the server through RestSession, not through the cache.
        JSONObject reply = RestSession.getInstance().executeCommand("agenda", params);
        assertEquals("Vragen stellen", reply.getJSONObject("agenda").getJSONArray("agendapunten").getJSONObject(0).getString("notitie"));
        params.clear();
        params.put("filename", "raadsvoorstel.pdf");
        reply = RestSession.getInstance().executeCommand("fileannotations", params);
        // One left: "Tweede" was deleted and "Eerste" replaced.
        assertEquals(1, reply.getJSONArray("annotations").length());
        assertEquals("Eerste, herzien", reply.getJSONArray("annotations").getJSONObject(0).getString("contents"));

        // The journal service is not run before the read, so the share has to reach the server
        // directly.
        doc.shareAnnotations(Arrays.asList("u2"), Collections.<String>emptyList());
        reply = RestSession.getInstance().executeCommand("fileannotations", params);
        assertEquals("u2", reply.getJSONArray("sharedWithUserList").getString(0));
    }

    @Test
    public void aSentAnnotationStillShowsWhenTheDocumentIsReopened() throws Exception {
        Document doc = controller.getAgenda("a1").getItems().get(1).getDocuments().get(0);
        // Counted first, because the document may already carry annotations from the server.
        int before = doc.getDocumentAnnotations().getAnnotations().size();
        doc.addAnnotation(annotation("Eerste", 0.1), false);
        ServerSession.runJournalService();

        assertTrue(journalsEmpty());
        // Read again within the 15 minutes the list is cached.
        assertEquals(before + 1, doc.getDocumentAnnotations().getAnnotations().size());
    }

    /**
     * Null when no type is named "Parafering"; callers then throw on getUnreadCount().
     */
    private AgendaType parafering() {
        for (AgendaType type : controller.getAgendaTypes()) {
            if (type.getName().equals("Parafering")) return type;
        }
        return null;
    }

    @Test
    public void voteMadeOfflineIsKeptAndSentLater() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        controller.getItemSignings(false);
        // Before the vote one signing waits for this user.
        assertEquals(1, parafering().getUnreadCount());
        ItemSigning signing = controller.getItemSigning("p1", false);
        // Kept so the network can be restored later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        signing.setAgreed(true);
        signing.setUserRemark("Akkoord");
        controller.saveItemSigning(signing);
        // Run while offline: the vote has to stay in the journal.
        ServerSession.runJournalService();

        assertFalse(journalsEmpty());
        assertEquals(0, ServerSession.server.count("verwerkparaaf"));
        // The pending vote already counts: no signing waits any more.
        assertEquals(0, parafering().getUnreadCount());
        List<ItemSigning> shown = controller.getItemSignings(false);
        // Two signings come back, and the lookup goes by id rather than position.
        assertEquals(ItemSigningUser.InitialingState.APPROVED, shown.get(shown.get(0).getId().equals("p1") ? 0 : 1).getUserState());

        // Back online, the next run sends the queued vote.
        shadowOf(cm).setActiveNetworkInfo(online);
        ServerSession.runJournalService();

        assertTrue(journalsEmpty());
        // A forced read, so the state checked is the server's, not the cache's.
        for (ItemSigning s : controller.getItemSignings(true)) {
            if (s.getId().equals("p1")) assertEquals(ItemSigningUser.InitialingState.APPROVED, s.getUserState());
        }
        // Exactly one send: the offline run sent nothing and the vote is not repeated.
        assertEquals(1, ServerSession.server.count("verwerkparaaf"));
    }
}
