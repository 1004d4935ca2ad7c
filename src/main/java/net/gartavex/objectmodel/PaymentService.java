/*
 * Models one payment service, a node in a tree where each service may have a parent and owns
 * payment profiles. It is built either from a server DTO during a refresh or from a database
 * cursor. The parent link is held both as an object and as a stored id, so it can be resolved
 * later through the service repository. Children and profiles are not stored on the node; they are
 * found by scanning the shared repositories for entries that point back to this node's id.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.PaymentServiceDto;

import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class PaymentService extends Entity {

    private PaymentService _parent;
    /**
     * Holds the sentinel no-parent id until a cursor supplies a real one; getParent looks up a
     * parent only when this differs from the sentinel.
     */
    private int _parentId = Validator.getNullOrUninitiatedEntityId();
    private String _serverSideId = (String) Validator.getNullValue(String.class);
    private String _englishName = (String) Validator.getNullValue(String.class);
    private String _persianName = (String) Validator.getNullValue(String.class);

    public PaymentService() {

    }

    /**
     * setParent ignores null, so a service built here with a null parent stays a root service.
     */
    public PaymentService(PaymentServiceDto dto, PaymentService parent) {
        setParent(parent);
        setServerSideId(dto.getId());
        setEnglishName(dto.getForeignTitle());
        setPersianName(TextAdaptor.unShape(dto.getTitle()));
    }

    public PaymentService(Cursor reader) {
        // obtain entity attributes from base
        super(reader);

        // obtain entity attributes from derivative
        _parentId = reader.getInt(reader.getColumnIndex("parentid"));
        _serverSideId = reader.getString(reader.getColumnIndex("serversideid"));
        _englishName = reader.getString(reader.getColumnIndex("englishname"));
        _persianName = reader.getString(reader.getColumnIndex("persianname"));
    }

    public PaymentService getParent() {
        // Resolves the parent on first use from the stored id, so rows loaded before their parent
        // still link once the repository is filled; the result is cached in _parent.
        if (_parent == null && _parentId != Validator.getNullOrUninitiatedEntityId()) {
            _parent = PaymentServiceRepository.getCurrent().get(_parentId);
        }

        return _parent;
    }

    public void setParent(PaymentService value) {
        // Null is ignored rather than clearing the link, so this setter cannot detach a parent.
        if (value != null) _parent = value;
    }

    public String getServerSideId() {
        return _serverSideId;
    }

    public void setServerSideId(String value) {
        _serverSideId = value;
    }

    public String getEnglishName() {
        return _englishName;
    }

    public void setEnglishName(String value) {
        _englishName = value;
    }

    public String getPersianName() {
        return _persianName;
    }

    public void setPersianName(String value) {
        _persianName = value;
    }

    /**
     * saves entity changes on underline sql db<br />
     *
     * @param removeEntityChanged
     *         if true the changed state of the entity is kept
     */
    @Override
    public void saveChanges(boolean removeEntityChanged, boolean addHistory) {
        boolean result = DataContext.getCurrent().update(null, PaymentServiceRepository.getCurrent().getTableName(), this);

        // change state of entity
        if (hasChanged() && result && !removeEntityChanged)
            clearChanged();

        // The repository receives the item when the database update succeeded and null when it
        // failed.
        PaymentServiceRepository.getCurrent().itemChanged(result ? this : null, true);
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // Saves the parent id from the parent object, or from _parentId when the parent was never
        // resolved.
        contentValues.put("parentid", _parent == null ? _parentId : _parent.getId());
        contentValues.put("serversideid", _serverSideId);
        contentValues.put("englishname", _englishName);
        contentValues.put("persianname", _persianName);
        return contentValues;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id", "parentid", "serversideid", "englishname", "persianname"};
    }

    public ArrayList<PaymentProfile> getPaymentProfiles() {
        ArrayList<PaymentProfile> paymentProfiles = new ArrayList<>();
        for (PaymentProfile profile : PaymentProfileRepository.getCurrent()) {
            // Matches on database id, so this finds profiles only once this service has been
            // stored and has an id.
            if (profile.getPaymentService() != null &&
                    profile.getPaymentService().getId() == getId())
                paymentProfiles.add(profile);
        }
        return paymentProfiles;
    }

    public ArrayList<PaymentService> getChildren() {
        ArrayList<PaymentService> paymentServices = new ArrayList<>();
        for (PaymentService service : PaymentServiceRepository.getCurrent()) {
            // Calling getParent on each service may trigger its lazy parent lookup; any service
            // whose resolved parent has this id counts as a child.
            if (service.getParent() != null &&
                    service.getParent().getId() == getId())
                paymentServices.add(service);
        }

        return paymentServices;
    }
}
