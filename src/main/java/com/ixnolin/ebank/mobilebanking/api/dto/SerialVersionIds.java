/*
 * Builds, once at class initialization, a fixed-size registry that pairs short numeric ids with
 * the DTO classes of the mobilebanking api dto package. The id constants are plain compile-time
 * values. The static block takes most of them and loads a class for each by its fully qualified
 * name through classForName. It then hands each pair to defineSerialClass, which appends it at
 * position currentSize of two parallel public arrays. Entries land in the order of the static
 * block, so slot i of serialVersionIds and slot i of serialClasses belong together, and unfilled
 * slots keep 0 and null. If any named class cannot be found, initialization of this class fails
 * with NoClassDefFoundError and none of the registry can be used afterwards.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * This class is serialVersionid definer for objects
 */
public class SerialVersionIds {

    /**
     * Each id is a static final short with a constant initializer, so it is a compile-time
     * constant that javac copies into every class reading it. A changed value only reaches those
     * classes once they are recompiled. The (short) cast narrows an int literal: values up to
     * 32767 keep their number, while a larger literal would still compile but wrap negative, e.g.
     * (short) 32768 becomes -32768. Nothing in this class checks that the values are distinct; a
     * repeated value would give two table entries with the same id.
     */
    public static final short DepositInterestDtoId = (short) 1;
    public static final short DepositInterestsDtoId = (short) 2;
    public static final short DepositTransferDtoId = (short) 3;
    public static final short BranchDtoId = (short) 4;
    public static final short BranchesDtoId = (short) 5;
    public static final short CardBalanceDtoId = (short) 6;
    public static final short CardBillPaymentDtoId = (short) 7;
    public static final short CardDtoId = (short) 8;
    public static final short CardsDtoId = (short) 9;
    public static final short CardStatementDtoId = (short) 10;
    public static final short CardStatementsDtoId = (short) 11;
    public static final short CardTransactionDtoId = (short) 12;
    public static final short ChequeStatusDtoId = (short) 13;
    public static final short CurrencyRateDtoId = (short) 14;
    public static final short CurrencyRatesDtoId = (short) 15;
    public static final short DepositBalanceDtoId = (short) 16;
    public static final short DepositBalancesDtoId = (short) 17;
    public static final short DepositDtoId = (short) 18;
    public static final short DepositsDtoId = (short) 19;
    public static final short DepositStatementDtoId = (short) 20;
    public static final short DepositStatementsDtoId = (short) 21;
    public static final short GeneralDtoId = (short) 22;
    public static final short HotCardDtoId = (short) 23;
    public static final short BaseLoanDtoId = (short) 24;
    public static final short LoanDtoId = (short) 25;
    public static final short LoansDtoId = (short) 26;
    public static final short LoanInfoDtoId = (short) 27;
    public static final short LoansInfoDtoId = (short) 28;
    public static final short LoginDtoId = (short) 29;
    public static final short PeriodicRequestsDtoId = (short) 30;
    public static final short PeriodicRequestDtoId = (short) 31;
    public static final short PayLoanDtoId = (short) 32;
    public static final short ReferenceDtoId = (short) 33;
    /**
     * The values are not declared in numeric order here: 35 comes before 34, and 34 is declared
     * further down as IbanDtoId. The registry does not depend on declaration order, only on the
     * order of the defineSerialClass calls in the static block.
     */
    public static final short TransferConstraintDtoId = (short) 35;
    public static final short PurchaseDtoId = (short) 36;
    public static final short AutoTransferDetailsDtoId = (short) 37;
    public static final short AutoTransferDetailDtoId = (short) 38;
    public static final short DestinationAutoTransferDetailsDtoId = (short) 39;
    public static final short DestinationAutoTransferDetailDtoId = (short) 40;// which is not used
    public static final short AutoTransfersDtoId = (short) 41;
    public static final short AutoTransferDtoId = (short) 42;
    /**
     * IbanDtoId takes the value 34. In the registry it is appended right after PurchaseDtoId 36,
     * because entries follow the static block's call order, not numeric order.
     */
    public static final short IbanDtoId = (short) 34;
    public static final short IbanTransferDtoId = (short) 43;
    public static final short ServiceConstraintDtoId = (short) 44;
    public static final short PaymentServicesDtoId = (short) 45;
    public static final short PaymentServiceDtoId = (short) 46;
    public static final short PaymentDtoId = (short) 47;
    public static final short InputParametersDtoId = (short) 48;
    public static final short OutputParametersDtoId = (short) 49;
    public static final short PaymentParameterDtoId = (short) 50;
    public static final short PaymentParametersDtoId = (short) 51;
    public static final short PaymentPreviewDtoId = (short) 52;
    public static final short ChequeDtoId = (short) 53;
    public static final short ChequesDtoId = (short) 54;
    /**
     * From here many constants lack the Id suffix, and further down some start with a lowercase
     * letter. They are still short ids and are passed by these exact names in the static block.
     * Inside this class a simple name such as ErrorDto in an expression means the short constant,
     * not the DTO type of the same name, because Java resolves such a name to the field in scope.
     */
    public static final short DepositWithGroupInterestDto = (short) 55;
    public static final short DepositWithGroupInterestsDto = (short) 56;
    public static final short IbanTransferStatusDtoId = (short) 57;
    public static final short PaymentsParametersDtoId = (short) 58;
    public static final short DepositBillPaymentDtoID = (short) 62;
    public static final short BillReportsDto = (short) 63;
    public static final short BillReportDto = (short) 64;
    public static final short ReceiptDestinationParameterDto = (short) 65;
    public static final short ReceiptDestinationDto = (short) 66;
    public static final short ReceiptDto = (short) 67;
    public static final short ReceiptsDto = (short) 68;
    public static final short AchTransferDto = (short) 69;
    public static final short AchTransfersDto = (short) 70;
    public static final short TopupInfoDto = (short) 71;
    public static final short TopupChargesDto = (short) 72;
    public static final short TopupListDto = (short) 73;
    public static final short TopupDto = (short) 74;
    public static final short BillReportage = (short) 75;
    public static final short HotBillingDto = (short) 76;
    public static final short SessionDtoId = (short) 77;
    public static final short AppConfigDto = (short) 78;
    public static final short UserInfoDto = (short) 79;
    public static final short IbanInformationDto = (short) 80;
    public static final short ContactDto = (short) 81;
    public static final short ContactInfoDto = (short) 82;
    public static final short ContactAndInfoDto = (short) 83;
    public static final short ContactAndInfoFullDto = (short) 84;
    public static final short TileInfoDtoID = (short) 85;
    public static final short BranchOnMapInfoDto = (short) 86;
    public static final short BranchOnMapInfoListDto = (short) 87;
    public static final short AtmOnMapInfoDto = (short) 88;
    public static final short AtmOnMapInfoListDto = (short) 89;
    public static final short ChequeBookDto = (short) 90;
    public static final short ChequeBooksDto = (short) 91;
    public static final short ChequeInChequeBookDto = (short) 92;
    public static final short ChequesInChequeBookDto = (short) 93;
    public static final short ErrorDto = (short) 95;
    public static final short LoanRowDto = (short) 96;
    public static final short ErrorParametersDto = (short) 97;
    public static final short CardlessCashResponseDto = (short) 98;
    public static final short CardlessCashReportDto = (short) 99;
    public static final short CardlessCashReportsDto = (short) 100;
    public static final short KartablStatusCountDtoId = (short) 101;
    public static final short KartablStatusCountsDtoId = (short) 102;
    public static final short KartablListDtoId = (short) 103;
    public static final short KartablDtoId = (short) 104;
    public static final short KartablGeneralDtoId = (short) 105;
    public static final short RegisterDeviceDtoId = (short) 106;
    public static final short SaveContactDto = (short) 107;
    /**
     * Java names are case-sensitive, so deviceDto here is the id 108 and has nothing to do with
     * the DeviceDto class that the static block loads from its string name.
     */
    public static final short deviceDto = (short) 108;
    public static final short deviceDataResponseDto = (short) 109;
    public static final short topUpByDepositDto = (short) 110;
    public static final short hotBillingByDepositDto = (short) 111;
    public static final short hotBillingPreviewsDto = (short) 112;
    public static final short hotBillingPreviewsResponseDto = (short) 113;
    public static final short receiptOrderedParameterDto = (short) 114;
    public static final short commissionResultInfoDto = (short) 115;
    public static final short receiptOperationalParameterDto = (short) 116;
    public static final short batchBillPaymentResultDto = (short) 117;
    public static final short batchBillPaymentResponseDto = (short) 118;
    public static final short customerInformationResponseDto = (short) 119;
    public static final short topUpByCardPaymentResponseDto = (short) 120;
    public static final short rtgsReportsResponseDto = (short) 121;
    public static final short transferDetailDto = (short) 122;
    public static final short bankDto=(short)123;
    public static final short banksDto=(short)124;
    /**
     * harimResponseDto holds 125, the highest id declared. Ids may go above initSize without harm,
     * since initSize limits how many entries the arrays hold, not how large an id may be.
     */
    public static final short harimResponseDto=(short)125;



