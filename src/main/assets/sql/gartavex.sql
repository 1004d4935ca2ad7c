-- Schema of gartavex.db (user/password login) and card.db (card login and no session).
-- SQLiteDatabaseHelper runs this script and then map_datas.sql on both files, inside the
-- transaction of SQLiteOpenHelper.onCreate: no BEGIN/COMMIT and no PRAGMA user_version here,
-- the helper sets the version itself.
--
-- Every table has _id (Entity reads BaseColumns._ID). Column types follow the entities:
--   amounts (BigDecimal) are written with String.valueOf and read back with new BigDecimal(...),
--   so they stay TEXT; dates are epoch milliseconds written as strings, TEXT as well;
--   booleans are 0/1 INTEGERs; enums are stored by name as TEXT;
--   *id columns hold the _id of the row they refer to (or -1 when there is none).

-- net.gartavex.Registry; read and written through DBType.LOGIN only.
CREATE TABLE registry (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    keyname TEXT,
    keydata TEXT
);

-- Currency, CurrencyRepository. Rows are seeded at the end of this script.
CREATE TABLE currencys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    code TEXT,
    description TEXT,
    ispreferred INTEGER DEFAULT 0,
    fromserver INTEGER DEFAULT 0
);

-- CurrencyRate, CurrencyRateRepository.
CREATE TABLE currencyrates (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    currencyid INTEGER,
    shopingprice TEXT,
    sellingprice TEXT,
    updatedat TEXT
);

-- Card, CardRepository.
CREATE TABLE cards (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number TEXT,
    name TEXT,
    currencyid INTEGER,
    type TEXT,
    withdrawable TEXT,
    netdeposited TEXT,
    updatedat TEXT,
    isactive INTEGER DEFAULT 0,
    isremoved INTEGER DEFAULT 0,
    ownership TEXT,
    ispreferred INTEGER DEFAULT 0,
    status TEXT,
    iban TEXT
);

-- Deposit, DepositRepository; sheets is a comma separated list.
CREATE TABLE deposits (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sheets TEXT,
    number TEXT,
    name TEXT,
    currencyid INTEGER,
    type TEXT,
    withdrawable TEXT,
    netdeposited TEXT,
    updatedat TEXT,
    iban TEXT,
    isremoved INTEGER DEFAULT 0,
    ownership TEXT,
    ispreferred INTEGER DEFAULT 0,
    blockedbalance TEXT,
    ischequeaswithdrawalmethod INTEGER DEFAULT 0,
    userasset INTEGER DEFAULT 0,
    canbesource INTEGER DEFAULT 0,
    canbedestination INTEGER DEFAULT 0
);

-- Loan, LoanRepository.
CREATE TABLE loans (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number TEXT,
    name TEXT,
    amount TEXT,
    status TEXT,
    immaturecount INTEGER,
    overduedcount INTEGER,
    payedoffcount INTEGER,
    nextinstallmentat TEXT,
    overduedamount TEXT,
    penaltysamount TEXT,
    isremoved INTEGER DEFAULT 0,
    updatedat TEXT,
    detailavailable INTEGER DEFAULT 0,
    automaticpayment TEXT,
    currencyid INTEGER,
    ispayable INTEGER DEFAULT 0,
    totalinstallmentsamount TEXT,
    totalunpaidamount TEXT,
    totalpaidamount TEXT
);

-- Installment, InstallmentRepository.
CREATE TABLE Installment (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    loanNumber TEXT,
    payStatus TEXT,
    penaltyAmount TEXT,
    unpaidAmount TEXT,
    payedAmount TEXT,
    currencyId INTEGER,
    delayDay INTEGER,
    payDate TEXT
);

-- Statement, StatementRepository.
CREATE TABLE statements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    financialaccountid INTEGER,
    changeamount TEXT,
    withdrawable TEXT,
    committedat TEXT,
    servernote TEXT,
    currencyid INTEGER
);

-- CardStatement, CardStatementRepository: the Statement columns and one more.
CREATE TABLE cardStatements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    financialaccountid INTEGER,
    changeamount TEXT,
    withdrawable TEXT,
    committedat TEXT,
    servernote TEXT,
    currencyid INTEGER,
    statementnumber TEXT
);

