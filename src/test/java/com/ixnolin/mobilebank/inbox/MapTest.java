/*
 * Opens MapsActivity against InboxBank's server and waits until the branch and ATM repositories
 * hold what the bank served: three branches and two ATMs. Location permissions are granted in
 * setUp, and the branch repository is emptied in tearDown before the server is closed.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixnolin.map.MapsActivity;

import net.gartavex.objectmodel.AtmRepository;
import net.gartavex.objectmodel.BranchRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Branches and ATMs on the map: the bank announces newer map data than the app holds, so
 * opening the map fetches the branches and ATMs the map shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
        // Both location permissions are granted up front so the map runs without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Empties the shared branch repository so the next test does not start with these
        // branches.
        BranchRepository.cleanCurrent();
        bank.close();
    }

    @Test
    public void openingTheMapFetchesTheBanksBranchesAndAtms() {
        Robolectric.buildActivity(MapsActivity.class).setup().visible();
        await(() -> BranchRepository.getCurrent().count() == 3 && AtmRepository.getCurrent().count() == 2);
        // Branches are keyed by id; "214" is the Vanak branch the info desk test also finds.
        assertEquals("Vanak Branch", BranchRepository.getCurrent().get("214").getName());
    }
}
