/*
 * Displays one branch's details, looked up in BranchInfoRepository by the code in the
 * "KeyNameCornId" intent extra. onCreate calls init() only when the lookup returns a branch.
 * init() sets the activity title to the branch name and fills four LableValue fields with its
 * code, address, telephone and fax numbers. With no extras, no such key, or a null lookup result,
 * the activity finishes without touching those views.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.MenuItem;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.BranchInfo;
import net.gartavex.objectmodel.BranchInfoRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View form for {@link BranchInfo} item detail information.
 * <p/>
 * <ul>
 * <li>Inherit {@link FormActivity link}.</li>
 * <li>Has no access to BranchInfo modification.</li>
 * </ul>
 */
public final class BranchInfoItem extends FormActivity
{

    private final static Logger logger = LoggerFactory.getLogger(BranchInfoItem.class);

    /**
     * The branch being shown. It stays null until found in onCreate, and init() is reached only
     * when it is non-null.
     */
    private BranchInfo _Corn;

    public BranchInfoItem()
    {
    }


    /**
     * Overridden method of:
     *
     * @param savedInstanceState previously saved instance state.
     *                           <p/>
     *                           {@link FormActivity#onCreate(Bundle)}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);

        // Called before setContentView, so the layout is inflated after forceLocale has run.
        App.getCurrent().forceLocale();

        setContentView(R.layout.act_branchinfo_item);

        setupActionBar();


        if (getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("KeyNameCornId"))
            {
                // getByCode may return null, and that case is handled by the check below.
                _Corn = BranchInfoRepository.getCurrent().getByCode(extras.getString("KeyNameCornId"));
            }
        }

        if (_Corn == null)
        {
            // No return is needed after finish(): init() sits in the else branch and nothing else
            // follows in onCreate.
            finish();
        }
        else
        {
            init();
        }

    }

    @Override
    protected void onStart()
    {
        logger.debug("Activity is starting.");

        super.onStart();
    }

    @Override
    protected void onResume()
    {
        logger.debug("Activity is resuming.");

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        logger.debug("Activity is pausing.");

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        logger.debug("Activity is stopping.");

        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        logger.debug("Activity is restarting.");

        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        logger.debug("Activity is destroying.");

        super.onDestroy();
    }

    private void init()
    {
        // setTitle puts the branch name on the activity after setupActionBar has already run.
        setTitle(_Corn.getName());
        // Code
        LableValue lblCode = (LableValue) findViewById(R.id.aaCode);
        lblCode.setValue(_Corn.getCode());
        // Address
        LableValue lblAddress = (LableValue) findViewById(R.id.aaAddress);
        lblAddress.setValue(_Corn.getAddress());
        // Tel Number
        LableValue lblTelNumber = (LableValue) findViewById(R.id.aaTelNumber);
        lblTelNumber.setValue(_Corn.getTelNumber());
        // Fax Number
        LableValue lblFaxNumber = (LableValue) findViewById(R.id.aaFaxNumber);
        lblFaxNumber.setValue(_Corn.getFaxNumber());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The home (up) item closes the screen and reports the event as handled. Other items
        // return the superclass result.
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:

                finish();

                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