-- DepositStatement, DepositStatementRepository: the Statement columns and four more.
CREATE TABLE depositStatements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    financialaccountid INTEGER,
    changeamount TEXT,
    withdrawable TEXT,
    committedat TEXT,
    servernote TEXT,
    currencyid INTEGER,
    clientnote TEXT,
    statementId TEXT,
    description TEXT,
    payId TEXT
);

-- Transaction, TransactionRepository.
CREATE TABLE transactions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sourceid INTEGER,
    sourcetag TEXT,
    targetid INTEGER,
    targettag TEXT,
    type TEXT,
    amount TEXT,
    committedat TEXT,
    referralnumber TEXT,
    description TEXT,
    currencyid INTEGER,
    note TEXT
);

-- Cheque, ChequeRepository.
CREATE TABLE cheques (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number TEXT,
    amount TEXT,
    status TEXT,
    maturesat TEXT,
    changedat TEXT,
    type TEXT,
    chequebookid INTEGER,
    depositid INTEGER,
    updatedat TEXT,
    registerdate TEXT,
    currencyid INTEGER,
    payId TEXT
);

-- ChequeBook, ChequeBookRepository.
CREATE TABLE chequebook (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number_ TEXT,
    depositnumber TEXT,
    pagecount INTEGER,
    issuedate TEXT,
    numpass INTEGER,
    numunused INTEGER,
    numreject INTEGER,
    numpermanentblocked INTEGER,
    numtemporaryblock INTEGER,
    numpartialcash INTEGER,
    numExpired INTEGER
);

-- OutgoingCheque, OutgoingChequeRepository; amount, blockreason and the dates may be null.
CREATE TABLE outgoingcheque (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number_ TEXT,
    depositnum TEXT,
    chequebooknum TEXT,
    status TEXT,
    description TEXT,
    amount TEXT,
    blockreason TEXT,
    isblockable INTEGER DEFAULT 0,
    updatedat TEXT,
    registerdate TEXT,
    currencyid INTEGER
);

-- InterestPlan, InterestPlanRepository.
CREATE TABLE interestplans (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    code TEXT,
    rate REAL,
    description TEXT,
    currencyid INTEGER,
    updatedat TEXT,
    groups TEXT
);

-- LoanPlan, LoanPlanRepository.
CREATE TABLE loanplans (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    code TEXT,
    rate REAL,
    description TEXT,
    currencyid INTEGER,
    updatedat TEXT
);

-- Periodic, PeriodicRepository.
CREATE TABLE periodics (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    depositid INTEGER,
    type TEXT,
    durationtype TEXT,
    durationsize INTEGER,
    periodicid TEXT
);

-- StandingOrder, StandingOrderRepository.
CREATE TABLE standingorders (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    sourceid INTEGER,
    targetid INTEGER,
    serial TEXT,
    status TEXT,
    description TEXT,
    isactive INTEGER DEFAULT 0,
    createdat TEXT,
    startedat TEXT,
    successcount INTEGER,
    failurecount INTEGER,
    suspendcount INTEGER,
    imaturecount INTEGER,
    totalcount INTEGER
);

-- StandingEvent, StandingEventRepository; trycount is read as a string.
CREATE TABLE standingevents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    standingorderid INTEGER,
    documentnumber TEXT,
    status TEXT,
    issuccess INTEGER DEFAULT 0,
    trycount TEXT,
    transactionamount TEXT,
    transferredamount TEXT,
    transactionat TEXT,
    transferredat TEXT,
    currencyid INTEGER,
    payId TEXT
);

-- IncomingEvent, IncomingEventRepository.
CREATE TABLE incomingevents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sourceid INTEGER,
    targetid INTEGER,
    orderserial TEXT,
    eventserial TEXT,
    documentnumber TEXT,
    status TEXT,
    issuccess INTEGER DEFAULT 0,
    trycount INTEGER,
    transactionamount TEXT,
    transferredamount TEXT,
    transactionat TEXT,
    transferredat TEXT,
    currencyid INTEGER,
    payId TEXT
);

-- AchReport, AchReportRepository; currency holds a currency _id.
CREATE TABLE achtransactionreport (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sourceid INTEGER,
    serial TEXT,
    amount TEXT,
    note TEXT,
    istransfercancelable INTEGER DEFAULT 0,
    registerdate TEXT,
    status TEXT,
    currency INTEGER,
    destinationiban TEXT,
    destinationownername TEXT,
    payId TEXT
);

