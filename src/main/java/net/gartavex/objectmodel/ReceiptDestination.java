/*
 * Maps one receipt destination between a database row read through a Cursor, a server DTO plus its
 * owning receipt id, and the ContentValues that saveChanges writes. Its parameters live in
 * ReceiptDestinationParameterRepository and are linked by this destination's id. Building from a
 * row pulls the parameters from that repository, while addReceiptDestinationPrams creates and
 * registers them. Amount and date are kept as text columns, parsed on read and formatted again by
 * getContentValues. Each save is reported to ReceiptDestinationRepository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationParameterDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class ReceiptDestination extends Entity {

    private String type;
    private String destination;
    private String issuer;
    private String ownerName;
    private String operationStatus;
    private BigDecimal amount;
    private Date destDate;
    private int receiptId;
    private ArrayList<ReceiptDestinationParameter> destinationParameters;
    private String payId;

    public ReceiptDestination() {
        super();
    }

    /**
     * Amount and destdate are stored as strings, so a row holding "1500.25" and "0" yields
     * BigDecimal 1500.25 and the epoch Date. Parameters are gathered by this row's "_id", and the
     * first such lookup loads the whole parameter repository.
     */
    public ReceiptDestination(Cursor reader) {
        super(reader);

        this.type = reader.getString(reader.getColumnIndex("type"));
        this.destination=reader.getString(reader.getColumnIndex("destination"));
        this.issuer=reader.getString(reader.getColumnIndex("issuer"));
        this.ownerName=reader.getString(reader.getColumnIndex("ownername"));
        this.operationStatus=reader.getString(reader.getColumnIndex("operationstatus"));
        this.amount=new BigDecimal(reader.getString(reader.getColumnIndex("amount")));
        this.destDate=new Date(Long.parseLong(reader.getString(reader.getColumnIndex("destdate"))));
        this.receiptId=reader.getInt(reader.getColumnIndex("receiptid"));
        this.destinationParameters= ReceiptDestinationParameterRepository.getCurrent()
                .getDestinationParams(reader.getInt(reader.getColumnIndex("_id")));
        this.payId=reader.getString(reader.getColumnIndex("payId"));
    }

    public ReceiptDestination(ReceiptDestinationDto receiptDestinationDto, int pReceiptId) {
        super();
        this.type=receiptDestinationDto.getType();
        this.destination=receiptDestinationDto.getDestination();
        this.issuer=receiptDestinationDto.getIssuer();
        this.ownerName=receiptDestinationDto.getOwnerName();
        this.operationStatus=receiptDestinationDto.getOperationStatus();
        this.amount=this.toBigDecimal(receiptDestinationDto.getAmount());
        this.destDate=receiptDestinationDto.getOperationDate();
        this.receiptId=pReceiptId;
        this.payId = receiptDestinationDto.getPayId();
    }

    /**
     * An absent or empty amount becomes -1 instead of throwing. For example, "" gives -1 and
     * "12.50" gives 12.50, and that -1 is what getContentValues later stores.
     */
    private BigDecimal toBigDecimal(String amount) {
        if (amount == null || amount.length() < 1) {
            return new BigDecimal("-1");
        }
        return new BigDecimal(amount);
    }

    /**
     * Replaces any existing parameter list and tags each new parameter with getId(), the same id
     * the Cursor constructor later reads as "_id". It therefore belongs after this destination has
     * that id. A null list throws NullPointerException in the loop.
     */
    public void addReceiptDestinationPrams(ArrayList<ReceiptDestinationParameterDto> receiptDestinationParameterDtoses) {
        this.destinationParameters=new ArrayList<>();
        for (ReceiptDestinationParameterDto dto:receiptDestinationParameterDtoses) {
            ReceiptDestinationParameter destinationParameter=new ReceiptDestinationParameter(dto,this.getId());
            ReceiptDestinationParameterRepository.getCurrent().add(destinationParameter);
            this.destinationParameters.add(destinationParameter);
        }
    }

    public String getType() {
        return this.type;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getIssuer() {
        return this.issuer;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public String getOperationStatus() {
        return this.operationStatus;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    /**
     * A null date, which the DTO path can leave, is replaced once by the Validator's null value
     * and kept, so getContentValues can always call getTime.
     */
    public Date getDestDate() {
        if (this.destDate==null)
            this.destDate= Validator.getNullValue(Date.class);
        return this.destDate;
    }

    public int getReceiptId() {
        return receiptId;
    }

    /**
     * Null for a destination built from a DTO until addReceiptDestinationPrams runs.
     */
    public ArrayList<ReceiptDestinationParameter> getDestinationParameters() {
        return destinationParameters;
    }

    public String getPayId() {
        return payId;
    }

    /**
     * The changed flag is cleared only when there was a change, the update succeeded and the save
     * is not silent. The repository is told either way and receives null on failure.
     */
    @Override
    public void saveChanges(boolean silent, boolean asynchronous) {
        boolean result = DataContext.getCurrent().update(null
                , ReceiptDestinationRepository.getCurrent().getTableName()
                , this);
        if (hasChanged() && result && !silent) clearChanged();
        ReceiptDestinationRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("type", getType());
        cv.put("destination", getDestination());
        cv.put("issuer", getIssuer());
        cv.put("ownername", getOwnerName());
        cv.put("operationstatus", getOperationStatus());
        // Amount and date are written back in the same text forms the Cursor constructor parses.
        cv.put("amount", getAmount().toString());
        cv.put("receiptid", getReceiptId());
        cv.put("destdate", String.valueOf(getDestDate().getTime()));
        // A null pay id is stored as an empty string.
        cv.put("payId", payId == null ? "" : payId);

        return cv;
    }

    @Override public String[] getColumnNames() {
        return new String[] { "_id", "type", "destination", "issuer", "ownername", "operationstatus", "amount"
                , "receiptid", "destdate", "payId" };
    }
}
