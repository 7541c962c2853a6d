package com.valmelix;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FPAccountTest {

    private static final String TYPE = "nl.telvevel.meetings.account";

    @Before
    public void setUp() {
        // Each test runs behind the key check, and tearDown leaves it so no state carries over.
        BehindKeyCheck.enter();
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void theAccountIsStoredUnderTheAliasedTypeAndReadBack() {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        FPAccount.addAccountExplicitly(am, new Account("site", TYPE), "secret", null);
        FPAccount.setUserData(am, new Account("site", TYPE), "emailaddress", "a@b.nl");

        // The account manager holds only the type with AliasRegistry.PREFIX in front, so the plain
        // type finds nothing.
        assertEquals(0, am.getAccountsByType(TYPE).length);
        assertEquals(1, am.getAccountsByType(AliasRegistry.PREFIX + TYPE).length);

        // The lookup maps back: asking for the plain type returns the account reported under the
        // plain type again.
        Account[] accounts = FPAccount.getAccountsByType(am, TYPE);
        assertEquals(1, accounts.length);
        assertEquals(TYPE, accounts[0].type);
        assertEquals("a@b.nl", FPAccount.getUserData(am, accounts[0], "emailaddress"));
        assertEquals("secret", FPAccount.getPassword(am, accounts[0]));
    }
}