-- Iban, IbanRepository.
CREATE TABLE ibans (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    number TEXT,
    name TEXT,
    iban TEXT,
    isremoved INTEGER DEFAULT 0,
    isCard INTEGER DEFAULT 0
);

-- Contact, ContactRepository.
CREATE TABLE contact (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    contactid INTEGER,
    name TEXT,
    lastname TEXT,
    foreignname TEXT,
    foreignlastname TEXT,
    email TEXT,
    mobile TEXT
);

-- ContactInfo, ContactInfoRepository.
CREATE TABLE contactinfo (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    contactid INTEGER,
    contactinfoid INTEGER,
    title TEXT,
    value TEXT,
    note TEXT,
    type TEXT
);

-- Kartabl, KartablRepository.
CREATE TABLE kartabl (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    kartablid TEXT,
    status TEXT,
    description TEXT,
    serviceName TEXT,
    creationDate TEXT,
    expirationDate TEXT,
    lastStatusChangeDate TEXT,
    sourceDeposit TEXT,
    amount TEXT,
    currencyid INTEGER,
    cancellable INTEGER DEFAULT 0,
    executable INTEGER DEFAULT 0,
    approvable INTEGER DEFAULT 0,
    userViewed INTEGER DEFAULT 0,
    isexpiring INTEGER DEFAULT 0
);

-- CardlessCash, CardlessCashRepository; requestForOwner is the text true or false.
CREATE TABLE CardlessCashRequest (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    referenceId TEXT,
    traceNumber TEXT,
    depositNumber TEXT,
    receiverMobileNumber TEXT,
    title TEXT,
    status TEXT,
    amount TEXT,
    withdrawalAmount TEXT,
    currencyId INTEGER,
    registrationDate TEXT,
    expirationDate TEXT,
    requestForOwner TEXT
);

-- Device, AuthorizeDeviceRepository; the two times are put as longs.
CREATE TABLE AuthorizeDevices (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    deviceId TEXT,
    versionName TEXT,
    versionNumber TEXT,
    model TEXT,
    operatingSystem TEXT,
    ipAddress TEXT,
    deviceSessionStatus TEXT,
    lastLoginTime INTEGER,
    registerDate INTEGER
);

-- BranchInfo, BranchInfoRepository.
CREATE TABLE branchinfos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    code TEXT,
    address TEXT,
    telnumber TEXT,
    faxnumber TEXT
);

-- UtilityBill, UtilityBillRepository.
CREATE TABLE utilitybills (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    code TEXT
);

-- BillPayment, BillPaymentRepository.
CREATE TABLE billpayments (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    billingid INTEGER,
    paymentid TEXT,
    amount TEXT,
    committedat TEXT,
    referralnumber TEXT,
    currencyid INTEGER
);

-- PaymentService, PaymentServiceRepository; parentid refers to this table.
CREATE TABLE paymentservices (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    parentid INTEGER,
    serversideid TEXT,
    englishname TEXT,
    persianname TEXT
);

-- PaymentProfile, PaymentProfileRepository.
CREATE TABLE paymentprofiles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    paymentserviceid INTEGER,
    serversideid TEXT,
    englishname TEXT,
    persianname TEXT,
    englishdescription TEXT,
    persiandescription TEXT,
    fixedamount TEXT,
    currencyid INTEGER
);

-- PaymentElement, PaymentElementRepository.
CREATE TABLE paymentelements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    paymentprofileid INTEGER,
    serversideid TEXT,
    englishname TEXT,
    persianname TEXT,
    valuemaxsize INTEGER,
    valueminsize INTEGER
);

-- ShopingProfile, ShopingProfileRepository.
CREATE TABLE shopingprofiles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    paymentprofileid INTEGER,
    transactionid INTEGER
);

-- ShopingElement, ShopingElementRepository.
CREATE TABLE shopingelements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    shopingprofileid INTEGER,
    title TEXT,
    foreign_title TEXT,
    value TEXT
);