    /**
     * initSize is the fixed capacity of both registry arrays, counted in entries, and it has no
     * relation to the largest id value. The static block makes 118 registrations, so 10 of the 128
     * slots are left over for further defineSerialClass calls.
     */
    public static final short initSize = (short) 128;

    /**
     * currentSize counts the filled slots and is also the index the next defineSerialClass call
     * writes to. Because it is not final, its = 0 initializer runs in textual order with the other
     * static initializers. If this declaration were moved below the static block, the block would
     * count up from the default 0 and this initializer would then reset the count to 0, while the
     * arrays kept their entries.
     */
    public static short currentSize = (short) 0;

    /**
     * The two arrays are parallel columns: serialVersionIds[i] holds the id and serialClasses[i]
     * the class given to the same defineSerialClass call. final fixes only the array references,
     * so the elements stay writable. Both are created here, above the static block, because static
     * initializers run in source order and the registrations would otherwise meet null arrays.
     * After initialization, slots 118 to 127 still hold 0 and null, so a scan that reads past
     * currentSize meets those defaults.
     */
    public static final short[] serialVersionIds = new short[initSize];
    /**
     * Class is used as a raw type, so the elements carry no type parameter. Each one is whatever
     * Class.forName returned for the name string given in the static block.
     */
    public static final Class[] serialClasses = new Class[initSize];


