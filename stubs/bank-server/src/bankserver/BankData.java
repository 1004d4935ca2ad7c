// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank's state, read once from seed.json (Gson, field names as in the file) and then changed
 * only in memory. Later issues add their sections here and to the seed.
 */
final class BankData {

    /** Idle time after which a session is refused with general_expireSession. */
    long sessionTimeoutSeconds = 600;
    List<Customer> customers = new ArrayList<>();
    /** An AppConfigDto as JSON: the APPCONFIG reply is built from it. */
    JsonObject appConfig = new JsonObject();
    /** The remote log settings, a LogConfigResponseDto as JSON (BankServer: logConfigServer/logConfig). */
    JsonObject logConfig = new JsonObject();

    static final class Customer {
        String username;
        String password;
        String secondPassword;
        String persianName;
        String foreignName;
        /** One-time codes of the customer's counter token, used in order; none = no OTP login. */
        List<String> otpCodes = new ArrayList<>();
        int passwordValidDays = 90;
        /** Set: the app makes the customer change the username after sign-in (CHANGEUSERNAME clears it). */
        boolean forceChangeUserName;
        List<Device> devices = new ArrayList<>();
        /** Approval (kartabl) items waiting for or done by the customer. */
        List<Kartabl> kartabl = new ArrayList<>();
        /** The customer's deposits with their movements, cheques and periodic services. */
        List<Deposit> deposits = new ArrayList<>();
        /** The customer's saved contacts (CONTACTINFOFULL, SAVECONTACT). */
        List<Contact> contacts = new ArrayList<>();
        /** The customer's bank cards, each drawing on one of the deposits (CardCommands). */
        List<Card> cards = new ArrayList<>();
        /** The customer's loans with their installments (LoanCommands). */
        List<Loan> loans = new ArrayList<>();

        transient int otpCounter;
        transient long passwordExpiresAt;
        transient long lastLoginTime;

        Device device(String id) {
            for (Device d : devices)
                if (d.id.equals(id))
                    return d;
            return null;
        }
    }

    static final class Device {
        String id;
        String model;
        /** VALID or EXPIRED. */
        String status = "VALID";
        /** As REGISTERDEVICE sent them. */
        String versionNumber;
        String instanceId;
        /** The address it registered from, then the one of its last sign-in. */
        String ipAddress;
        /** Seed only: the registration's age; load turns it into registeredAt. */
        int daysAgo;
        transient long registeredAt;
        transient long lastLoginTime;
    }

    static final class Kartabl {
        /** A KartablStatus name: WAITING_OR_CREATED, ... */
        String status;
        String id;
        String description;
        /** A KartablableServiceNameType name: NORMAL_TRANSFER, ... */
        String serviceName;
        String sourceDeposit;
        /** The deposit (by number) or IBAN an approved item pays to. */
        String destination;
        BigDecimal amount;
        String currency = "IRR";
        int daysAgo;
        int expiresInDays = 7;
        boolean approvable;
        boolean cancellable;
        boolean userViewed;
        /** Set on first use (KartablCommands) from daysAgo; the last status change starts there too. */
        transient long creationDate;
        transient long lastStatusChangeDate;
    }

    /** A saved contact of the customer with its deposit, card, loan and IBAN numbers. */
    static final class Contact {
        long id;
        String name;
        String lastName;
        String foreignName;
        String foreignLastName;
        String email;
        String mobile;
        List<ContactInfo> infos = new ArrayList<>();
    }

    static final class ContactInfo {
        long id;
        String title;
        String value;
        String note;
        /** deposit, card, loan or iban. */
        String type;
    }

    /** A rate of the info desk: the bank's buying and selling price of one currency. */
    static final class CurrencyRate {
        String code;
        double buy;
        double sell;
    }

    /** A deposit interest plan (R) or a loan plan (lo). */
    static final class Plan {
        String code;
        String title;
        String description;
        String currency = "IRR";
        double rate;
        String group;
    }

    /** An ATM on the map (UPDATEATMMAP). */
    static final class Atm {
        double latitude;
        double longitude;
    }

    List<Atm> atms = new ArrayList<>();
    List<CurrencyRate> currencyRates = new ArrayList<>();
    List<Plan> interestPlans = new ArrayList<>();
    List<Plan> loanPlans = new ArrayList<>();

    /** A deposit; balance is the current one, and the statement holds its movements, newest last. */
    static final class Deposit {
        String number;
        /** DepositDto.group: 0 current, 7 savings, 9 long-term ... */
        int group;
        String currency = "IRR";
        String iban;
        String nickName;
        boolean chequeAsWithdrawalMethod;
        BigDecimal balance = BigDecimal.ZERO;
        BigDecimal blocked = BigDecimal.ZERO;
        List<Movement> statement = new ArrayList<>();
        List<ChequeBook> chequeBooks = new ArrayList<>();
        /** Cheques paid into this deposit (LASTCHEQUESSTATUS T). */
        List<Cheque> incomingCheques = new ArrayList<>();
        List<Periodic> periodics = new ArrayList<>();

