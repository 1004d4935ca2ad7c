/*
 * Keeps payment profiles in memory and hands them out through one lazily created shared instance.
 * The list is filled once from the local database table, and later lookups scan only that list.
 * Callers add to it and clear it through the base repository, for example during a service
 * refresh.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public final class PaymentProfileRepository extends Repository<PaymentProfile> {

    /**
     * Builds one profile per row of the table, so the list matches the database at first access; a
     * null cursor leaves the list empty instead of failing.
     */
    private PaymentProfileRepository() {
        _List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(null,
                true,
                getTableName(),
                new PaymentProfile().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new PaymentProfile(reader));
            }
            reader.close();
        }
    }

    private static PaymentProfileRepository _Current;

    public static PaymentProfileRepository getCurrent() {
        if (_Current == null) _Current = new PaymentProfileRepository();
        return _Current;
    }

    @Override
    public PaymentProfile get(String serverSideId) {
        // Linear scan by server-side id; returns the first match, or null when no profile carries
        // that id.
        for (PaymentProfile item : _List)
            if (item.getServerSideId().equals(serverSideId)) return item;
        return null;
    }

    @Override
    public String getTableName() {
        return "paymentprofiles";
    }

    public ArrayList<PaymentProfile> getRootProfiles() {
        ArrayList<PaymentProfile> paymentProfiles = new ArrayList<>();
        for (PaymentProfile profile : _List) {
            // A profile with no payment service counts as a root, which is where profiles under a
            // skipped local root service end up.
            if (profile.getPaymentService() == null)
                paymentProfiles.add(profile);
        }
        return paymentProfiles;
    }

    @Override
    public void clean() {
        // Dropping the shared instance makes the next getCurrent rebuild the list from the
        // database.
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }
}