    /**
     * These package-private static fields keep the Class objects loaded in the static block, one
     * per registered name. They have no initializers, so they start out null. As a result each
     * ternary in the static block takes its loading branch, stores the loaded class here and then
     * passes the same object to defineSerialClass.
     */
    static Class depositInterestDtoClass;
    static Class depositInterestsDtoClass;
    static Class depositTransferDtoClass;
    static Class branchDtoClass;
    static Class branchesDtoClass;
    static Class cardBalanceDtoClass;
    static Class cardBillPaymentDtoClass;
    static Class cardDtoClass;
    static Class cardsDtoClass;
    static Class cardStatementDtoClass;
    static Class cardStatementsDtoClass;
    static Class cardTransactionDtoClass;
    static Class chequeStatusDtoClass;
    static Class currencyRateDtoClass;
    static Class currencyRatesDtoClass;
    static Class depositBalanceDtoClass;
    static Class depositBalancesDtoClass;
    static Class depositDtoClass;
    static Class depositsDtoClass;
    static Class depositStatementDtoClass;
    static Class depositStatementsDtoClass;
    static Class generalDtoClass;
    static Class hotCardDtoClass;
    static Class loanDtoClass;
    static Class loansDtoClass;
    static Class loanInfoDtoClass;
    static Class loansInfoDtoClass;
    static Class loginDtoClass;
    static Class periodicRequestsDtoClass;
    static Class periodicRequestDtoClass;
    static Class payLoanDtoClass;
    static Class referenceDtoClass;
    static Class transferConstraintDtoClass;
    static Class purchaseDtoClass;
    static Class ibanDtoClass;
    static Class ibanTransferDtoClass;
    static Class serviceConstraintDtoClass;
    static Class ibanTransferStatusDtoClass;
    static Class paymentServicesDtoClass;
    static Class paymentServiceDtoClass;
    /**
     * Holds the class loaded from the name ending in PaymentDetailDto, which the static block
     * registers under the id constant PaymentDtoId.
     */
    static Class paymentDetailDtoClass;
    static Class inputParametersDtoClass;
    static Class outputParametersDtoClass;
    static Class paymentParameterDtoClass;
    static Class paymentParametersDtoClass;
    static Class paymentPreviewDtoClass;
    static Class paymentsParametersDtoClass;
    static Class autoTransfersDtoClass;
    static Class autoTransferDtoClass;
    static Class autoTransferDetailsDtoClass;
    static Class autoTransferDetailDtoClass;
    static Class destinationAutoTransferDetailsDtoClass;
    static Class chequeDtoClass;
    static Class chequesDtoClass;
    static Class depositWithGroupInterestDtoClass;
    static Class depositWithGroupInterestsDtoClass;
    static Class depositBillPaymentDtoClass;
    static Class billReportsDtoClass;
    static Class billReportDtoClass;
    static Class receiptDestinationParameterDtoClass;
    static Class receiptDestinationDtoClass;
    static Class receiptDtoClass;
    static Class receiptsDtoClass;
    static Class achTransferDtoClass;
    static Class achTransfersDtoClass;
    static Class topupListDtoClass;
    static Class topupInfoDtoClass;
    static Class topupChargesDtoClass;
    static Class topupDtoClass;
    /**
     * Holds the class loaded from the name ending in BillReportageDto, registered under the id
     * constant BillReportage, value 75.
     */
    static Class billReportageDtoClass;
    static Class hotBillingDtoClass;
    static Class sessionDtoClass;
    static Class appConfigDtoClass;
    static Class userInfoDtoClass;
    /**
     * Holds the class loaded from the name ending in IbanInfoDto, registered under the id constant
     * IbanInformationDto, value 80.
     */
    static Class ibanInfoDtoClass;
    static Class contactDtoClass;
    static Class contactInfoDtoClass;
    static Class contactAndInfoDtoClass;
    static Class contactAndInfoFullDtoClass;
    static Class tileInfoDtoClass;
    static Class branchOnMapInfoDtoClass;
    static Class branchOnMapInfoListDtoClass;
    static Class atmOnMapInfoDtoClass;
    static Class atmOnMapInfoListDtoClass;
    static Class chequeBookDtoClass;
    static Class chequeBooksDtoClass;
    static Class chequeInChequeBookDtoClass;
    static Class chequesInChequeBookDtoClass;
    static Class errorDtoClass;
    static Class loanRowDtoClass;
    static Class errorParametersDtoClass;
    static Class cardlessCashResponseDtoClass;
    static Class cardlessCashReportDtoClass;
    static Class cardlessCashReportsDtoClass;
    static Class kartablStatusCountDtoClass;
    static Class kartablStatusCountsDtoClass;
    static Class kartablListDtoClass;
    static Class kartablDtoClass;
    static Class kartablGeneralDtoClass;
    static Class registerDeviceDtoClass;
    /**
     * Holds the class loaded from the name ending in SaveContactDataResponseDto, registered under
     * the id constant SaveContactDto, value 107.
     */
    static Class saveContactDataResponseDtoClass;
    static Class deviceDtoClass;
    static Class deviceDataResponseDtoClass;
    static Class topUpByDepositDtoClass;
    static Class hotBillingByDepositDtoClass;
    static Class hotBillingPreviewsDtoClass;
    static Class hotBillingPreviewsResponseDtoClass;
    static Class receiptOrderedParameterDtoClass;
    static Class commissionResultInfoDtoClass;
    static Class receiptOperationalParameterDtoClass;
    static Class batchBillPaymentResultDtoClass;
    static Class batchBillPaymentResponseDtoClass;
    static Class customerInformationResponseDtoClass;
    static Class rtgsReportsResponseDtoClass;
    static Class transferDetailDtoClass;
    static Class bankDtoClass;
    static Class banksDtoClass;
    static Class harimResponseDtoClass;



