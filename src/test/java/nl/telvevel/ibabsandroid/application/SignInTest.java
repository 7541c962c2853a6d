package nl.telvevel.ibabsandroid.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.valmelix.FPAccount;

import nl.telvevel.ibabsandroid.cachingdataadapter.CachingDataAdapter;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void loginKeepsTheSessionAcrossARestart() throws Exception {
        assertTrue(ServerSession.login());
        assertTrue(ApplicationController.isInitialized());
        assertNotNull(CachingDataAdapter.getInstance().get("site"));
        AccountManager am = AccountManager.get(App.getContext());
        // The first account of the app's type; indexing fails if the login added none.
        Account account = FPAccount.getAccountsByType(am, App.getResourceString(R.string.accountType))[0];
        // The API URL kept in the account's user data is what lets the session come back after the
        // restart below.
        assertEquals(ServerSession.server.getApiUrl(), FPAccount.getUserData(am, account, "apiurl"));

        ServerSession.restart();
        ApplicationController.isInitialized();
        assertTrue(ApplicationController.isInitialized());
        // Read after the restart without a new login, so the session was rebuilt from stored
        // state.
        assertEquals(6, App.getAppComponent().getAgendaTypes().size());
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertFalse(ServerSession.login("demo", "anna@example.org", "wrong", ServerSession.server.getApiUrl()));
        // A refused login must leave the controller uninitialized.
        assertFalse(ApplicationController.isInitialized());
    }
}
