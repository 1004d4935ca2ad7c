/*
 * Opens DataContext in Robolectric's database folder before each test, as on a fresh install, and
 * shuts it after. The tests check the seeded login setting, an entity write read back after its
 * repository cache is dropped, and a renewing init that clears the registry but keeps the
 * easy-login service flags. A last test checks that a change marked on another thread still
 * reaches observers.
 */
package net.gartavex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.ixnolin.mobilebank.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.gartavex.Registry;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.EasyLoginSelectableService;
import net.gartavex.objectmodel.EasyLoginSelectableServiceRepository;
import net.gartavex.objectmodel.Iban;
import net.gartavex.objectmodel.IbanRepository;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

    private Context context;
    private String databasePath;

    @Before
    public void initOnFreshInstall() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's database folder stands in for R.string.usrConfig_db_path, which names the
        // device's one: DataContext opens path + name where SQLiteOpenHelper created the file.
        databasePath = context.getDatabasePath(DataContext.DatabaseName).getParent() + File.separator;
        // Dropping the cached singletons first keeps values from an earlier test from being read
        // instead of the new database.
        Registry.cleanCurrent();
        IbanRepository.cleanCurrent();
        assertTrue(init(false));
    }

    @After
    public void shut() {
        DataContext.getCurrent().shut();
    }

    private boolean init(boolean renew) {
        Resources resources = context.getResources();
        // The two schema versions come from the app's resources, the same numbers the app itself
        // opens with.
        return DataContext.init(context, databasePath, renew,
                resources.getInteger(R.integer.database_version),
                resources.getInteger(R.integer.persisted_database_version));
    }

    @Test
    public void freshInstallHasTheOneLoginSettingRowTheAccessorsRead() {
        assertEquals(1, LoginSettingRepository.getCurrent().count());
        assertEquals(AuthenticationType.UsernamePassword,
                LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType());
    }

    @Test
    public void entityAddedThroughItsRepositoryIsReadBackFromTheDatabase() {
        Iban saved = IbanRepository.getCurrent().add(
                Iban.New("0201234567001", "IR820540102680020817909002", "Savings", true));
        assertNotNull(saved);

        // Without this, get could return the cached object, and the test would not prove the row
        // came from the database.
        IbanRepository.cleanCurrent();
        Iban read = IbanRepository.getCurrent().get("0201234567001");

        assertNotNull(read);
        assertEquals(saved.getId(), read.getId());
        assertEquals("IR820540102680020817909002", read.getIBAN());
        assertEquals("Savings", read.getName());
        assertTrue(read.isCard());
    }

    @Test
    public void renewDropsTheMainDatabaseAndKeepsThePersistedOne() {
        Registry.getCurrent().setValue(Registry.RegKeyPhoneNumber, "09120000000");
        EasyLoginSelectableServiceRepository.getCurrent().restore();
        EasyLoginSelectableService balance = EasyLoginSelectableServiceRepository.getCurrent().get("BO");
        balance.setServiceEnabled(true);
        // The enabled flag is written out here, so that the renew below has something to keep.
        balance.saveChanges(false, false);

        // A second init with renew true on the open context; it must report success just as the
        // first did.
        assertTrue(init(true));

        // Cleared so that getValue reads the renewed database and not the value cached before the
        // renew.
        Registry.cleanCurrent();
        assertNull(Registry.getCurrent().getValue(Registry.RegKeyPhoneNumber));
        // restore reloads the services, so the flag checked next comes from storage, not from the
        // object changed above.
        EasyLoginSelectableServiceRepository.getCurrent().restore();
        assertTrue(EasyLoginSelectableServiceRepository.getCurrent().get("BO").isServiceEnabled());
    }

    /** A lost reply: a start notice on the main thread between the reply thread's setChanged and its notice. */
    @Test
    public void aReplysChangeOutlivesAMainThreadNoticeMeanwhile() throws Exception {
        Iban iban = new Iban();
        List<Object> notices = new ArrayList<>();
        // The observer records each argument in arrival order, so the final list shows both which
        // notices came and their order.
        iban.addObserver((o, arg) -> notices.add(arg));
        offMain(iban::setChanged);
        // With java.util.Observable's single changed flag, the start notice would clear the flag
        // set on the other thread, and the result notice would then be dropped; the test expects
        // Iban to deliver both.
        iban.setChanged();
        iban.notifyObservers("start");
        offMain(() -> iban.notifyObservers("result"));
        // Runs anything posted to the main looper, so notices delivered through it are counted
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("start", "result"), notices);
    }

    private static void offMain(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join finishes each off-main step before the next line runs, which fixes the interleaving
        // the test describes.
        thread.join();
    }
}
