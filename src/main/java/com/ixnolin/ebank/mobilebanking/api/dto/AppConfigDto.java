/*
 * Holds a set of feature flags, numeric limits, info version numbers and service-name lists, and
 * converts them to and from a binary stream. The getters and setters only store values. write
 * emits this class's fields after whatever the superclass writes, and read parses them back in its
 * own fixed sequence. Any change to field order in one method must be made in the other. Each
 * array goes on the wire as an int count followed by its elements. getSerialVersionId gives the
 * serialization layer a fixed type identifier.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AppConfigDto extends GeneralDto {
    /**
     * Service names sent as a counted list. A null array and an empty array are both written as
     * count 0.
     */
    private String[] enableServiceNames;
    private boolean cvv2AndExpDateAvailable;
    private boolean newCardAddedIsCorrect;
    private boolean newCardAddedIsAccessible;
    private boolean cardToIbanTransferIsAvailable;
    private boolean cardToDepositTransferIsAvailable;
    private boolean shetabicTransferAvailable;
    private int mobileAppTimeAtBackGroundInSeconds;
    private boolean mapAvailable;
    /**
     * Tiles are written as nested DTOs rather than strings. read always replaces this field with a
     * new array, even when the count is zero.
     */
    private TileInfoDto[] userHomeTiles;
    private int atmInfoVersion;
    private int branchInfoVersion;
    private boolean normalTransferWithPayIdEnabled;
    private boolean autoTransferWithPayIdEnabled;
    private boolean cardTransferWithPayIdEnabled;
    private int payIdMaxLength;
    private String[] easyLoginSelectableServices;
    private String[] loginRequiredServices;
    private int easyLoginReminderLoginCount;
    private boolean fingerprintLoginAvailability;
    private int fingerprintReminderLoginCount;
    private int maxBillStatementPeriodDays;
    private int maxStatementFilterDescriptionLength;
    private boolean transferAdditionalDocumentAvailable;
    private int transferAdditionalDocumentMaxLength;
    private String mobileOs;
    private String version;
    private boolean harimRequestOtpAvailable;
    /**
     * Written and read as an 8-byte long, unlike the other numeric settings, which are 4-byte
     * ints.
     */
    private long resendHarimRequestOtpTimer;

    public String[] getEnableServiceNames() {
        return enableServiceNames;
    }

    public void setEnableServiceNames(String[] enableServiceNames) {
        this.enableServiceNames = enableServiceNames;
    }

    public boolean isNewCardAddedIsAccessible() {
        return newCardAddedIsAccessible;
    }

    public void setNewCardAddedIsAccessible(boolean newCardAddedIsAccessible) {
        this.newCardAddedIsAccessible = newCardAddedIsAccessible;
    }

    public boolean isNewCardAddedIsCorrect() {
        return newCardAddedIsCorrect;
    }

    public void setNewCardAddedIsCorrect(boolean newCardAddedIsCorrect) {
        this.newCardAddedIsCorrect = newCardAddedIsCorrect;
    }

    public boolean isCvv2AndExpDateAvailable() {
        return cvv2AndExpDateAvailable;
    }

    public void setCvv2AndExpDateAvailable(boolean cvv2AndExpDateAvailable) {
        this.cvv2AndExpDateAvailable = cvv2AndExpDateAvailable;
    }

    public boolean isCardToIbanTransferIsAvailable() {
        return cardToIbanTransferIsAvailable;
    }

    public void setCardToIbanTransferIsAvailable(boolean cardToIbanTransferIsAvailable) {
        this.cardToIbanTransferIsAvailable = cardToIbanTransferIsAvailable;
    }

    public boolean isCardToDepositTransferIsAvailable() {
        return cardToDepositTransferIsAvailable;
    }

    public void setCardToDepositTransferIsAvailable(boolean cardToDepositTransferIsAvailable) {
        this.cardToDepositTransferIsAvailable = cardToDepositTransferIsAvailable;
    }

    public boolean isShetabicTransferAvailable() {
        return shetabicTransferAvailable;
    }

    public void setShetabicTransferAvailable(boolean shetabicTransferAvailable) {
        this.shetabicTransferAvailable = shetabicTransferAvailable;
    }

    public int getMobileAppTimeAtBackGroundInSeconds() {
        return mobileAppTimeAtBackGroundInSeconds;
    }

    public void setMobileAppTimeAtBackGroundInSeconds(int mobileAppTimeAtBackGroundInSeconds) {
        this.mobileAppTimeAtBackGroundInSeconds = mobileAppTimeAtBackGroundInSeconds;
    }

    public boolean isMapAvailable() {
        return mapAvailable;
    }

    public void setMapAvailable(boolean mapAvailable) {
        this.mapAvailable = mapAvailable;
    }

    public TileInfoDto[] getUserHomeTiles() {
        return userHomeTiles;
    }

    public void setUserHomeTiles(TileInfoDto[] userHomeTiles) {
        this.userHomeTiles = userHomeTiles;
    }

    public int getAtmInfoVersion() {
        return atmInfoVersion;
    }

    public void setAtmInfoVersion(int atmInfoVersion) {
        this.atmInfoVersion = atmInfoVersion;
    }

    public int getBranchInfoVersion() {
        return branchInfoVersion;
    }

    public void setBranchInfoVersion(int branchInfoVersion) {
        this.branchInfoVersion = branchInfoVersion;
    }

    public boolean isNormalTransferWithPayIdEnabled() {
        return normalTransferWithPayIdEnabled;
    }

    /**
     * Stores the argument as given, so passing false clears the flag despite the method name. The
     * same holds for the other two enable methods.
     */
    public void enableNormalTransferWithPayId(boolean enableNormalTransferPayId) {
        this.normalTransferWithPayIdEnabled = enableNormalTransferPayId;
    }

    public boolean isAutoTransferWithPayIdEnabled() {
        return autoTransferWithPayIdEnabled;
    }

    public void enableAutoTransferWithPayId(boolean enableAutoTransferPayId) {
        this.autoTransferWithPayIdEnabled = enableAutoTransferPayId;
    }

    public boolean isCardTransferWithPayIdEnabled() {
        return cardTransferWithPayIdEnabled;
    }

    public void enableCardTransferWithPayId(boolean cardTransferWithPayIdEnabled) {
        this.cardTransferWithPayIdEnabled = cardTransferWithPayIdEnabled;
    }

    public int getPayIdMaxLength() {
        return payIdMaxLength;
    }

    public void setPayIdMaxLength(int payIdMaxLength) {
        this.payIdMaxLength = payIdMaxLength;
    }

    public String[] getEasyLoginSelectableServices() {
        return easyLoginSelectableServices;
    }

    public void setEasyLoginSelectableServices(String[] easyLoginSelectableServices) {
        this.easyLoginSelectableServices = easyLoginSelectableServices;
    }

    public String[] getLoginRequiredServices() {
        return loginRequiredServices;
    }

    public void setLoginRequiredServices(String[] loginRequiredServices) {
        this.loginRequiredServices = loginRequiredServices;
    }

    public int getEasyLoginReminderLoginCount() {
        return easyLoginReminderLoginCount;
    }

    public void setEasyLoginReminderLoginCount(int easyLoginReminderLoginCount) {
        this.easyLoginReminderLoginCount = easyLoginReminderLoginCount;
    }

    /**
     * The getter name differs from the field name fingerprintLoginAvailability, which toString
     * prints.
     */
    public boolean isFingerprintLoginAvailable() {
        return fingerprintLoginAvailability;
    }

    public void setFingerprintLoginAvailability(boolean fingerprintLoginAvailability) {
        this.fingerprintLoginAvailability = fingerprintLoginAvailability;
    }

    public int getFingerprintReminderLoginCount() {
        return fingerprintReminderLoginCount;
    }

    public void setFingerprintReminderLoginCount(int fingerprintReminderLoginCount) {
        this.fingerprintReminderLoginCount = fingerprintReminderLoginCount;
    }

    public int getMaxBillStatementPeriodDays() {
        return maxBillStatementPeriodDays;
    }

    public void setMaxBillStatementPeriodDays(int maxBillStatementPeriodDays) {
        this.maxBillStatementPeriodDays = maxBillStatementPeriodDays;
    }

    public int getMaxStatementFilterDescriptionLength() {
        return maxStatementFilterDescriptionLength;
    }

    public void setMaxStatementFilterDescriptionLength(int maxStatementFilterDescriptionLength) {
        this.maxStatementFilterDescriptionLength = maxStatementFilterDescriptionLength;
    }

    public void setTransferAdditionalDocumentAvailable(boolean transferAdditionalDocumentAvailable) {
        this.transferAdditionalDocumentAvailable = transferAdditionalDocumentAvailable;
    }

    public boolean isTransferAdditionalDocumentAvailable() {
        return transferAdditionalDocumentAvailable;
    }

    public int getTransferAdditionalDocumentMaxLength() {
        return transferAdditionalDocumentMaxLength;
    }

    public void setTransferAdditionalDocumentMaxLength(int transferAdditionalDocumentMaxLength) {
        this.transferAdditionalDocumentMaxLength = transferAdditionalDocumentMaxLength;
    }

    public String getMobileOs() {
        return mobileOs;
    }

    public void setMobileOs(String mobileOs) {
        this.mobileOs = mobileOs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isHarimRequestOtpAvailable() {
        return harimRequestOtpAvailable;
    }

    public void setHarimRequestOtpAvailable(boolean harimRequestOtpAvailable) {
        this.harimRequestOtpAvailable = harimRequestOtpAvailable;
    }

    public long getResendHarimRequestOtpTimer() {
        return resendHarimRequestOtpTimer;
    }

    public void setResendHarimRequestOtpTimer(long resendHarimRequestOtpTimer) {
        this.resendHarimRequestOtpTimer = resendHarimRequestOtpTimer;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Superclass data goes first so that super.read can consume it before this class's fields
        // are parsed.
        super.write(out);
        // Null elements are replaced by "" so the count stays equal to the number of strings that
        // follow. For example, {"A", null} writes 2, then "A", then "".
        if (enableServiceNames != null && enableServiceNames.length > 0) {
            out.writeInt(enableServiceNames.length);
            for (int i = 0; i < enableServiceNames.length; i++) {
                Serializer.serialize(enableServiceNames[i] != null ? enableServiceNames[i] : "", out);
            }
        } else {
            out.writeInt(0);
        }
        // These booleans are not written in declaration order: cardToDepositTransferIsAvailable
        // precedes cardToIbanTransferIsAvailable. read takes them in this same order.
        out.writeBoolean(newCardAddedIsCorrect);
        out.writeBoolean(cvv2AndExpDateAvailable);
        out.writeBoolean(cardToDepositTransferIsAvailable);
        out.writeBoolean(cardToIbanTransferIsAvailable);
        out.writeBoolean(shetabicTransferAvailable);
        out.writeInt(mobileAppTimeAtBackGroundInSeconds);
        out.writeBoolean(mapAvailable);
        // A null tiles array writes count 0 and then skips the loop, so nothing else is emitted
        // for it.
        out.writeInt(userHomeTiles != null ? userHomeTiles.length : 0);
        if (userHomeTiles != null) {
            for (int i = 0; i < userHomeTiles.length; i++) {
                // Each tile is given this DTO's length-prefix flag before it is written, and the
                // same flag goes to Serializer.writeElementOfArray, so the element and its
                // container use one setting.
                userHomeTiles[i].setWritingTheLengthOfArrayElement(this.isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, userHomeTiles[i], this.isWritingTheLengthOfArrayElement());
            }
        }
        out.writeInt(atmInfoVersion);
        out.writeInt(branchInfoVersion);
        // newCardAddedIsAccessible is written here, well after its neighbouring card flags, so its
        // position depends on this spot rather than on the field list.
        out.writeBoolean(newCardAddedIsAccessible);
        out.writeBoolean(autoTransferWithPayIdEnabled);
        out.writeBoolean(normalTransferWithPayIdEnabled);
        out.writeInt(payIdMaxLength);
        out.writeBoolean(cardTransferWithPayIdEnabled);
        // For a client whose mobileOs is exactly "ANDROID" and whose version is exactly "4.6.1" or
        // "4.6.2", the additional-document flag and max length are also written here. They sit
        // between cardTransferWithPayIdEnabled and the easy-login list, and the same pair is
        // written again near the end. The comparisons are case-sensitive, and a null mobileOs or
        // version skips the block.
        if("ANDROID".equals(mobileOs) && ("4.6.1".equals(version) || "4.6.2".equals(version))){
            out.writeBoolean(transferAdditionalDocumentAvailable);
            out.writeInt(transferAdditionalDocumentMaxLength);
        }
        // Same counted-list rule as enableServiceNames, but written as a ternary count plus a
        // guarded loop: null gives 0 and null elements become "".
        out.writeInt(easyLoginSelectableServices != null ? easyLoginSelectableServices.length : 0);
        if(easyLoginSelectableServices != null) {
            for(int i = 0; i < easyLoginSelectableServices.length; ++i) {
                Serializer.serialize(easyLoginSelectableServices[i] != null ? easyLoginSelectableServices[i] : "", out);
            }
        }
        // The login-required list follows the easy-login list directly, with the same
        // count-then-strings layout.
        out.writeInt(loginRequiredServices != null ? loginRequiredServices.length : 0);
        if(loginRequiredServices != null) {
            for(int i = 0; i < loginRequiredServices.length; ++i) {
                Serializer.serialize(loginRequiredServices[i] != null ? loginRequiredServices[i] : "", out);
            }
        }
        out.writeInt(easyLoginReminderLoginCount);
        out.writeBoolean(fingerprintLoginAvailability);
        out.writeInt(fingerprintReminderLoginCount);

        // The statement limits come next, then the additional-document pair, the OTP flag, and
        // finally the 8-byte timer that ends this class's data.
        out.writeInt(maxBillStatementPeriodDays);
        out.writeInt(maxStatementFilterDescriptionLength);
        out.writeBoolean(transferAdditionalDocumentAvailable);
        out.writeInt(transferAdditionalDocumentMaxLength);
        out.writeBoolean(harimRequestOtpAvailable);
        out.writeLong(resendHarimRequestOtpTimer);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // The superclass's fields must be consumed first so the stream is positioned at this
        // class's first count.
        super.read(in);
        // When the count is zero or less, enableServiceNames is left as it was: null on a fresh
        // object, or the old array on a reused one. Strings written as "" for null elements come
        // back as "", not null.
        int size = in.readInt();
        if (size > 0) {
            enableServiceNames = new String[size];
            for (int i = 0; i < size; i++) {
                enableServiceNames[i] = (String) Serializer.deserialize(in);
            }
        }
        // These booleans are read in the same order write emits them, with deposit before IBAN.
        newCardAddedIsCorrect = in.readBoolean();
        cvv2AndExpDateAvailable = in.readBoolean();
        cardToDepositTransferIsAvailable = in.readBoolean();
        cardToIbanTransferIsAvailable = in.readBoolean();
        shetabicTransferAvailable = in.readBoolean();
        mobileAppTimeAtBackGroundInSeconds = in.readInt();
        mapAvailable = in.readBoolean();
        size = in.readInt();
        // Unlike the string lists, tiles always get a new array, so count 0 yields an empty array
        // rather than null.
        userHomeTiles = new TileInfoDto[size];
        for (int i = 0; i < size; i++) {
            // A fresh TileInfoDto is created for each slot before Serializer.readElementOfArray
            // fills it.
            userHomeTiles[i] = new TileInfoDto();
            Serializer.readElementOfArray(in, userHomeTiles[i]);
        }
        atmInfoVersion = in.readInt();
        branchInfoVersion = in.readInt();
        newCardAddedIsAccessible = in.readBoolean();
        autoTransferWithPayIdEnabled = in.readBoolean();
        normalTransferWithPayIdEnabled = in.readBoolean();
        payIdMaxLength = in.readInt();
        cardTransferWithPayIdEnabled = in.readBoolean();

        // The size variable is reused for each list count. As with enableServiceNames, a count of
        // zero or less leaves the field untouched.
        if((size = in.readInt()) > 0) {
            this.easyLoginSelectableServices = new String[size];
            for(int i = 0; i < size; ++i) {
                this.easyLoginSelectableServices[i] = (String)Serializer.deserialize(in);
            }
        }

        if((size = in.readInt()) > 0) {
            this.loginRequiredServices = new String[size];
            for(int i = 0; i < size; ++i) {
                this.loginRequiredServices[i] = (String)Serializer.deserialize(in);
            }
        }

        // The login reminder settings follow the two service lists, matching write.
        easyLoginReminderLoginCount = in.readInt();
        fingerprintLoginAvailability = in.readBoolean();
        fingerprintReminderLoginCount = in.readInt();

        maxBillStatementPeriodDays = in.readInt();
        maxStatementFilterDescriptionLength = in.readInt();
        transferAdditionalDocumentAvailable = in.readBoolean();
        transferAdditionalDocumentMaxLength = in.readInt();
        harimRequestOtpAvailable = in.readBoolean();
        // readLong consumes the 8 bytes that writeLong emitted.
        resendHarimRequestOtpTimer = in.readLong();
    }

    @Override
    public short getSerialVersionId() {
        // This constant identifies the type to the serialization layer and differs from the ids
        // returned by the ATM map DTOs here.
        return 78;
    }


    @Override
    public String toString() {
        // String arrays go through arrayToString only when non-null, so a null array prints as
        // null. Scalar values are wrapped in single quotes, and a newline precedes
        // maxBillStatementPeriodDays.
        return "AppConfigDto{" +
                "enableServiceNames=" + (enableServiceNames == null ? null : arrayToString(enableServiceNames)) +
                ", cvv2AndExpDateAvailable='" + cvv2AndExpDateAvailable + '\'' +
                ", newCardAddedIsAccessible='" + newCardAddedIsAccessible + '\'' +
                ", newCardAddedIsCorrect='" + newCardAddedIsCorrect + '\'' +
                ", cardToIbanTransferIsAvailable='" + cardToIbanTransferIsAvailable + '\'' +
                ", cardToDepositTransferIsAvailable='" + cardToDepositTransferIsAvailable + '\'' +
                ", shetabicTransferAvailable='" + shetabicTransferAvailable + '\'' +
                ", mobileAppTimeAtBackGroundInSeconds='" + mobileAppTimeAtBackGroundInSeconds + '\'' +
                ", mapAvailable='" + mapAvailable + '\'' +
                ", userHomeTiles='" + arrayToString(userHomeTiles) + '\'' +
                ", atmInfoVersion='" + atmInfoVersion + '\'' +
                ", branchInfoVersion='" + branchInfoVersion + '\'' +
                ", isAutoTransferWithPayIdEnabled='" + autoTransferWithPayIdEnabled + '\'' +
                ", isNormalTransferWithPayIdEnabled='" + normalTransferWithPayIdEnabled + '\'' +
                ", isCardTransferWithPayIdEnabled='" + cardTransferWithPayIdEnabled + '\'' +
                ", payIdMaxLength='" + payIdMaxLength + '\'' +
                ", easyLoginSelectableServices= " + (easyLoginSelectableServices == null ? null : arrayToString(easyLoginSelectableServices)) +
                ", loginRequiredServices= " + (loginRequiredServices != null ? arrayToString(loginRequiredServices) : null) +
                ", easyLoginReminderLoginCount='" + easyLoginReminderLoginCount + '\'' +
                ", fingerprintLoginAvailability='" + fingerprintLoginAvailability + '\'' +
                ", fingerprintReminderLoginCount='" + fingerprintReminderLoginCount +

                "'\n, maxBillStatementPeriodDays='" + maxBillStatementPeriodDays + '\'' +
                ", maxStatementFilterDescriptionLength='" + maxStatementFilterDescriptionLength + '\'' +
                ", transferAdditionalDocumentAvailable='" + transferAdditionalDocumentAvailable + '\'' +
                ", transferAdditionalDocumentMaxLength='" + transferAdditionalDocumentMaxLength + '\'' +
                ", harimRequestOtpAvailable='" + harimRequestOtpAvailable + '\'' +
                ", resendHarimRequestOtpTimer='" + resendHarimRequestOtpTimer + '\'' +
                '}';
    }
}
