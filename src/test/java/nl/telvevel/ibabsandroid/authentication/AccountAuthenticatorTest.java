package nl.telvevel.ibabsandroid.authentication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void boundServiceAnswersThatRemovalIsAllowedDuringARetire() throws Exception {
        // The host is set to retiring before the service is created.
        BehindKeyCheck.hostRetiring();
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
        // The standard AccountManager authenticator action; a non-null binder means the service
        // answers it.
        assertNotNull(service.onBind(new Intent("android.accounts.AccountAuthenticator")));

        // A null response is passed; the answer is taken from the returned Bundle.
        Bundle answer = new AccountAuthenticator(service).getAccountRemovalAllowed(null, new Account("demo", "test"));
        assertTrue(answer.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