-- Receipt, ReceiptRepository; the currency column is spelt currncyid in the code.
CREATE TABLE receipts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    title TEXT,
    refer TEXT,
    description TEXT,
    channel TEXT,
    source TEXT,
    sourcetype TEXT,
    currncyid INTEGER,
    totalamount TEXT,
    failedamount TEXT,
    successfulamount TEXT,
    balance TEXT,
    receipttype TEXT,
    sourceownername TEXT
);

-- ReceiptDestination, ReceiptDestinationRepository.
CREATE TABLE receiptdestination (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT,
    destination TEXT,
    issuer TEXT,
    ownername TEXT,
    operationstatus TEXT,
    amount TEXT,
    receiptid INTEGER,
    destdate TEXT,
    payId TEXT
);

-- ReceiptDestinationParameter, ReceiptDestinationParameterRepository.
CREATE TABLE receiptdestparam (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    value TEXT,
    name TEXT,
    receiptdestid INTEGER
);

-- ReceiptOrderedParameter, ReceiptOrderedParameterRepository.
CREATE TABLE receiptorderedparameters (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    receiptid INTEGER,
    receiptParameterName TEXT,
    fieldType TEXT
);

-- ReceiptOperationalParameter, ReceiptOperationalParameterRepository.
CREATE TABLE receiptoperationalparameters (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    type TEXT,
    value TEXT,
    receiptid INTEGER
);

-- Tile, TileRepository. The text and icon columns hold R field names, the colour codes are
-- 1-based indexes into R.array.tile_colors. Rows come with the home tiles; the server only
-- enables and orders rows that exist.
CREATE TABLE tile (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    primary_text_res_id TEXT,
    secondary_text_res_id TEXT,
    icon_res_id TEXT,
    default_bg_color_code INTEGER,
    bg_color_code INTEGER,
    enable INTEGER DEFAULT 0,
    position INTEGER DEFAULT 0,
    extra_key TEXT,
    extra_value INTEGER,
    screen_class_name TEXT
);

-- TopupOperator, TopupOperatorRepository.
CREATE TABLE topups (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    foreigntitle TEXT
);

-- TopupOperatorPrefix, TopupOperatorPrefixRepository.
CREATE TABLE operatorsprefix (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    prefix TEXT,
    operatorid INTEGER
);

-- TopupCharges, TopupChargesRepository.
CREATE TABLE topupchargers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    amount TEXT,
    operatorid INTEGER
);

-- Currencies. CurrencyRepository.get(sign) matches name or code:
--   * R.string.currency (the application currency, kept in the registry) must be one of them;
--   * CurrencyRateRepository looks up every code the server sends with the rates and fails on an
--     unknown one, so every code it may send needs a row;
--   * code is an ISO 4217 code (AmountFilterDialog calls java.util.Currency.getInstance(code));
--   * name is shown in English, description in Persian;
--   * Amount.getCurrency() falls back to the row named ' ' when an amount has no currency; its code
--     "NUL" (no ISO code) is what the screens test for to use the application currency instead.
-- The server marks the currencies it sends (fromserver) and, while none is preferred, makes
-- them preferred.
INSERT INTO currencys (name, code, description, ispreferred, fromserver) VALUES
    ('Rial', 'IRR', 'ریال', 0, 0),
    (' ', 'NUL', ' ', 0, 0),
    ('US Dollar', 'USD', 'دلار آمریکا', 0, 0),
    ('Euro', 'EUR', 'یورو', 0, 0),
    ('British Pound', 'GBP', 'پوند انگلیس', 0, 0),
    ('Swiss Franc', 'CHF', 'فرانک سوئیس', 0, 0),
    ('Japanese Yen', 'JPY', 'ین ژاپن', 0, 0),
    ('Chinese Yuan', 'CNY', 'یوان چین', 0, 0),
    ('UAE Dirham', 'AED', 'درهم امارات', 0, 0),
    ('Turkish Lira', 'TRY', 'لیر ترکیه', 0, 0),
    ('Canadian Dollar', 'CAD', 'دلار کانادا', 0, 0),
    ('Australian Dollar', 'AUD', 'دلار استرالیا', 0, 0),
    ('New Zealand Dollar', 'NZD', 'دلار نیوزیلند', 0, 0),
    ('Hong Kong Dollar', 'HKD', 'دلار هنگ کنگ', 0, 0),
    ('Singapore Dollar', 'SGD', 'دلار سنگاپور', 0, 0),
    ('Swedish Krona', 'SEK', 'کرون سوئد', 0, 0),
    ('Norwegian Krone', 'NOK', 'کرون نروژ', 0, 0),
    ('Danish Krone', 'DKK', 'کرون دانمارک', 0, 0),
    ('Russian Ruble', 'RUB', 'روبل روسیه', 0, 0),
    ('Indian Rupee', 'INR', 'روپیه هند', 0, 0),
    ('Pakistani Rupee', 'PKR', 'روپیه پاکستان', 0, 0),
    ('Malaysian Ringgit', 'MYR', 'رینگیت مالزی', 0, 0),
    ('Thai Baht', 'THB', 'بات تایلند', 0, 0),
    ('South Korean Won', 'KRW', 'وون کره جنوبی', 0, 0),
    ('Kuwaiti Dinar', 'KWD', 'دینار کویت', 0, 0),
    ('Iraqi Dinar', 'IQD', 'دینار عراق', 0, 0),
    ('Bahraini Dinar', 'BHD', 'دینار بحرین', 0, 0),
    ('Saudi Riyal', 'SAR', 'ریال عربستان', 0, 0),
    ('Qatari Riyal', 'QAR', 'ریال قطر', 0, 0),
    ('Omani Rial', 'OMR', 'ریال عمان', 0, 0),
    ('Syrian Pound', 'SYP', 'پوند سوریه', 0, 0),
    ('Afghan Afghani', 'AFN', 'افغانی افغانستان', 0, 0),
    ('Azerbaijani Manat', 'AZN', 'منات آذربایجان', 0, 0),
    ('Armenian Dram', 'AMD', 'درام ارمنستان', 0, 0),
    ('Georgian Lari', 'GEL', 'لاری گرجستان', 0, 0);

