/*
 * Application subclass that prepares the process at startup and holds app-wide helpers. onCreate
 * publishes the instance in _Current, reconfigures logback from an asset, logs launch details,
 * opens the DataContext and sets the font and Persian reshaping. reinit repeats only the database
 * and reshape steps. The static helpers (getAppInfo and both reset routines) reach the app through
 * _Current, so they rely on onCreate having run. The language comes from AppConfig with a default
 * that is stored on first use, and the analytics Tracker is built once on demand.
 */
package com.ixnolin.mobilebank;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvavex.Language;
import com.telvavex.LocaleHelper;
import com.telvavex.ui.persia.Persianizer;
import com.ixnolin.mobilebank.utils.IDGenerator;
import com.ixnolin.mobilebank.utils.TokenEncoderUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.BillPaymentRepository;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardStatementRepository;
import net.gartavex.objectmodel.CardlessCashRepository;
import net.gartavex.objectmodel.ChequeBookRepository;
import net.gartavex.objectmodel.ChequeRepository;
import net.gartavex.objectmodel.ContactInfoRepository;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.CurrencyRateRepository;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DepositStatementRepository;
import net.gartavex.objectmodel.EasyLoginSelectableServiceRepository;
import net.gartavex.objectmodel.IbanRepository;
import net.gartavex.objectmodel.IncomingEventRepository;
import net.gartavex.objectmodel.InterestPlanRepository;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.LoanPlanRepository;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.PaymentElementRepository;
import net.gartavex.objectmodel.PaymentProfileRepository;
import net.gartavex.objectmodel.PaymentServiceRepository;
import net.gartavex.objectmodel.PeriodicRepository;
import net.gartavex.objectmodel.ReceiptDestinationParameterRepository;
import net.gartavex.objectmodel.ReceiptDestinationRepository;
import net.gartavex.objectmodel.ReceiptRepository;
import net.gartavex.objectmodel.ShopingElementRepository;
import net.gartavex.objectmodel.ShopingProfileRepository;
import net.gartavex.objectmodel.StandingEventRepository;
import net.gartavex.objectmodel.StandingOrderRepository;
import net.gartavex.objectmodel.TopupChargesRepository;
import net.gartavex.objectmodel.TopupOperatorPrefixRepository;
import net.gartavex.objectmodel.TopupOperatorRepository;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.UtilityBillRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class App extends MultiDexApplication
{

    /**
     * Null until onCreate runs, and never cleared after that.
     */
    protected static App _Current;

    /**
     * Result of the latest DataContext.init, from onCreate or reinit.
     */
    private boolean _IsReady;

    private String _lastActivity;
    /**
     * Built lazily by getDefaultTracker and then reused.
     */
    private Tracker mTracker;
    /**
     * Static and assigned in onCreate only after configLogger, so it is null before that and bound
     * to the freshly configured logback context.
     */
    private static Logger logger;

    /**
     * MDC key under which configLogger stores the log folder path.
     */
    public static final String LOG_PATH_KEY = "LOG_PATH";
    /**
     * System property name for the stored log level, set before the logback config is parsed.
     */
    public static final String LOG_LEVEL_KEY = "LOG_LEVEL";
    /**
     * Keys of the table built by getAppInfo.
     */
    public static final String BANK = "Bank";
    public static final String VERSION = "Version";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must come first, because logApplicationInfo reads the app name through App.getCurrent().
        _Current = this;
        // Logging is configured before any logger is fetched, so the logger below and every launch
        // message use the asset config.
        configLogger();
        logger = LoggerFactory.getLogger(App.class);

        // Uses the logger field, so it can only run after that field is assigned.
        logApplicationInfo();

        // The database folder comes from resources, adjusted by databaseFolder; the third argument
        // is false here and true in reinit, and readiness is whatever init returns.
        _IsReady = DataContext.init(getApplicationContext(),
                databaseFolder(getResources().getString(R.string.usrConfig_db_path)), false,
                getResources().getInteger(R.integer.database_version), getResources().getInteger(R.integer.persisted_database_version));
        // setupFont calls getLanguage, which on first use stores a default language and writes the
        // currency into Registry; here that happens after DataContext.init.
        setupFont();
        Persianizer.setAlwaysReshape(AppConfig.getApplyPersianReshape());
    }

    @Override
    public void onTerminate()
    {
        // Guards against a DataContext that was never created.
        if (DataContext.getCurrent() != null)
            DataContext.getCurrent().shut();
        super.onTerminate();
    }

    private void setupFont() {

        final String fontName;

        // Persian picks one font file and every other language picks the other; the same name goes
        // to both Persianizer and Calligraphy, so both render text with one font.
        if (getLanguage() == Language.Persian)
        {
            fontName = "iransans-light-4.ttf";
        }
        else
        {
            fontName = "iransans-light-4.1.ttf";
        }
        Persianizer.setFontName(fontName);
        // setFontAttrId lets a layout name its own font through the fontPath attribute; otherwise
        // this default path applies.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(fontName)
                .setFontAttrId(R.attr.fontPath)
                .build());
	}

	public void reinit(Context context)
	{
        // Same as the startup init, but with true as the third argument and the given context
        // instead of the application context; fonts and logging are not redone.
        _IsReady = DataContext.init(context,
                databaseFolder(getResources().getString(R.string.usrConfig_db_path)), true,
                getResources().getInteger(R.integer.database_version), getResources().getInteger(R.integer.persisted_database_version));
		Persianizer.setAlwaysReshape(AppConfig.getApplyPersianReshape());
	}

	/**
	 * The configured folder is the app's database folder on a device. Where the app folder above it
	 * does not exist (another application id, or a host such as Robolectric that keeps the app's
	 * data in a temporary folder), the folder where this app's databases are created is used.
	 */
	private String databaseFolder(String configured)
	{
		// Only the parent is checked, so a configured value such as .../databases/ is kept when
		// the folder above it exists, even if databases/ itself does not exist yet; configured
		// needs a parent component, otherwise getParentFile returns null.
		if (new File(configured).getParentFile().exists())
			return configured;
		// getDatabasePath only builds a path, and its parent plus a separator gives a folder path
		// that ends in a separator, like the configured one.
		return getDatabasePath("gartavex.db").getParent() + File.separator;
	}

	public static App getCurrent()
	{
        return _Current;
    }

	/**
	 * False when the last DataContext.init reported failure.
	 */
	public boolean isReady()
	{
		return _IsReady;
	}

    /**
     * Rebuilds logback from the asset logback_config.xml, passing a per-device log path through
     * MDC and a log level through a system property.
     */
    public void configLogger(){
        String mac = TosandroidSharedPref.getInstance(this).getClientID();
        // A missing client id is generated and saved, so every later launch finds it and logs to
        // the same folder.
        if(mac != null) {}
        else
        {
            mac = IDGenerator.generate(this);
            TosandroidSharedPref.getInstance(this).setClientID(mac);
        }
        // The path is external storage root, then the stored log folder, then the client id; a
        // folder logs and id abc give root/logs/abc.
        String logPath = Environment.getExternalStorageDirectory().toString()
                + "/" + TosandroidSharedPref.getInstance(this).getLogFolder() + "/"
                + mac;
        MDC.put(LOG_PATH_KEY, logPath);
        String logLevel = TosandroidSharedPref.getInstance(this).getLogLevel();
        // Set before doConfigure so the config can read it as a system property.
        System.getProperties().setProperty(LOG_LEVEL_KEY, logLevel);
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops every appender and logger setting already in place, so only the asset's
        // config applies afterwards.
        lc.reset();
        JoranConfigurator config = new JoranConfigurator();
        config.setContext(lc);
        try {
            InputStream is = getAssets().open("logback_config.xml");
            config.doConfigure(is);
        } catch (JoranException e) {
            // On a parse or read failure the stack trace goes to standard error and the context
            // stays reset, with no appenders.
            e.printStackTrace();
            //TODO: if config file are not exists we should change log setting immediately.
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void logApplicationInfo(){

        String appPackage = getPackageName();
        // The version falls back to "Not Found" when the package lookup throws, and that failure
        // is logged only as a warning.
        String appVersion = "Not Found";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    appPackage, 0);
            appVersion = pInfo.versionName;
        } catch (Exception ex) {
            logger.warn("cannot set application version:",ex);
        }
        String appName = "Not Found";
        try
        {

            // Any Throwable from this lookup leaves the name as "Not Found".
            appName = App.getCurrent().getResources().getString(R.string.app_name);
        }
        catch (Throwable thr)
        {
            logger.error("cannot set Application Name:", thr);
        }
        // The value read here is the one logged, and one more is saved: a stored 4 is logged as 4
        // and saved as 5.
        int launchCount = TosandroidSharedPref.getInstance(this).getLaunchCount();
        TosandroidSharedPref.getInstance(this).setLaunchCount(launchCount + 1);
        logger.info("Application Launched:\n\t\tname:'{}',\n\t\tpackage:'{}',\n\t\tversion:'{}',\n\t\tlaunch count:'{}'",
                appName,appPackage,appVersion,launchCount);
    }

    public void  forceLocale(){
        // Persian maps to locale code fa, and every other language maps to en.
        if (getLanguage() == Language.Persian)
            LocaleHelper.setLanguage(this, "fa");
        else
            LocaleHelper.setLanguage(this, "en");
    }

    @Override
    protected void attachBaseContext(Context base) {

        // The base context passes through LocaleHelper.onAttach before the Application attaches to
        // it, and this runs before onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public Language getLanguage()
    {

        Language language = AppConfig.getLanguage();
        // No stored language means first use: the resource default is saved, so this branch and
        // its Registry write run only until a language is stored.
        if (language == null)
        {
            language = getDefaultLanguage();
            AppConfig.setLanguage(language);
            // TODO: dynamic way to retrieve application currency based on the table
            Registry.getCurrent().setValue("applicationcurrency", getResources().getString(R.string.currency));
        }
        return language;
    }

    public Language getDefaultLanguage()
    {
        // The resource string must match a Language constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return Language.valueOf(getResources().getString(R.string.language));
    }

    public void shutdown()
    {
        // The session is shut first, because System.exit below ends the process.
        Session.Shut();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getLastActivity() {
        return _lastActivity;
    }

    public void setLastActivity(String value) {
        this._lastActivity = value;
    }

    /**
     * Returns either a table with both keys or null; any failure, including a null versionName
     * (which Hashtable rejects), throws away the partial table.
     */
    public static Hashtable<String, String> getAppInfo()
    {
        Hashtable<String, String> appInfo;
        try {
            appInfo = new Hashtable<String, String>();
            appInfo.put(VERSION,App.getCurrent().getPackageManager().getPackageInfo(App.getCurrent().getPackageName(),0).versionName);
            appInfo.put(BANK, App.getCurrent().getResources().getString(R.string.usrConfig_appInfo_bank));
        }
        catch (Throwable ignored)
        {
            appInfo = null;
        }
        return appInfo;
    }

    public static void initDatabaseOnUserChange()
    {
        // Clears the user-password HTTP cache, the Registry and the listed repositories; compared
        // with restoringDefaultSetting, it keeps the no-login cache, UtilityBillRepository and
        // CurrencyRepository.
        HttpClient.clearCache(App.getCurrent(), Session.SessionType.UserPasswordLogin.toString());

        BillPaymentRepository.getCurrent().clear();
        BranchInfoRepository.getCurrent().clear();
        CardRepository.getCurrent().clear();
        ChequeBookRepository.getCurrent().clear();
        ChequeRepository.getCurrent().clear();
        CurrencyRateRepository.getCurrent().clear();
        DepositRepository.getCurrent().clear();
        IncomingEventRepository.getCurrent().clear();
        InterestPlanRepository.getCurrent().clear();
        LoanPlanRepository.getCurrent().clear();
        LoanRepository.getCurrent().clear();
        PaymentElementRepository.getCurrent().clear();
        PaymentProfileRepository.getCurrent().clear();
        PaymentServiceRepository.getCurrent().clear();
        PeriodicRepository.getCurrent().clear();
        ShopingElementRepository.getCurrent().clear();
        ShopingProfileRepository.getCurrent().clear();
        Registry.getCurrent().clear();
        IbanRepository.getCurrent().clear();
        ReceiptRepository.getCurrent().clear();
        ReceiptDestinationRepository.getCurrent().clear();
        ReceiptDestinationParameterRepository.getCurrent().clear();
        TopupOperatorRepository.getCurrent().clear();
        TopupChargesRepository.getCurrent().clear();
        TopupOperatorPrefixRepository.getCurrent().clear();
        StandingEventRepository.getCurrent().clear();
        StandingOrderRepository.getCurrent().clear();
        DepositStatementRepository.getInstance().clear();
        CardStatementRepository.getInstance().clear();
        TransactionRepository.getCurrent().clear();
        ContactRepository.getCurrent().clear();
        ContactInfoRepository.getCurrent().clear();
        KartablRepository.getCurrent().clear();
        CardlessCashRepository.getCurrent().clear();
        LoginSettingRepository.getCurrent().clear();
        EasyLoginSelectableServiceRepository.getCurrent().clear();
    }

    /**
     * A superset of initDatabaseOnUserChange: it also clears the no-login HTTP cache,
     * UtilityBillRepository and CurrencyRepository.
     */
    public static void restoringDefaultSetting() {
        HttpClient.clearCache(App.getCurrent(), Session.SessionType.UserPasswordLogin.toString());

        HttpClient.clearCache(App.getCurrent(), Session.SessionType.NoLogin.toString());

        BillPaymentRepository.getCurrent().clear();
        BranchInfoRepository.getCurrent().clear();
        CardRepository.getCurrent().clear();
        ChequeBookRepository.getCurrent().clear();
        ChequeRepository.getCurrent().clear();
        CurrencyRateRepository.getCurrent().clear();
        DepositRepository.getCurrent().clear();
        IncomingEventRepository.getCurrent().clear();
        InterestPlanRepository.getCurrent().clear();
        LoanPlanRepository.getCurrent().clear();
        LoanRepository.getCurrent().clear();
        PaymentElementRepository.getCurrent().clear();
        PaymentProfileRepository.getCurrent().clear();
        PaymentServiceRepository.getCurrent().clear();
        PeriodicRepository.getCurrent().clear();
        ShopingElementRepository.getCurrent().clear();
        ShopingProfileRepository.getCurrent().clear();
        StandingEventRepository.getCurrent().clear();
        StandingOrderRepository.getCurrent().clear();
        DepositStatementRepository.getInstance().clear();
        CardStatementRepository.getInstance().clear();
        TransactionRepository.getCurrent().clear();
        UtilityBillRepository.getCurrent().clear();
        Registry.getCurrent().clear();
        IbanRepository.getCurrent().clear();
        ReceiptRepository.getCurrent().clear();
        ReceiptDestinationRepository.getCurrent().clear();
        ReceiptDestinationParameterRepository.getCurrent().clear();
        TopupOperatorRepository.getCurrent().clear();
        TopupChargesRepository.getCurrent().clear();
        TopupOperatorPrefixRepository.getCurrent().clear();
        CurrencyRepository.getCurrent().clear();
        ContactRepository.getCurrent().clear();
        ContactInfoRepository.getCurrent().clear();
        KartablRepository.getCurrent().clear();
        CardlessCashRepository.getCurrent().clear();
        LoginSettingRepository.getCurrent().clear();
        EasyLoginSelectableServiceRepository.getCurrent().clear();
    }

    /**
     * Gets the default {@link Tracker} for this application.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized around this null check, so concurrent callers share the
        // single Tracker built on the first call.
        if (mTracker == null) {
            // _Current is this same instance once onCreate has run.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(_Current);
            // With dry run off, hits are actually sent, and queued hits are dispatched every 300
            // seconds.
            analytics.setDryRun(false);
            analytics.getLogger().setLogLevel(0);
            analytics.setLocalDispatchPeriod(300);
            // the property id is stored encoded in the resources
            String mAuthToken = TokenEncoderUtility.decode(getString(R.string.google_analytics_token));
            mTracker = analytics.newTracker(mAuthToken);
            // Once this is enabled, uncaught exceptions are reported through this tracker.
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }

}
