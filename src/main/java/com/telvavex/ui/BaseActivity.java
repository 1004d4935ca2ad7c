/*
 * Shared base for the app's activities. It wraps the base context through LocaleHelper and the
 * Calligraphy wrapper, and installs a process-wide handler that relaunches the app after an
 * uncaught exception. It also runs the validators found under the content view and stops at the
 * first failure. A static timestamp records the last visibility change; isTimeOver compares the
 * elapsed time with the configured background limit and, while still inside it, restarts the
 * timestamp.
 */
package com.telvavex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.telvavex.LocaleHelper;
import com.telvavex.R;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.BaseValidator;
import com.telvavex.ui.validation.ValidatorUtil;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    //region Fields (3)

    static long changeVisibilityTime = System.currentTimeMillis();
    /**
     * Guards writes to changeVisibilityTime; both are static, so every subclass shares one
     * timestamp.
     */
    final static Object lock = new Object();
    private static final Logger logger = LoggerFactory.getLogger(BaseActivity.class);

    //endregion Fields

    //region Methods (7)

    //region Protected Static Methods (2)

    protected static boolean isTimeOver() {
        // Result stays true unless a branch below clears it. With a limit of 60000 ms, 30000 ms
        // elapsed gives false and restarts the clock, while 90000 ms elapsed gives true and leaves
        // the timestamp alone.
        boolean returnValue = true;

        Long timeDiff = System.currentTimeMillis() - changeVisibilityTime;
        // A negative difference means the clock went backwards; it is logged and still reported as
        // over.
        if (timeDiff < 0) {
            logger.debug("unExpected Time difference!");
        } else if (timeDiff < UiAppConfig.getCurrent().getTimeAtBackGroundInMiliSeconds()) {
            // Restarting the clock means each check inside the limit extends the window, so true
            // comes only after a gap longer than the limit.
            setChangeVisibilityTime();
            returnValue = false;
        } else if (UiAppConfig.getCurrent().getTimeAtBackGroundInMiliSeconds() == 0) {
            // A limit of zero is treated as unset and never reports the time as over.
            logger.debug("Time is not set yet!");
            returnValue = false;
        } else
            logger.debug("Time is over!");

        return returnValue;
    }

    protected static void setChangeVisibilityTime() {
        synchronized(lock) {
            changeVisibilityTime = System.currentTimeMillis();
        }
    }

    //endregion Protected Static Methods

    //region Public Methods (4)

    public FlowDirection getFlowDirection() {
        // The flowDirection string resource must match an enum constant name exactly, such as
        // LeftToRight, or valueOf throws IllegalArgumentException.
        return FlowDirection.valueOf(getResources().getString(R.string.flowDirection));
    }

    public ViewGroup getRootView() {
        // The first child of the framework content frame is the root of the layout given to
        // setContentView.
        return (ViewGroup)
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is process-wide and is replaced each time any subclass is created. After
        // logging, it starts the package's launch activity and ends the process with status 0.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                logger.error("Uncaught Exception!!!!!!!!", e);
                // relaunch the application, then terminate the current process
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().
                        getPackageName());
                startActivity(launchIntent);
                System.exit(0);
            }
        });
    }

    public boolean validate() {
        boolean returnValue = true;
        // Validators come in the order ValidatorUtil returns them, and disabled ones are skipped.
        // The first failing one shows its message, focuses its field if it has one, and ends the
        // loop, so each call shows at most one error.
        for (BaseValidator validator : ValidatorUtil.getValidators(getRootView()))
            if (validator.isEnabled() && !validator.validate()) {
            MessageBox.show(this, validator.getErrorMessage());
            if (validator.getValidatable() != null)
                validator.getValidatable().focus();
            returnValue = false;
                break;
        }

        return returnValue;
    }

    //endregion Public Methods

    //region Protected Methods (1)

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and the result is then wrapped for Calligraphy, so both
        // affect every resource and font lookup of the activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }
    //endregion Protected Methods

    //endregion Methods
}