-- Home tiles, one per service name the server may list in userHomeTiles (TileDependency gates
-- TRANSFER, PAYMENT, REPORT and COUNTER). Disabled until the server's APPCONFIG turns them on.
INSERT INTO tile (name, primary_text_res_id, secondary_text_res_id, icon_res_id, default_bg_color_code, bg_color_code, enable, position, extra_key, extra_value, screen_class_name) VALUES
    ('TRANSFER', 'navigation_drawer_menu_title_fund_transfer', NULL, 'service_menu_item_icon_transfer_normal', 1, 1, 0, 0, NULL, NULL, 'com.ixnolin.mobilebank.fragments.FundTransferFragment'),
    ('PAYMENT', 'navigation_drawer_menu_title_payment', NULL, 'service_menu_item_icon_payment_bill', 2, 2, 0, 1, NULL, NULL, 'com.ixnolin.mobilebank.fragments.PaymentFragment'),
    ('REPORT', 'navigation_drawer_menu_title_reports', NULL, 'service_menu_item_icon_report_receipts', 3, 3, 0, 2, NULL, NULL, 'com.ixnolin.mobilebank.fragments.ReportsFragment'),
    ('COUNTER', 'navigation_drawer_menu_title_counter', NULL, 'service_menu_item_icon_counter_branchs', 4, 4, 0, 3, NULL, NULL, 'com.ixnolin.mobilebank.fragments.InfoDeskFragment'),
    ('DEPOSIT', 'navigation_drawer_menu_title_deposit', NULL, 'nav_drawer_icon_deposit', 5, 5, 0, 4, NULL, NULL, 'com.ixnolin.mobilebank.fragments.Lists.DepositsFragment'),
    ('CARD', 'navigation_drawer_menu_title_card', NULL, 'nav_drawer_icon_card', 6, 6, 0, 5, NULL, NULL, 'com.ixnolin.mobilebank.fragments.CardsFragment'),
    ('LOAN', 'navigation_drawer_menu_title_loan', NULL, 'nav_drawer_icon_loan', 7, 7, 0, 6, NULL, NULL, 'com.ixnolin.mobilebank.fragments.Lists.LoansFragment'),
    ('CONTACTS', 'navigation_drawer_menu_title_contacts_list', NULL, 'nav_drawer_icon_contacts_list', 8, 8, 0, 7, NULL, NULL, 'com.ixnolin.mobilebank.fragments.ContactsListFragment');
