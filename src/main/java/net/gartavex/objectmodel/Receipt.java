/*
 * Holds one receipt with its date, titles, source, currency, amounts and balance, plus its
 * destinations, ordered parameters and operational parameters. Built from a database row, it loads
 * those child lists from their repositories by the row's _id. Built from a ReceiptDto, only the
 * scalar fields are set, and the add methods must be called separately to create and store the
 * children. getContentValues and getColumnNames map the fields onto the receipts table, and
 * saveChanges writes the row and tells ReceiptRepository. Most getters replace a null field with
 * Validator's null value for its type and keep that value.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOperationalParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOrderedParameterDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Receipt extends Entity implements Comparable<Receipt> {
    private static final Logger logger = LoggerFactory.getLogger(Receipt.class);

    private Date operationDate;
    private String serviceTitle, referId, operationDescription, channelName, source, sourceType;
    private Currency currency;
    private BigDecimal totalAmount, totalFailedAmount, totalSuccessfulAmount, balance;
    private String receiptType, sourceName;
    private ArrayList<ReceiptDestination> destinations;
    private List<ReceiptOperationalParameter> params;
    private List<ReceiptOrderedParameter> ordered;

    /**
     * All fields stay null, and the getters fill them with null values on first read.
     */
    public Receipt() {
        logger.debug("Receipt object requested, no input parameter");
    }

    public Receipt(Cursor reader, CurrencyRepository currencies) {
        super(reader);

        // The date is stored as a string of epoch milliseconds, matching getContentValues. A
        // stored "0" becomes the epoch, and non-numeric text throws NumberFormatException.
        operationDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("date"))));
        serviceTitle = reader.getString(reader.getColumnIndex("title"));
        referId = reader.getString(reader.getColumnIndex("refer"));
        operationDescription = reader.getString(reader.getColumnIndex("description"));
        channelName = reader.getString(reader.getColumnIndex("channel"));
        source = reader.getString(reader.getColumnIndex("source"));
        sourceType = reader.getString(reader.getColumnIndex("sourcetype"));
        // The currency is resolved by id through the repository passed in. The column name
        // "currncyid" must match getColumnNames and getContentValues exactly.
        currency = currencies.get(reader.getInt(reader.getColumnIndex("currncyid")));
        // The amounts are stored as decimal strings, so a null column makes the BigDecimal
        // constructor throw.
        totalAmount = new BigDecimal(reader.getString(reader.getColumnIndex("totalamount")));
        totalFailedAmount = new BigDecimal(reader.getString(reader.getColumnIndex("failedamount")));
        totalSuccessfulAmount = new BigDecimal(reader.getString(reader.getColumnIndex("successfulamount")));
        balance = new BigDecimal(reader.getString(reader.getColumnIndex("balance")));
        receiptType = reader.getString(reader.getColumnIndex("receipttype"));
        // All three child lists are loaded using this row's _id as the parent key.
        destinations = ReceiptDestinationRepository.getCurrent().getDestinations(reader.getInt(reader.getColumnIndex("_id")));
        ordered = ReceiptOrderedParameterRepository.getInstance().getOrderedParameters(reader.getInt(reader.getColumnIndex("_id")));
        sourceName = reader.getString(reader.getColumnIndex("sourceownername"));
        params = ReceiptOperationalParameterRepository.getInstance().getReceiptOperationalParameter(reader.getInt(reader.getColumnIndex("_id")));
        logger.debug("Receipt object requested.\nInput parameter Cursor: '{}'", reader);
    }

    /**
     * Only the scalar fields are set here. destinations, ordered and params stay null until the
     * matching add methods are called.
     */
    public Receipt(ReceiptDto dto) {
        updateReceipt(dto);
        logger.debug("Receipt object requested.\n'{}'", dto);
    }

    /**
     * Turns null or empty text into the marker -1. For example, "12.50" gives 12.50 and "" gives
     * -1, while non-numeric text throws NumberFormatException.
     */
    private BigDecimal toBigDecimal(String s) {
        if (s != null && s.length() >= 1)
            return new BigDecimal(s);
        else
            return new BigDecimal("-1");
    }

    /**
     * Replaces any existing destinations with a new list. Each destination is linked through the
     * id getId() returns at call time and is added to its repository before its own parameters are
     * attached.
     */
    public void addReceiptDestination(ArrayList<ReceiptDestinationDto> destinationDtoArrayList) {
        destinations = new ArrayList<>();
        for (ReceiptDestinationDto destinationDto : destinationDtoArrayList) {
            ReceiptDestination receiptDestination = new ReceiptDestination(destinationDto, getId());
            ReceiptDestinationRepository.getCurrent().add(receiptDestination);
            // The DTO's parameter array may be null, and then that destination gets no parameters.
            if (destinationDto.getParameters() != null) {
                receiptDestination.addReceiptDestinationPrams(new ArrayList<>(Arrays.asList(destinationDto.getParameters())));
            }
            destinations.add(receiptDestination);
        }
    }

    /**
     * Same pattern as the destinations: the old list is replaced, and each child is linked by
     * getId() and stored in its repository. A null argument throws.
     */
    public void addReceiptOrdered(List<ReceiptOrderedParameterDto> orderedParameters) {
        ordered = new ArrayList<>();
        for (ReceiptOrderedParameterDto receiptOrderedParameterDto : orderedParameters) {
            ReceiptOrderedParameter receiptOrderedParameter = new ReceiptOrderedParameter(receiptOrderedParameterDto, getId());
            ReceiptOrderedParameterRepository.getInstance().add(receiptOrderedParameter);
            ordered.add(receiptOrderedParameter);
        }
    }

    /**
     * Each DTO is copied field by field into a new ReceiptOperationalParameter tied to getId(),
     * then stored in the repository and kept in params.
     */
    public void addReceiptOperationalParameter(List<ReceiptOperationalParameterDto> list) {
        params = new ArrayList<>();
        for (ReceiptOperationalParameterDto operationalParameterDto : list) {
            ReceiptOperationalParameter ReceiptOperationalParameter = new ReceiptOperationalParameter();
            ReceiptOperationalParameter.setName(operationalParameterDto.getName());
            ReceiptOperationalParameter.setType(operationalParameterDto.getType());
            ReceiptOperationalParameter.setValue(operationalParameterDto.getValue());
            ReceiptOperationalParameter.setReceiptId(getId());
            ReceiptOperationalParameterRepository.getInstance().add(ReceiptOperationalParameter);
            params.add(ReceiptOperationalParameter);
        }
    }


    /**
     * Like most getters below, this writes the substitute back into the field. A later
     * getContentValues therefore stores that value and not null.
     */
    public Date getOperationDate() {
        if (operationDate == null)
            operationDate = (Date) Validator.getNullValue(Date.class);
        return operationDate;
    }


    public String getServiceTitle() {
        if (serviceTitle == null)
            serviceTitle = (String) Validator.getNullValue(String.class);
        return serviceTitle;
    }


    public String getReferId() {
        if (referId == null)
            referId = (String) Validator.getNullValue(String.class);
        return referId;
    }


    public String getOperationDescription() {
        if (operationDescription == null)
            operationDescription = (String) Validator.getNullValue(String.class);
        return operationDescription;
    }


    public String getChannelName() {
        if (channelName == null)
            channelName = (String) Validator.getNullValue(String.class);
        return channelName;
    }


    public String getSource() {
        if (source == null)
            source = (String) Validator.getNullValue(String.class);
        return source;
    }


    public String getSourceType() {
        if (sourceType == null)
            sourceType = (String) Validator.getNullValue(String.class);
        return sourceType;
    }

    public String getSourceName() {
        if (sourceName == null)
            sourceName = (String) Validator.getNullValue(String.class);
        return sourceName;
    }


    /**
     * There is no null substitute here. getContentValues calls getId() on the result, so a receipt
     * without a currency throws there.
     */
    public Currency getCurrency() {
        return currency;
    }


    public BigDecimal getTotalAmount() {
        if (totalAmount == null)
            totalAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);
        return totalAmount;
    }


    public BigDecimal getTotalFailedAmount() {
        if (totalFailedAmount == null)
            totalFailedAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);
        return totalFailedAmount;
    }


    public BigDecimal getTotalSuccessfulAmount() {
        if (totalSuccessfulAmount == null)
            totalSuccessfulAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);
        return totalSuccessfulAmount;
    }


    public BigDecimal getBalance() {
        if (balance == null)
            balance = (BigDecimal) Validator.getNullValue(BigDecimal.class);
        return balance;
    }


    /**
     * Returned as stored, so it may be null.
     */
    public String getReceiptType() {
        return receiptType;
    }


    public ArrayList<ReceiptDestination> getDestinations() {
        return destinations;
    }

    public List<ReceiptOrderedParameter> getOrdered() {
        return ordered;
    }

    public List<ReceiptOperationalParameter> getParams() {
        return params;
    }


    /**
     * By default, entity observers are not notified, and the repository is told of the change.
     */
    public void saveChanges() {
        saveChanges(false, true);
    }

    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

        boolean result = DataContext.getCurrent().update(null, ReceiptRepository.getCurrent().getTableName(), this);

        // After a successful write, the changed flag is kept only when entity observers should be
        // notified. Otherwise it is cleared.
        if (hasChanged() && result) {
            if (!notifyEntityObservers)
                clearChanged();
        }

        // The repository gets this receipt when the update succeeded, and null when it failed.
        if (notifyRepositoryObservers)
            ReceiptRepository.getCurrent().itemChanged(result ? this : null, true);
    }


    /**
     * _id is not written, although getColumnNames lists it. Amounts are written as their
     * BigDecimal strings, so a -1 marker from toBigDecimal is stored as "-1".
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("date", String.valueOf(getOperationDate().getTime()));
        values.put("title", getServiceTitle());
        values.put("refer", getReferId());
        values.put("description", getOperationDescription());
        values.put("channel", getChannelName());
        values.put("source", getSource());
        values.put("sourcetype", getSourceType());
        values.put("currncyid", getCurrency().getId());
        values.put("totalamount", String.valueOf(getTotalAmount()));
        values.put("failedamount", String.valueOf(getTotalFailedAmount()));
        values.put("successfulamount", String.valueOf(getTotalSuccessfulAmount()));
        values.put("balance", String.valueOf(getBalance()));
        values.put("receipttype", getReceiptType());
        values.put("sourceownername", getSourceName());
        return values;
    }


    public String[] getColumnNames() {
        return new String[]{"_id", "date", "title", "refer", "description", "channel", "source", "sourcetype", "currncyid", "totalamount", "failedamount", "successfulamount", "balance", "receipttype", "sourceownername"};
    }

    /**
     * Matches a DTO by operation date and source only. A null date or source on the DTO throws
     * here.
     */
    public boolean equal(ReceiptDto receiptDto) {
        return receiptDto.getOperationDate().equals(getOperationDate()) && receiptDto.getSource().equals(getSource());
    }

    @Override
    public int compareTo(Receipt another) {
        // The comparison is reversed, so sorting puts the newest first. If this receipt is at 200
        // ms and another is at 100 ms, the result is negative and this one comes first.
        return another.getOperationDate().compareTo(getOperationDate());
    }

    /**
     * Overwrites only the scalar fields and leaves the child lists as they are. Missing amounts
     * become -1 through toBigDecimal, and the currency is looked up in the shared
     * CurrencyRepository.
     */
    public void updateReceipt(ReceiptDto receiptDto) {
        operationDate = receiptDto.getOperationDate();
        serviceTitle = receiptDto.getServiceTitle();
        referId = receiptDto.getReferId();
        operationDescription = receiptDto.getOperationDescription();
        channelName = receiptDto.getChannelName();
        source = receiptDto.getSource();
        sourceType = receiptDto.getSourceType();
        currency = CurrencyRepository.getCurrent().get(receiptDto.getCurrency());
        totalAmount = toBigDecimal(receiptDto.getTotalAmount());
        totalFailedAmount = toBigDecimal(receiptDto.getTotalFailedAmount());
        totalSuccessfulAmount = toBigDecimal(receiptDto.getTotalSuccessfulAmount());
        balance = toBigDecimal(receiptDto.getBalance());
        receiptType = receiptDto.getReceiptType();
        sourceName = receiptDto.getSourceOwnerName();
    }
}