        /** Books the money and appends the movement (a negative amount is a debit). */
        Movement post(BigDecimal amount, String description, String payId) {
            Movement m = new Movement();
            m.id = number + "-" + (statement.size() + 1);
            m.date = System.currentTimeMillis();
            m.amount = amount;
            m.description = description;
            m.payId = payId;
            balance = balance.add(amount);
            statement.add(m);
            return m;
        }
    }

    static final class Movement {
        String id;
        /** Seed only: the movement's age; load turns it into date. */
        int daysAgo;
        transient long date;
        BigDecimal amount;
        String description;
        String payId;
        /** The customer's own note (SDSN). */
        String note;
        /** The other party of a debit (RECEIPT): its type (DEPOSIT, IBAN, CARD, LOAN, BILL ...), number and owner; none when null. */
        String toType;
        String to;
        String toOwner;
        /** The operation's own reference number (RECEIPT); the movement's id without one. */
        String reference;

        /** Records the other party and the reference of this debit. */
        Movement to(String type, String number, String owner, String reference) {
            toType = type;
            to = number;
            toOwner = owner;
            this.reference = reference;
            return this;
        }
    }

    static final class ChequeBook {
        long number;
        int daysAgo;
        transient long issueDate;
        int pageCount;
        /** Number of the first leaf; the others follow it. */
        long firstCheque;
        /** Leaves that are not unused; load adds the unused ones. */
        List<Leaf> leaves = new ArrayList<>();
    }

    /** One leaf of a cheque book; status is a ChequeStatusType code (U unused, A registered, C cashed, I blocked ...). */
    static final class Leaf {
        String number;
        String status = "U";
        BigDecimal amount;
        Long dueDate;
        String comment;
        String blockReason;
        String passDocumentNumber;
        transient long changeDate;
    }

    static final class Cheque {
        String number;
        BigDecimal amount;
        /** ChequeDto status text. */
        String status;
        int daysAgo;
        String payId;
    }

    static final class Periodic {
        long id;
        /** BILL_SERVICE (statement) or BALANCE_SERVICE. */
        String requestType;
        /** DAILY, WEEKLY or MONTHLY. */
        String durationType;
    }

    static final class Branch {
        String code;
        String name;
        String address;
        String phone;
        /** Position on the map (UPDATEBARANCHMAP); a branch without one is not on the map. */
        Double latitude;
        Double longitude;
    }

    /** The transfers section of the seed: limits per transfer type, other banks, known IBANs (TransferCommands). */
    JsonObject transfers = new JsonObject();
    /** Two-step operations waiting for their confirmation, by request id (Confirmations). */
    final transient Map<Long, Confirmations.Pending> pending = new HashMap<>();
    transient long lastRequestId = 700000;
    /** Mobile bills parked by DEPOSITHB / HB until APBYDEPOSIT / AP, by request id (PayReportsCommands). */
    final transient Map<Long, MobileBill> parkedMobileBills = new HashMap<>();
    /** Utility bills the bank can collect (PayReportsCommands: DBP, BRP). */
    List<Bill> bills = new ArrayList<>();

    static final class Bill {
        String billId;
        String payId;
        String title;
        /** The utility's kind, as the app shows it. */
        String type;
        String subCompanyCode;
        BigDecimal amount;
        /** When the bill was paid (ms); null while it is unpaid. */
        Long paidAt;
        String referenceNumber;
    }

    /** RTGS transfers already made, for the RTGS report (PayReportsCommands: RTGSREPORT). */
    List<RtgsTransfer> rtgsTransfers = new ArrayList<>();

    static final class RtgsTransfer {
        String username;
        String serial;
        String source;
        String iban;
        String firstName;
        String lastName;
        /** The destination bank's IBAN code (transfers.banks). */
        String bankCode;
        BigDecimal amount;
        /** RtgsTransferStatus code, 1 to 9. */
        String statusCode;
        String confirmNumber;
        String description;
        int daysAgo;
        /** When it was registered; load sets it from daysAgo. */
        transient long at;
    }

    /** Mobile operators that sell top-up charges (PayReportsCommands: GETTOPUP, DEPOSITTOPUP). */
    List<TopupOperator> topupOperators = new ArrayList<>();

    static final class TopupOperator {
        String title;
        /** HamrahAval, Irancell or Rightel: the app picks the logo by it. */
        String foreignTitle;
        List<String> prefixes = new ArrayList<>();
        List<BigDecimal> charges = new ArrayList<>();
    }

    /** Other payment services and their payment profiles (PayReportsCommands: PAYMENTSERVICES ...). */
    List<PaymentService> paymentServices = new ArrayList<>();

    static final class PaymentService {
        String id;
        String title;
        String foreignTitle;
        List<PaymentProfile> payments = new ArrayList<>();
    }

    static final class PaymentProfile {
        String id;
        String title;
        String foreignTitle;
        String description;
        /** The amount of every payment of this profile; null when an "amount" input gives it. */
        BigDecimal fixAmount;
        List<PaymentInput> inputs = new ArrayList<>();
    }

    static final class PaymentInput {
        String id;
        String title;
        int minLength;
        int maxLength;
    }

