/*
 * Checks that record "FIR24-00001" shows its trust accounts once they have loaded. Its detail row
 * shows a count badge, the accounts list names each account, and a row opens a nine-row detail.
 * The second test makes one account's status unreadable on the test server before the record
 * opens, and expects the account to be listed anyway.
 */
package com.cytario.accelabox.record;

import android.view.View;
import android.widget.ListView;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.activities.trustAccounts.ActivityTrustAccounts;
import com.cytario.accelabox.activities.trustAccounts.trustAccountDetail.ActivityTrustAccountDetail;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TrustAccountsTest extends RecordTest {

    /** The home list's batch fetches each record's trust accounts; the record's row lists them and a row opens its detail. */
    @Test
    public void recordsTrustAccountIsListedAndItsDetailShown() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // Trust accounts load separately from the record, so the test polls until
        // getAllTrustAccounts is non-null.
        waitFor(() -> record.getAllTrustAccounts() != null);
        // The badge on the "Trust Accounts" row shows the count, "1".
        assertEquals("1", text(row(detail, "Trust Accounts"), R.id.roundTextView));
        tap(detail, "Trust Accounts");
        ActivityTrustAccounts accounts = next(detail, ActivityTrustAccounts.class);
        ListView list = accounts.findViewById(R.id.listView);
        assertEquals("TA-1001 (Record)", text(list.getAdapter().getView(0, null, list), R.id.textViewName));
        list.performItemClick(null, 0, 0);
        ActivityTrustAccountDetail account = next(accounts, ActivityTrustAccountDetail.class);
        ListView rows = account.findViewById(R.id.listView);
        // The detail list must have nine rows. The fourth row, at index 3, is the balance, shown
        // with a dollar sign and two decimals.
        assertEquals(9, rows.getCount());
        View balance = rows.getAdapter().getView(3, null, rows);
        assertEquals("Balance", text(balance, R.id.textViewName));
        assertEquals("$1500.00", text(balance, R.id.textViewBalance));
    }

    /** A status that is not an object drops only that key; the record link and association, which come later, are still read. */
    @Test
    public void trustAccountWithAnUnreadableStatusIsStillListed() {
        JsonObject account = server.state().getAsJsonArray("trustAccounts").get(0).getAsJsonObject();
        // The status object is replaced by an empty string. The account with id 8001 is removed
        // and the changed copy is added back.
        account.addProperty("status", "");
        server.remove("trustAccounts", "8001");
        server.add("trustAccounts", account);
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        waitFor(() -> record.getAllTrustAccounts() != null);
        tap(detail, "Trust Accounts");
        ListView list = next(detail, ActivityTrustAccounts.class).findViewById(R.id.listView);
        assertEquals("TA-1001 (Record)", text(list.getAdapter().getView(0, null, list), R.id.textViewName));
    }
}
