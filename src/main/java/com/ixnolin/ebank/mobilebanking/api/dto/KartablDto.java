/*
 * One kartabl entry as a user sees it: its id and texts, the creation, expiration and
 * last-status-change dates, the source deposit, amount and currency as strings, and flags for what
 * the user may do with it. write and read call no superclass method; they stream strings through
 * Serializer, dates as epoch-millisecond longs and flags as booleans, all in one fixed sequence.
 * That sequence differs from the field declaration order because isExpiring and
 * lastStatusChangeDate come last, so both methods must be edited together. KartablListDto reads
 * instances of this type as array elements.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class KartablDto extends BaseDto {

    private String kartablId;
    private String status;
    private String description;
    private String serviceName;
    private Date creationDate;
    private Date expirationDate;
    /**
     * Written after userViewed, not next to expirationDate where it is declared.
     */
    private boolean isExpiring;
    private String sourceDeposit;
    /**
     * Kept as text, so no numeric parsing or scale is applied to the amount here.
     */
    private String amount;
    private String currency;
    /**
     * Declared in the middle of the class but streamed as the very last value.
     */
    private Date lastStatusChangeDate;
    /**
     * cancellable, executable, approvable and userViewed are streamed in this order, each as a
     * single boolean.
     */
    private boolean cancellable;
    private boolean executable;
    private boolean approvable;
    private boolean userViewed;

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isApprovable() {
        return approvable;
    }

    public void setApprovable(boolean approvable) {
        this.approvable = approvable;
    }

    public boolean isUserViewed() {
        return userViewed;
    }

    public void setUserViewed(boolean userViewed) {
        this.userViewed = userViewed;
    }

    /**
     * Lists isExpiring and lastStatusChangeDate after the flags, matching their position on the
     * wire rather than their declaration order.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("KartablDto{");
        sb.append("kartablId='").append(kartablId).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", serviceName='").append(serviceName).append('\'');
        sb.append(", creationDate=").append(creationDate);
        sb.append(", expirationDate=").append(expirationDate);
        sb.append(", sourceDeposit='").append(sourceDeposit).append('\'');
        sb.append(", amount='").append(amount).append('\'');
        sb.append(", currency='").append(currency).append('\'');
        sb.append(", cancellable=").append(cancellable);
        sb.append(", executable=").append(executable);
        sb.append(", approvable=").append(approvable);
        sb.append(", userViewed=").append(userViewed);
        sb.append(", isExpiring=").append(isExpiring);
        sb.append(", lastStatusChangeDate=").append(lastStatusChangeDate);
        sb.append('}');
        return sb.toString();
    }

    public boolean isExpiring() {
        return isExpiring;
    }

    public void setExpiring(boolean expiring) {
        isExpiring = expiring;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        Serializer.serialize(kartablId != null ? kartablId : "", dataOutputStream);
        Serializer.serialize(status != null ? status : "", dataOutputStream);
        Serializer.serialize(description != null ? description : "", dataOutputStream);
        Serializer.serialize(serviceName != null ? serviceName : "", dataOutputStream);
        // A null date goes out as 0, and read creates a Date only for positive values, so 0 maps
        // back to an unset field.
        dataOutputStream.writeLong(creationDate != null ? creationDate.getTime() : 0);
        dataOutputStream.writeLong(expirationDate != null ? expirationDate.getTime() : 0);
        // Null strings are sent as empty strings so that every slot in the sequence is present.
        Serializer.serialize(sourceDeposit != null ? sourceDeposit : "", dataOutputStream);
        Serializer.serialize(amount != null ? amount : "", dataOutputStream);
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
        dataOutputStream.writeBoolean(cancellable);
        dataOutputStream.writeBoolean(executable);
        dataOutputStream.writeBoolean(approvable);
        dataOutputStream.writeBoolean(userViewed);
        // isExpiring and the last-status-change date follow the four action flags, and read
        // expects them in this position.
        dataOutputStream.writeBoolean(isExpiring);
        dataOutputStream.writeLong(lastStatusChangeDate != null ? lastStatusChangeDate.getTime() : 0);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // Starts directly with the id, with no superclass fields before it.
        kartablId = (String) Serializer.deserialize(dataInputStream);
        status = (String) Serializer.deserialize(dataInputStream);
        description = (String) Serializer.deserialize(dataInputStream);
        serviceName = (String) Serializer.deserialize(dataInputStream);
        // One temporary long is reused for all three dates.
        long temp = dataInputStream.readLong();
        // Only positive values create a Date, so 0 and negative values leave creationDate
        // unchanged. Example: a date written as 0 because it was null reads back as null on a new
        // instance.
        if (temp > 0) {
            creationDate = new Date(temp);
        }
        temp = dataInputStream.readLong();
        if (temp > 0) {
            expirationDate = new Date(temp);
        }
        sourceDeposit = (String) Serializer.deserialize(dataInputStream);
        amount = (String) Serializer.deserialize(dataInputStream);
        currency = (String) Serializer.deserialize(dataInputStream);
        // The flags must be read in the order they were written; swapping two of them would
        // silently swap their meanings.
        cancellable = dataInputStream.readBoolean();
        executable = dataInputStream.readBoolean();
        approvable = dataInputStream.readBoolean();
        userViewed = dataInputStream.readBoolean();
        isExpiring = dataInputStream.readBoolean();
        temp = dataInputStream.readLong();
        // The same rule as for the other dates applies: a value of 0 or below leaves
        // lastStatusChangeDate as it was.
        if (temp > 0) {
            lastStatusChangeDate = new Date(temp);
        }
    }

    @Override
    public short getSerialVersionId() {
        // A fixed identifier for this type, which differs from the values in the other DTOs shown
        // here.
        return 104;
    }

    public Date getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    public void setLastStatusChangeDate(Date lastStatusChangeDate) {
        this.lastStatusChangeDate = lastStatusChangeDate;
    }
}