    static {
        // Each call first evaluates its ternary. The field is null, so classForName loads the
        // named class and runs its static initialization, the field keeps the result, and
        // defineSerialClass appends the pair at slot currentSize. For this first call that is slot
        // 0 with id 1, after which currentSize is 1.
        defineSerialClass(DepositInterestDtoId, (depositInterestDtoClass == null) ?
                (depositInterestDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositInterestDto")) : depositInterestDtoClass);
        // The second call fills slot 1 with id 2. For the early entries the slot index equals the
        // id minus one, but only while the calls follow the ids without gaps; further down the two
        // drift apart.
        defineSerialClass(DepositInterestsDtoId, (depositInterestsDtoClass == null) ?
                (depositInterestsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositInterestsDto")) : depositInterestsDtoClass);
        defineSerialClass(DepositTransferDtoId, (depositTransferDtoClass == null) ?
                (depositTransferDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositTransferDto")) : depositTransferDtoClass);
        defineSerialClass(BranchDtoId, (branchDtoClass == null) ?
                (branchDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BranchDto")) : branchDtoClass);
        defineSerialClass(BranchesDtoId, (branchesDtoClass == null) ?
                (branchesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BranchesDto")) : branchesDtoClass);
        defineSerialClass(CardBalanceDtoId, (cardBalanceDtoClass == null) ?
                (cardBalanceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardBalanceDto")) : cardBalanceDtoClass);
        defineSerialClass(CardBillPaymentDtoId, (cardBillPaymentDtoClass == null) ?
                (cardBillPaymentDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardBillPaymentDto")) : cardBillPaymentDtoClass);
        defineSerialClass(CardDtoId, (cardDtoClass == null) ?
                (cardDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardDto")) : cardDtoClass);
        defineSerialClass(CardsDtoId, (cardsDtoClass == null) ?
                (cardsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardsDto")) : cardsDtoClass);
        defineSerialClass(CardStatementDtoId, (cardStatementDtoClass == null) ?
                (cardStatementDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardStatementDto")) : cardStatementDtoClass);
        defineSerialClass(CardStatementsDtoId, (cardStatementsDtoClass == null) ?
                (cardStatementsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardStatementsDto")) : cardStatementsDtoClass);
        defineSerialClass(CardTransactionDtoId, (cardTransactionDtoClass == null) ?
                (cardTransactionDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardTransactionDto")) : cardTransactionDtoClass);
        defineSerialClass(ChequeStatusDtoId, (chequeStatusDtoClass == null) ?
                (chequeStatusDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequeStatusDto")) : chequeStatusDtoClass);
        defineSerialClass(CurrencyRateDtoId, (currencyRateDtoClass == null) ?
                (currencyRateDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRateDto")) : currencyRateDtoClass);
        defineSerialClass(CurrencyRatesDtoId, (currencyRatesDtoClass == null) ?
                (currencyRatesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRatesDto")) : currencyRatesDtoClass);
        defineSerialClass(DepositBalanceDtoId, (depositBalanceDtoClass == null) ?
                (depositBalanceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositBalanceDto")) : depositBalanceDtoClass);
        defineSerialClass(DepositBalancesDtoId, (depositBalancesDtoClass == null) ?
                (depositBalancesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositBalancesDto")) : depositBalancesDtoClass);
        defineSerialClass(DepositDtoId, (depositDtoClass == null) ?
                (depositDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositDto")) : depositDtoClass);
        defineSerialClass(DepositsDtoId, (depositsDtoClass == null) ?
                (depositsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositsDto")) : depositsDtoClass);
        defineSerialClass(DepositStatementDtoId, (depositStatementDtoClass == null) ?
                (depositStatementDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementDto")) : depositStatementDtoClass);
        // This call fills slot 20 with id 21, and the next call puts GeneralDtoId 22 into slot 21,
        // so slot and id still differ by exactly one up to HotCardDtoId 23 in slot 22.
        defineSerialClass(DepositStatementsDtoId, (depositStatementsDtoClass == null) ? (depositStatementsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementsDto")) : depositStatementsDtoClass);
        defineSerialClass(GeneralDtoId, (generalDtoClass == null) ?
                (generalDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto")) : generalDtoClass);
        defineSerialClass(HotCardDtoId, (hotCardDtoClass == null) ?
                (hotCardDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HotCardDto")) : hotCardDtoClass);
        // LoanDtoId 25 is registered right after HotCardDtoId 23, so from here on slot and id no
        // longer differ by one: slot 22 holds id 23 and slot 23 holds id 25. Code that wants the
        // class for an id has to compare the stored id values rather than compute a slot from the
        // id.
        defineSerialClass(LoanDtoId, (loanDtoClass == null) ?
                (loanDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoanDto")) : loanDtoClass);
        defineSerialClass(LoansDtoId, (loansDtoClass == null) ?
                (loansDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoansDto")) : loansDtoClass);
        defineSerialClass(LoanInfoDtoId, (loanInfoDtoClass == null) ?
                (loanInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoanInfoDto")) : loanInfoDtoClass);
        defineSerialClass(LoansInfoDtoId, (loansInfoDtoClass == null) ?
                (loansInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoansInfoDto")) : loansInfoDtoClass);
        defineSerialClass(LoginDtoId, (loginDtoClass == null) ?
                (loginDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoginDto")) : loginDtoClass);
        defineSerialClass(PeriodicRequestsDtoId, (periodicRequestsDtoClass == null) ?
                (periodicRequestsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestsDto")) : periodicRequestsDtoClass);
        defineSerialClass(PeriodicRequestDtoId, (periodicRequestDtoClass == null) ?
                (periodicRequestDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestDto")) : periodicRequestDtoClass);
        defineSerialClass(PayLoanDtoId, (payLoanDtoClass == null) ?
                (payLoanDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PayLoanDto")) : payLoanDtoClass);
        defineSerialClass(ReferenceDtoId, (referenceDtoClass == null) ?
                (referenceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReferenceDto")) : referenceDtoClass);
        // TransferConstraintDtoId 35 lands in slot 32 and PurchaseDtoId 36 in slot 33 on the next
        // call, both ahead of the smaller id 34.
        defineSerialClass(TransferConstraintDtoId, (transferConstraintDtoClass == null) ? (transferConstraintDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TransferConstraintDto")) : transferConstraintDtoClass);
        defineSerialClass(PurchaseDtoId, (purchaseDtoClass == null) ?
                (purchaseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PurchaseDto")) : purchaseDtoClass);
        // IbanDtoId 34 goes into slot 34, directly after PurchaseDtoId 36 in slot 33, so the id
        // column of serialVersionIds is not sorted. A search by id therefore cannot assume
        // ascending order, for example it cannot stop at the first stored id that is larger than
        // the one it is looking for.
        defineSerialClass(IbanDtoId, (ibanDtoClass == null) ?
                (ibanDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.IbanDto")) : ibanDtoClass);
        defineSerialClass(IbanTransferDtoId, (ibanTransferDtoClass == null) ? (ibanTransferDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferDto")) : ibanTransferDtoClass);
        defineSerialClass(ServiceConstraintDtoId, (serviceConstraintDtoClass == null) ? (serviceConstraintDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ServiceConstraintDto")) : serviceConstraintDtoClass);
        // IbanTransferStatusDtoId 57 is registered between ServiceConstraintDtoId 44 and
        // PaymentServicesDtoId 45, another place where call order and id order differ.
        defineSerialClass(IbanTransferStatusDtoId, (ibanTransferStatusDtoClass == null) ? (ibanTransferStatusDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferStatusDto")) : ibanTransferStatusDtoClass);
        defineSerialClass(PaymentServicesDtoId, (paymentServicesDtoClass == null) ? (paymentServicesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentServicesDto")) : paymentServicesDtoClass);
        defineSerialClass(PaymentServiceDtoId, (paymentServiceDtoClass == null) ? (paymentServiceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentServiceDto")) : paymentServiceDtoClass);
        // The id named PaymentDtoId is paired with the class loaded from the name ending in
        // PaymentDetailDto, which is then kept in paymentDetailDtoClass. The pairing is fixed only
        // by the two arguments of this call, not by any match between the constant's name and the
        // class name.
        defineSerialClass(PaymentDtoId, (paymentDetailDtoClass == null) ? (paymentDetailDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentDetailDto")) : paymentDetailDtoClass);
        defineSerialClass(InputParametersDtoId, (inputParametersDtoClass == null) ? (inputParametersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.InputParametersDto")) : inputParametersDtoClass);
        defineSerialClass(OutputParametersDtoId, (outputParametersDtoClass == null) ? (outputParametersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.OutputParametersDto")) : outputParametersDtoClass);
        defineSerialClass(PaymentParameterDtoId, (paymentParameterDtoClass == null) ? (paymentParameterDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentParameterDto")) : paymentParameterDtoClass);
        defineSerialClass(PaymentParametersDtoId, (paymentParametersDtoClass == null) ? (paymentParametersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentParametersDto")) : paymentParametersDtoClass);
        defineSerialClass(PaymentPreviewDtoId, (paymentPreviewDtoClass == null) ? (paymentPreviewDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentPreviewDto")) : paymentPreviewDtoClass);
        defineSerialClass(PaymentsParametersDtoId, (paymentsParametersDtoClass == null) ? (paymentsParametersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.PaymentsParametersDto")) : paymentsParametersDtoClass);

        // This group registers the ids 41, 42, 37, 38 and 39 in that order, so within it the table
        // again runs out of numeric order.
        defineSerialClass(AutoTransfersDtoId, (autoTransfersDtoClass == null) ? (autoTransfersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AutoTransfersDto")) : autoTransfersDtoClass);
        defineSerialClass(AutoTransferDtoId, (autoTransferDtoClass == null) ? (autoTransferDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDto")) : autoTransferDtoClass);
        defineSerialClass(AutoTransferDetailsDtoId, (autoTransferDetailsDtoClass == null) ? (autoTransferDetailsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailsDto")) : autoTransferDetailsDtoClass);
        defineSerialClass(AutoTransferDetailDtoId, (autoTransferDetailDtoClass == null) ? (autoTransferDetailDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailDto")) : autoTransferDetailDtoClass);
        defineSerialClass(DestinationAutoTransferDetailsDtoId, (destinationAutoTransferDetailsDtoClass == null) ? (destinationAutoTransferDetailsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailsDto")) : destinationAutoTransferDetailsDtoClass);

        defineSerialClass(ChequeDtoId, (chequeDtoClass == null) ? (chequeDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequeDto")) : chequeDtoClass);
        defineSerialClass(ChequesDtoId, (chequesDtoClass == null) ? (chequesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequesDto")) : chequesDtoClass);
        // DepositWithGroupInterestDto here is the short id constant 55, not the class of the same
        // simple name; that class is loaded from the string and kept in
        // depositWithGroupInterestDtoClass.
        defineSerialClass(DepositWithGroupInterestDto, (depositWithGroupInterestDtoClass == null) ? (depositWithGroupInterestDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestDto")) : depositWithGroupInterestDtoClass);
        defineSerialClass(DepositWithGroupInterestsDto, (depositWithGroupInterestsDtoClass == null) ? (depositWithGroupInterestsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestsDto")) : depositWithGroupInterestsDtoClass);
        // DepositBillPaymentDtoID, value 62, is spelled with a capital ID ending, and the call
        // must use that exact spelling for the name to resolve.
        defineSerialClass(DepositBillPaymentDtoID, (depositBillPaymentDtoClass == null) ? (depositBillPaymentDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DepositBillPaymentDto")) : depositBillPaymentDtoClass);
        defineSerialClass(BillReportsDto, (billReportsDtoClass == null) ? (billReportsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BillReportsDto")) : billReportsDtoClass);
        defineSerialClass(BillReportDto, (billReportDtoClass == null) ? (billReportDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BillReportDto")) : billReportDtoClass);
        // Like the others, this call stores the loaded class in its field before defineSerialClass
        // records it, so the field and the table entry refer to the same Class object.
        defineSerialClass(ReceiptDestinationParameterDto, (receiptDestinationParameterDtoClass == null) ?
                (receiptDestinationParameterDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationParameterDto")) : receiptDestinationParameterDtoClass);
        defineSerialClass(ReceiptDestinationDto, (receiptDestinationDtoClass == null) ? (receiptDestinationDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto")) : receiptDestinationDtoClass);
        defineSerialClass(ReceiptDto, (receiptDtoClass == null) ? (receiptDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDto")) : receiptDtoClass);
        defineSerialClass(ReceiptsDto, (receiptsDtoClass == null) ? (receiptsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptsDto")) : receiptsDtoClass);
        defineSerialClass(AchTransferDto, (achTransferDtoClass == null) ? (achTransferDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AchTransferDto")) : achTransferDtoClass);
        defineSerialClass(AchTransfersDto, (achTransfersDtoClass == null) ? (achTransfersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AchTransfersDto")) : achTransfersDtoClass);
        defineSerialClass(TopupListDto, (topupListDtoClass == null) ? (topupListDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TopupListDto")) : topupListDtoClass);
        defineSerialClass(TopupInfoDto, (topupInfoDtoClass == null) ? (topupInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TopupInfoDto")) : topupInfoDtoClass);
        defineSerialClass(TopupChargesDto, (topupChargesDtoClass == null) ? (topupChargesDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TopupChargesDto")) : topupChargesDtoClass);
        defineSerialClass(TopupDto, (topupDtoClass == null) ? (topupDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TopupDto")) : topupDtoClass);
        // The id constant BillReportage, value 75, is registered with the class whose name ends in
        // BillReportageDto, kept in billReportageDtoClass.
        defineSerialClass(BillReportage, (billReportageDtoClass == null) ? (billReportageDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BillReportageDto")) : billReportageDtoClass);
        defineSerialClass(HotBillingDto, (hotBillingDtoClass == null) ? (hotBillingDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HotBillingDto")) : hotBillingDtoClass);
        defineSerialClass(SessionDtoId, (sessionDtoClass == null) ? (sessionDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.SessionDto")) : sessionDtoClass);
        defineSerialClass(AppConfigDto, (appConfigDtoClass == null) ? (appConfigDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AppConfigDto")) : appConfigDtoClass);
        defineSerialClass(UserInfoDto, (userInfoDtoClass == null) ? (userInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.UserInfoDto")) : userInfoDtoClass);
        // The id constant IbanInformationDto, value 80, is registered with the class loaded from
        // the name ending in IbanInfoDto, which is kept in ibanInfoDtoClass.
        defineSerialClass(IbanInformationDto, (ibanInfoDtoClass == null) ? (ibanInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.IbanInfoDto")) : ibanInfoDtoClass);
        defineSerialClass(ContactDto, (contactDtoClass == null) ? (contactDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ContactDto")) : contactDtoClass);
        defineSerialClass(ContactInfoDto, (contactInfoDtoClass == null) ? (contactInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ContactInfoDto")) : contactInfoDtoClass);
        defineSerialClass(ContactAndInfoDto, (contactAndInfoDtoClass == null) ? (contactAndInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoDto")) : contactAndInfoDtoClass);
        defineSerialClass(ContactAndInfoFullDto, (contactAndInfoFullDtoClass == null) ? (contactAndInfoFullDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoFullDto")) : contactAndInfoFullDtoClass);
        defineSerialClass(TileInfoDtoID, (tileInfoDtoClass == null) ? (tileInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TileInfoDto")) : tileInfoDtoClass);
        defineSerialClass(BranchOnMapInfoDto, (branchOnMapInfoDtoClass == null) ? (branchOnMapInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoDto")) : branchOnMapInfoDtoClass);
        defineSerialClass(BranchOnMapInfoListDto, (branchOnMapInfoListDtoClass == null) ? (branchOnMapInfoListDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoListDto")) : branchOnMapInfoListDtoClass);
        defineSerialClass(AtmOnMapInfoDto, (atmOnMapInfoDtoClass == null) ? (atmOnMapInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoDto")) : atmOnMapInfoDtoClass);
        defineSerialClass(AtmOnMapInfoListDto, (atmOnMapInfoListDtoClass == null) ? (atmOnMapInfoListDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoListDto")) : atmOnMapInfoListDtoClass);
        defineSerialClass(ChequeBookDto, (chequeBookDtoClass == null) ? (chequeBookDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequeBookDto")) : chequeBookDtoClass);
        defineSerialClass(ChequeBooksDto, (chequeBooksDtoClass == null) ? (chequeBooksDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequeBooksDto")) : chequeBooksDtoClass);
        defineSerialClass(ChequeInChequeBookDto, (chequeInChequeBookDtoClass == null) ? (chequeInChequeBookDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequeInChequeBookDto")) : chequeInChequeBookDtoClass);
        defineSerialClass(ChequesInChequeBookDto, (chequesInChequeBookDtoClass == null) ? (chequesInChequeBookDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ChequesInChequeBookDto")) : chequesInChequeBookDtoClass);
        // ErrorDto here is the short constant 95; the string names the ErrorDto class that is
        // loaded and stored alongside it.
        defineSerialClass(ErrorDto, (errorDtoClass == null) ? (errorDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ErrorDto")) : errorDtoClass);
        defineSerialClass(LoanRowDto, (loanRowDtoClass == null) ? (loanRowDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.LoanRowDto")) : loanRowDtoClass);
        defineSerialClass(ErrorParametersDto, (errorParametersDtoClass == null) ? (errorParametersDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto")) : errorParametersDtoClass);
        defineSerialClass(CardlessCashResponseDto, (cardlessCashResponseDtoClass == null) ? (cardlessCashResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashResponseDto")) : cardlessCashResponseDtoClass);
        defineSerialClass(CardlessCashReportDto, (cardlessCashReportDtoClass == null) ? (cardlessCashReportDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportDto")) : cardlessCashReportDtoClass);
        defineSerialClass(CardlessCashReportsDto, (cardlessCashReportsDtoClass == null) ? (cardlessCashReportsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportsDto")) : cardlessCashReportsDtoClass);
        defineSerialClass(KartablStatusCountDtoId, (kartablStatusCountDtoClass == null) ? (kartablStatusCountDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountDto")) : kartablStatusCountDtoClass);
        defineSerialClass(KartablStatusCountsDtoId, (kartablStatusCountsDtoClass == null) ? (kartablStatusCountsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountsDto")) : kartablStatusCountsDtoClass);
        defineSerialClass(KartablListDtoId, (kartablListDtoClass == null) ? (kartablListDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.KartablListDto")) : kartablListDtoClass);
        defineSerialClass(KartablDtoId, (kartablDtoClass == null) ? (kartablDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.KartablDto")) : kartablDtoClass);
        defineSerialClass(KartablGeneralDtoId, (kartablGeneralDtoClass == null) ? (kartablGeneralDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.KartablGeneralDto")) : kartablGeneralDtoClass);
        defineSerialClass(RegisterDeviceDtoId, (registerDeviceDtoClass == null) ? (registerDeviceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.RegisterDeviceDto")) : registerDeviceDtoClass);
        // The id constant SaveContactDto, value 107, is registered with the class loaded from the
        // name ending in SaveContactDataResponseDto, which is kept in
        // saveContactDataResponseDtoClass.
        defineSerialClass(SaveContactDto, (saveContactDataResponseDtoClass == null) ? (saveContactDataResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.SaveContactDataResponseDto")) : saveContactDataResponseDtoClass);
        // From here the id constants start with a lowercase letter, while the loaded class names,
        // given as strings, start with an uppercase one; the constant supplies only the number.
        defineSerialClass(deviceDto, (deviceDtoClass == null) ? (deviceDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DeviceDto")) : deviceDtoClass);
        defineSerialClass(deviceDataResponseDto, (deviceDataResponseDtoClass == null) ? (deviceDataResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.DeviceDataResponseDto")) : deviceDataResponseDtoClass);
        defineSerialClass(topUpByDepositDto, (topUpByDepositDtoClass == null) ? (topUpByDepositDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TopUpByDepositDto")) : topUpByDepositDtoClass);
        defineSerialClass(hotBillingByDepositDto, (hotBillingByDepositDtoClass == null) ? (hotBillingByDepositDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HotBillingByDepositDto")) : hotBillingByDepositDtoClass);
        defineSerialClass(hotBillingPreviewsDto, (hotBillingPreviewsDtoClass == null) ? (hotBillingPreviewsDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsDto")) : hotBillingPreviewsDtoClass);
        defineSerialClass(hotBillingPreviewsResponseDto, (hotBillingPreviewsResponseDtoClass == null) ? (hotBillingPreviewsResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsResponseDto")) : hotBillingPreviewsResponseDtoClass);
        defineSerialClass(receiptOrderedParameterDto, (receiptOrderedParameterDtoClass == null) ? (receiptOrderedParameterDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOrderedParameterDto")) : receiptOrderedParameterDtoClass);
        defineSerialClass(commissionResultInfoDto, (commissionResultInfoDtoClass == null) ? (commissionResultInfoDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CommissionResultInfoDto")) : commissionResultInfoDtoClass);
        defineSerialClass(receiptOperationalParameterDto, (receiptOperationalParameterDtoClass == null) ? (receiptOperationalParameterDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOperationalParameterDto")) : receiptOperationalParameterDtoClass);
        defineSerialClass(batchBillPaymentResultDto, (batchBillPaymentResultDtoClass == null) ? (batchBillPaymentResultDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BatchBillPaymentResultDto")) : batchBillPaymentResultDtoClass);
        defineSerialClass(batchBillPaymentResponseDto, (batchBillPaymentResponseDtoClass == null) ? (batchBillPaymentResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BatchBillPaymentResponseDto")) : batchBillPaymentResponseDtoClass);
        defineSerialClass(customerInformationResponseDto, (customerInformationResponseDtoClass == null) ? (customerInformationResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.CustomerInformationResponseDto")) : customerInformationResponseDtoClass);
        // rtgsReportsResponseDto, value 121, is registered directly after
        // customerInformationResponseDto, value 119, and takes the next free slot.
        defineSerialClass(rtgsReportsResponseDto, (rtgsReportsResponseDtoClass == null) ? (rtgsReportsResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.RtgsReportsResponseDto")) : rtgsReportsResponseDtoClass);
        defineSerialClass(transferDetailDto, (transferDetailDtoClass == null) ? (transferDetailDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.TransferDetailDto")) : transferDetailDtoClass);
        defineSerialClass(bankDto, (bankDtoClass == null) ? (bankDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BankDto")) : bankDtoClass);
        defineSerialClass(banksDto, (banksDtoClass == null) ? (banksDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.BanksDto")) : banksDtoClass);
        // This last call is the 118th, so it fills slot 117 and leaves currentSize at 118 when the
        // block finishes. A new registration added after it takes slot 118, and the arrays hold
        // initSize entries in all.
        defineSerialClass(harimResponseDto, (harimResponseDtoClass == null) ? (harimResponseDtoClass = classForName("com.ixnolin.ebank.mobilebanking.api.dto.HarimResponseDto")) : harimResponseDtoClass);
    }

    /**
     * Loads a class by its fully qualified name with Class.forName, which also runs that class's
     * static initialization. It turns the checked ClassNotFoundException into NoClassDefFoundError
     * so the static block can call it without a throws clause. Because NoClassDefFoundError is an
     * Error, the JVM rethrows it from this class's static block as it is instead of wrapping it in
     * ExceptionInInitializerError. SerialVersionIds is then left in an erroneous state in which
     * later uses also fail with NoClassDefFoundError, so one misspelled name in the static block
     * makes the whole registry unavailable.
     */
    static Class classForName(String s) {
        try {
            // The one-argument Class.forName uses the class loader that defined SerialVersionIds,
            // so every name in the static block must be reachable from that loader.
            return Class.forName(s);
        } catch (ClassNotFoundException exception) {
            // Only the message of the ClassNotFoundException is carried into the new error,
            // through its String constructor; no cause is set on it.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /**
     * Appends one id and class pair: both arrays are written at index currentSize, which then
     * moves up by one, so the n-th call fills slot n - 1. It does not look for an existing entry
     * with the same id or the same class. It runs only from the static block, which the JVM
     * executes once, under its class initialization lock, so these writes do not race with one
     * another.
     */
    private static void defineSerialClass(short id, Class aClass) {
        // Writing before incrementing leaves currentSize equal to the number of filled slots when
        // the method returns. For example, the first call writes slot 0 and leaves currentSize at
        // 1, and the 118th writes slot 117 and leaves it at 118.
        serialVersionIds[currentSize] = id;
        serialClasses[currentSize] = aClass;
        // currentSize is a short. The ++ widens it to int and narrows the result back to short,
        // which is lossless here because the count never gets near the short limit of 32767.
        currentSize++;
        if (currentSize > initSize)
            throw new RuntimeException("Serial classes array size must be greater than " + initSize);
    }
}
