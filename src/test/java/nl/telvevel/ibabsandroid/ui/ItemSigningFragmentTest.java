package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser.InitialingState;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue "Item signing": the list, the detail with the vote, the documents. */
@RunWith(RobolectricTestRunner.class)
public class ItemSigningFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A third signing whose time for the user has run out (state 4, expired).
        JsonObject seed = SeedVariant.base();
        // A deep copy, so the changes below leave the first signing in the seed as it was.
        JsonObject expired = seed.getAsJsonArray("itemsignings").get(0).getAsJsonObject().deepCopy();
        expired.addProperty("id", "p3");
        expired.addProperty("Subject", "Verlopen paraaf");
        // A date far ahead keeps the date rule from hiding the vote, so the disabled buttons come
        // from the expired state alone.
        expired.addProperty("AgendaDate", "2099-01-01 19:30");
        expired.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("state", 4);
        seed.getAsJsonArray("itemsignings").add(expired);
        // The seed must be in place before the session begins; tearDown clears it only after the
        // session ends.
        SeedVariant.use(seed);
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServerSession.end();
        SeedVariant.clear();
    }


    /** Opens the item signing list from the main menu. */
    private ItemSigningListFragment openList() throws Exception {
        final AgendaTypeListFragment types = (AgendaTypeListFragment) AgendaScreens.menu(main);
        // Row "-3" is the item signings entry; an unread count of 1 means only the waiting signing
        // counts.
        Waiting.until(() -> AgendaScreens.rowOf(types, "-3") >= 0);
        assertEquals(1, ((AgendaType) AgendaScreens.rows(types).get(AgendaScreens.rowOf(types, "-3"))).getUnreadCount());
        AgendaScreens.click(types, AgendaScreens.rowOf(types, "-3"));
        // Three rows: the two seeded signings plus the expired copy.
        Waiting.until(() -> AgendaScreens.menu(main) instanceof ItemSigningListFragment
                && ((ItemSigningListFragment) AgendaScreens.menu(main)).adapter.getCount() == 3);
        return (ItemSigningListFragment) AgendaScreens.menu(main);
    }

    private ItemSigningFragment open(ItemSigningListFragment list, int position) throws Exception {
        final ItemSigning signing = list.adapter.getItem(position);
        AgendaScreens.click(list, position);
        // An earlier detail may still be shown, so the wait also requires the loaded signing to be
        // the clicked one and its view to exist.
        Waiting.until(() -> AgendaScreens.content(main) instanceof ItemSigningFragment
                && ((ItemSigningFragment) AgendaScreens.content(main)).loadedSigning.getId().equals(signing.getId())
                && AgendaScreens.content(main).getView() != null);
        return (ItemSigningFragment) AgendaScreens.content(main);
    }

    /**
     * Null when no signing in the list has this subject.
     */
    private static InitialingState stateOf(ItemSigningListFragment list, String subject) {
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (list.adapter.getItem(i).getSubject().equals(subject)) {
                return list.adapter.getItem(i).getUserState();
            }
        }
        return null;
    }

    @Test
    public void theListShowsTheWaitingSigningFirst() throws Exception {
        ItemSigningListFragment list = openList();
        // The order is waiting, then expired, then approved.
        assertEquals("Begroting 2027", list.adapter.getItem(0).getSubject());
        assertEquals(InitialingState.WAITING, list.adapter.getItem(0).getUserState());
        assertEquals(InitialingState.EXPIRED, list.adapter.getItem(1).getUserState());
        assertEquals(InitialingState.APPROVED, list.adapter.getItem(2).getUserState());
    }

    @Test
    public void aVoteWithARemarkReachesTheServerAndTheListShowsIt() throws Exception {
        ItemSigningListFragment list = openList();
        ItemSigningFragment detail = open(list, 0);
        View view = detail.getView();
        assertEquals("Begroting 2027", ((TextView) view.findViewById(R.id.itemsigning_subject)).getText().toString());
        assertEquals("Bram Jansen", ((TextView) view.findViewById(R.id.itemsigning_owner)).getText().toString());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.itemsigning_user_list)).getChildCount());
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.itemsigning_document_list)).getChildCount());

        // Saving without a choice only asks for one.
        view.findViewById(R.id.itemsigning_save).performClick();
        assertEquals(main.getString(R.string.itemsigning__no_choice), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.itemsigning_agree).performClick();
        ((EditText) view.findViewById(R.id.itemsigning_remark_input)).setText("Prima");
        view.findViewById(R.id.itemsigning_save).performClick();

        // The dialog is first created and then dismissed once the save has finished.
        Waiting.until(() -> detail.progressDialog != null && !detail.progressDialog.isShowing());
        // The journal runs once, and the vote is counted exactly once.
        ServerSession.runJournalService();
        assertEquals(1, ServerSession.server.count("verwerkparaaf"));
        Waiting.until(() -> stateOf(list, "Begroting 2027") == InitialingState.APPROVED);

        // Back in the menu after the journal sent the vote: no signing waits any more, and the
        // list, opened again, shows the vote.
        main.getFragmentManager().popBackStackImmediate();
        final AgendaTypeListFragment types = (AgendaTypeListFragment) AgendaScreens.menu(main);
        // The unread count falls to 0 once the vote is processed.
        Waiting.until(() -> AgendaScreens.rowOf(types, "-3") >= 0
                && ((AgendaType) AgendaScreens.rows(types).get(AgendaScreens.rowOf(types, "-3"))).getUnreadCount() == 0);
        AgendaScreens.click(types, AgendaScreens.rowOf(types, "-3"));
        Waiting.until(() -> AgendaScreens.menu(main) instanceof ItemSigningListFragment
                && ((ItemSigningListFragment) AgendaScreens.menu(main)).adapter.getCount() == 3);
        assertEquals(InitialingState.APPROVED, stateOf((ItemSigningListFragment) AgendaScreens.menu(main), "Begroting 2027"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void onADenseScreenTheUsersAreIndentedInDp() throws Exception {
        ItemSigningFragment detail = open(openList(), 0);
        LinearLayout users = (LinearLayout) detail.getView().findViewById(R.id.itemsigning_user_list);
        // Level 1 and level 2: 20 dp per level and 10 dp above, at three pixels a dp.
        LinearLayout.LayoutParams first = (LinearLayout.LayoutParams) users.getChildAt(0).getLayoutParams();
        // On xxhdpi, level 1 is 20 dp × 3 = 60 px and the top is 10 dp × 3 = 30 px; level 2 is 40
        // dp × 3 = 120 px.
        assertEquals(60, first.leftMargin);
        assertEquals(30, first.topMargin);
        assertEquals(120, ((LinearLayout.LayoutParams) users.getChildAt(1).getLayoutParams()).leftMargin);
    }

    @Test
    public void anExpiredSigningKeepsItsButtonsDisabled() throws Exception {
        ItemSigningFragment detail = open(openList(), 1);
        assertFalse(detail.getView().findViewById(R.id.itemsigning_agree).isEnabled());
        assertFalse(detail.getView().findViewById(R.id.itemsigning_disagree).isEnabled());
        assertFalse(detail.getView().findViewById(R.id.itemsigning_save).isEnabled());
    }

    @Test
    public void votingIsHiddenForAnAgendaDateBeforeYesterday() throws Exception {
        // Position 2 is the approved signing, from the order above.
        ItemSigningFragment detail = open(openList(), 2);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.itemsigning_agreement).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.itemsigning_remark_wrapper).getVisibility());
    }

    @Test
    public void aDocumentOpensWithTheSigningsDocumentsInTheMenu() throws Exception {
        ItemSigningFragment detail = open(openList(), 0);
        LinearLayout documents = (LinearLayout) detail.getView().findViewById(R.id.itemsigning_document_list);
        documents.getChildAt(0).findViewById(R.id.document_title).performClick();
        // The document opens through an activity started for a result; its intent builds that
        // activity here.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        ActivityController<ItemSigningDocumentActivity> docs = Robolectric.buildActivity(ItemSigningDocumentActivity.class, intent).setup();
        ItemSigningDocumentActivity activity = docs.get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_pdfView)));
        ItemSigningDocumentsFragment side = (ItemSigningDocumentsFragment) AgendaScreens.menu(activity);
        assertEquals(2, side.adapter.getCount());
        // The selection is cleared first, so the assertion shows the click set it; row 1 selects
        // the signing's first document.
        side.adapter.setSelectedDocumentId(null);
        AgendaScreens.click(side, 1);
        assertEquals(side.signing.getDocuments().get(0).getId(), side.adapter.getSelectedDocumentId());

        activity.openMenu();
        assertTrue(AgendaScreens.drawerOpen(activity));

        activity.findViewById(R.id.home_button).performClick();
        assertEquals(531, shadowOf(activity).getResultCode());
        // The home button ends the screen with the result code set above.
        assertTrue(activity.isFinishing());
        docs.pause().stop().destroy();
    }
}