    /** ACH transfers already sent, for the ACH report (PayReportsCommands: AchReport, CANCELACHTRANSFER). */
    List<AchTransfer> achTransfers = new ArrayList<>();

    static final class AchTransfer {
        String username;
        String serial;
        String source;
        String iban;
        String ownerName;
        BigDecimal amount;
        /** READY (waiting for the next settlement cycle, so cancelable), SETTLED, CANCELED ... */
        String status;
        String note;
        String payId;
        int daysAgo;
        /** When it was registered; load sets it from daysAgo. */
        transient long at;

        boolean cancelable() {
            return "READY".equals(status);
        }
    }

    /** Runs of other customers' standing orders into a customer's deposit (PayReportsCommands: DESTINATIONAUTOTRANSFERLIST). */
    List<IncomingRun> incomingStandingOrderRuns = new ArrayList<>();

    static final class IncomingRun {
        String serial;
        String runSerial;
        String source;
        String target;
        BigDecimal amount;
        boolean successful;
        String status;
        String docNumber;
        String payId;
        int daysAgo;
    }

    /** Mobile phone bills, mid-term (hot) and end-of-term (PayReportsCommands: PREVIEWHB ...). */
    List<MobileBill> mobileBills = new ArrayList<>();

    static final class MobileBill {
        /** 0 and ten digits. */
        String phoneNumber;
        String title;
        String foreignTitle;
        boolean hotBill;
        /** What is still to pay; 0 once paid. */
        BigDecimal amount;
        String billId;
        String payId;
    }

    /**
     * Standing orders registered through ADDAUTOTRANSFER and TAR; those of the seed give their
     * customer by username only ({"username": ...}) and their start by startDaysAgo.
     */
    List<TransferCommands.StandingOrder> standingOrders = new ArrayList<>();

    /** A bank card: its PIN, CVV2 and expiry (YYMM, Persian calendar) and the deposit it draws on. */
    static final class Card {
        String number;
        String deposit;
        String pin;
        String cvv2;
        String expires;
        /** CardStatus code: 0 OK, 1 HOT (blocked by its owner) ... */
        byte status;
        /** One-time PIN sent by HARIM, accepted once in place of the PIN. */
        transient String harimCode;
    }

    /** A loan; its installments are due daysFromNow days from now (negative = past). */
    static final class Loan {
        String number;
        BigDecimal amount = BigDecimal.ZERO;
        String status;
        String currency = "IRR";
        /** The deposit its installments are paid from automatically. */
        String deposit;
        List<Installment> installments = new ArrayList<>();
    }

    static final class Installment {
        int daysFromNow;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
    }

    /** Leaf counts a customer may ask for in a new cheque book. */
    List<Integer> chequeBookSheets = new ArrayList<>();
    List<Branch> branches = new ArrayList<>();

    static BankData load(Path seed) throws IOException {
        BankData data;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, BankData.class);
        }
        long now = System.currentTimeMillis();
        for (Customer c : data.customers) {
            c.passwordExpiresAt = now + c.passwordValidDays * 86_400_000L;
            for (Device d : c.devices)
                d.registeredAt = now - d.daysAgo * 86_400_000L;
        }
        for (RtgsTransfer t : data.rtgsTransfers)
            t.at = now - t.daysAgo * 86_400_000L;
        for (AchTransfer t : data.achTransfers)
            t.at = now - t.daysAgo * 86_400_000L;
        for (Customer c : data.customers) {
            for (Deposit d : c.deposits) {
                for (Movement m : d.statement)
                    m.date = now - m.daysAgo * 86_400_000L;
                for (ChequeBook b : d.chequeBooks) {
                    b.issueDate = now - b.daysAgo * 86_400_000L;
                    List<Leaf> all = new ArrayList<>();
                    for (long n = b.firstCheque; n < b.firstCheque + b.pageCount; n++) {
                        Leaf leaf = null;
                        for (Leaf given : b.leaves)
                            if (given.number.equals(String.valueOf(n)))
                                leaf = given;
                        if (leaf == null) {
                            leaf = new Leaf();
                            leaf.number = String.valueOf(n);
                        }
                        leaf.changeDate = b.issueDate;
                        all.add(leaf);
                    }
                    b.leaves = all;
                }
            }
        }
        for (TransferCommands.StandingOrder o : data.standingOrders) {
            o.customer = data.customer(o.customer.username);
            o.registeredAt = now - o.startDaysAgo * 86_400_000L;
            com.kishware.date.JalaliCalendar start = new com.kishware.date.JalaliCalendar(new java.util.Date(o.registeredAt));
            o.startsAt = String.valueOf(start.get(java.util.Calendar.YEAR) * 10000 + (start.get(java.util.Calendar.MONTH) + 1) * 100 + start.get(java.util.Calendar.DAY_OF_MONTH));
        }
        return data;
    }

    /** The customer's deposit with this number, or InvalidDeposit. */
    static Deposit deposit(Customer customer, String number) {
        for (Deposit d : customer.deposits)
            if (d.number.equals(number))
                return d;
        throw new BankError("InvalidDeposit");
    }

    Customer customer(String username) {
        for (Customer c : customers)
            if (c.username.equals(username))
                return c;
        return null;
    }
}
