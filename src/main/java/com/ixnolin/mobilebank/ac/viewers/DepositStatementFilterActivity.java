/*
 * Shows a filter form for a deposit statement and returns the chosen criteria to the caller as a
 * BillSearchParameters result. The caller passes a deposit number and, optionally, the parameters
 * from an earlier search, which are loaded into the working fields and the segment and filter
 * views. Preset segments fill the date range directly. The custom date, amount and other filters
 * open dialogs, and their results arrive in onActivityResult and update the same fields. The
 * search button packs those fields into the result, along with the display hints needed to rebuild
 * the form later, and closes the screen.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.kishware.date.JalaliCalendar;
import com.telvavex.android.widget.FilterComponent;
import com.telvavex.ui.UiUtil;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.AmountFilterDialog;
import com.ixnolin.mobilebank.ac.dialogs.DateFilterDialog;
import com.ixnolin.mobilebank.ac.dialogs.OtherFilterDialog;
import com.ixnolin.mobilebank.components.SegmentComponent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

import net.gartavex.objectmodel.BillSearchParameters;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every control uses this activity as its click listener, so all user actions go through the
 * single onClick below, which dispatches on view id.
 */
public class DepositStatementFilterActivity extends FormActivity implements View.OnClickListener {

    private static Logger logger = LoggerFactory.getLogger(DepositStatementFilterActivity.class);

    /**
     * These extra keys are shared by all three filter dialogs. FROM and TO carry the lower and
     * upper value of whichever filter is open (date strings, BigDecimal amounts, or pay id and
     * description), and VALUE_HINT_KEY carries the summary text the dialog returns for display.
     */
    public static final String VALUE_HINT_KEY = "VALUE_HINT_KEY";
    public static final String FROM_VALUE_STRING_KEY = "FROM_VALUE_STRING_KEY";
    public static final String TO_VALUE_STRING_KEY = "TO_VALUE_STRING_KEY";
    public static final String DEPOSIT_NUMBER_KEY = "DEPOSIT_NUMBER_KEY";
    public static final String SEARCH_PARAMETER_KEY = "SEARCH_PARAMETER_KEY";
    public static final int SEARCH_REQUEST_CODE = 1;
    public static final int DATE_REQUEST_CODE = 2;
    public static final int AMOUNT_REQUEST_CODE = 3;
    public static final int OTHER_REQUEST_CODE = 4;
    /**
     * Returned when search is pressed with no filter set. It differs from Android's RESULT_OK (-1)
     * and RESULT_CANCELED (0), so the caller can tell it apart from both.
     */
    public static final int RESULT_RESTORE = -2;
    private SegmentComponent todaySegment;
    private SegmentComponent weekSegment;
    private SegmentComponent monthSegment;
    private SegmentComponent dateSegment;
    private FilterComponent amountFilter;
    private FilterComponent otherFilter;
    /**
     * These are the working criteria sent on search. Dates are yyyyMMdd strings built by
     * formatDate or given by the date dialog, and null means that bound is not set.
     */
    private String fromDate, toDate, payId, description;
    private BigDecimal fromAmount, toAmount;
    private Button cancelButton, searchButton;
    private Intent mIntent;
    private ImageView eraserImage;
    private Deposit mDeposit;
    private BillSearchParameters searchParameters;
    /**
     * Holds the last custom range from the date dialog, kept apart from fromDate and toDate so a
     * preset segment can overwrite the working range without losing the custom one.
     */
    private String chooserFromDate;
    private String chooserToDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("DepositStatementFilterActivity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_deposit_satement_filter);
        // Stretches the window to full width while keeping its height to its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // init must run first, because restoreState reads searchParameters and writes to the views
        // that init looks up.
        init();
        restoreState();
    }


    private void init() {
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            // The deposit is resolved from the current repository by number, and the earlier
            // search arrives as a Parcelable.
            if (params.containsKey(DEPOSIT_NUMBER_KEY))
                mDeposit = DepositRepository.getCurrent().get(params.getString(DEPOSIT_NUMBER_KEY));
            if (params.containsKey(SEARCH_PARAMETER_KEY))
                searchParameters = params.getParcelable(SEARCH_PARAMETER_KEY);
        }
        eraserImage = (ImageView) findViewById(R.id.img_eraser);
        todaySegment = (SegmentComponent) findViewById(R.id.today_segment);
        weekSegment = (SegmentComponent) findViewById(R.id.week_segment);
        monthSegment = (SegmentComponent) findViewById(R.id.month_segment);
        dateSegment = (SegmentComponent) findViewById(R.id.date_choose_segment);
        amountFilter = (FilterComponent) findViewById(R.id.filter_component_amount);
        otherFilter = (FilterComponent) findViewById(R.id.filter_component_other);
        cancelButton = (Button) findViewById(R.id.filter_cancel_button);
        searchButton = (Button) findViewById(R.id.filter_search_button);
        // Tints the eraser icon with the accent color before it is shown.
        eraserImage.setImageDrawable(UiUtil.TintImage(eraserImage.getDrawable(), getResources().getColor(R.color.colorAccent)));
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        todaySegment.setOnClickListener(this);
        weekSegment.setOnClickListener(this);
        monthSegment.setOnClickListener(this);
        dateSegment.setOnClickListener(this);
        amountFilter.setOnClickListener(this);
        otherFilter.setOnClickListener(this);
        eraserImage.setOnClickListener(this);

        // Presets longer than the allowed statement period are hidden. Example: with a limit of 30
        // days the month segment is hidden in month indexes 0 to 5, but shown in later months,
        // where 30 exceeds 29.
        int maxDepositStatementPeriodDays = UiAppConfig.getCurrent().getMaxDepositStatementPeriodDays();
        JalaliCalendar now = new JalaliCalendar(new java.util.Date());
        // The first six Jalali months have 31 days, the others 30 or fewer.
        if (now.get(Calendar.MONTH) <= 5) {
            if (maxDepositStatementPeriodDays <= 30) {
                monthSegment.setVisibility(View.GONE);
            }
        } else {
            if (maxDepositStatementPeriodDays <= 29) {
                monthSegment.setVisibility(View.GONE);
            }
        }

        // The week preset needs a limit of at least 7 days.
        if (maxDepositStatementPeriodDays < 7) {
            weekSegment.setVisibility(View.GONE);
        }
    }

    private void restoreState() {
        if (searchParameters != null) {
            fromDate = (searchParameters.getFromDate() == null ? null : searchParameters.getFromDate().toString());
            toDate = (searchParameters.getToDate() != null ? searchParameters.getToDate().toString() : null);
            fromAmount = searchParameters.getMinimumAmount();
            toAmount = searchParameters.getMaximumAmount();
            payId = searchParameters.getPayId();
            description = searchParameters.getDescription();
            // A null or empty date hint leaves every segment as laid out, while the restored date
            // fields still apply.
            if (searchParameters.getDateHint() != null && !searchParameters.getDateHint().isEmpty()) {
                switch (searchParameters.getDateHint()) {
                    case "Today":
                        todaySegment.choose();
                        break;
                    case "Week":
                        weekSegment.choose();
                        break;
                    case "Month":
                        monthSegment.choose();
                        break;
                    // Any other hint is the label the date dialog returned, so the custom segment
                    // is restored and the range is copied into the chooser fields to prefill the
                    // dialog when it is reopened.
                    default:
                        dateSegment.setLabel(searchParameters.getDateHint());
                        dateSegment.setStatus(1);
                        dateSegment.choose();
                        chooserFromDate = fromDate;
                        chooserToDate = toDate;
                        break;
                }
            }
            // Hint texts also drive isFilterSet, so restoring them makes a restored amount or
            // other filter count as set.
            amountFilter.setHintText(searchParameters.getAmountHint());
            otherFilter.setHintText(searchParameters.getOtherHint());
        }
    }


    @Override
    protected void onPause() {
        logger.debug("DepositStatementActivity is pausing");
        super.onPause();
    }

    @Override
    protected void onResume() {
        logger.debug("DepositStatementActivity is resuming");
        super.onResume();
        // Eraser visibility follows isFilterSet and is refreshed here because restoreState and
        // returning dialogs can change the filter state.
        if (isFilterSet()) {
            eraserImage.setVisibility(View.VISIBLE);
        } else {
            eraserImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without setting a result here.
        if (v.getId() == cancelButton.getId()) {
            finish();
        } else if (v.getId() == todaySegment.getId()) {
            // Each preset reads the segment's chosen state after the click. If chosen, the range
            // for that preset is filled; otherwise the working range is cleared.
            if (todaySegment.isChoosed()) {
                createDateForSegment(todaySegment.getId());
            } else {
                toDate = null;
                fromDate = null;
            }
            eraserImage.setVisibility(!isFilterSet() ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == weekSegment.getId()) {
            if (weekSegment.isChoosed()) {
                createDateForSegment(weekSegment.getId());
            } else {
                toDate = null;
                fromDate = null;
            }
            eraserImage.setVisibility(!isFilterSet() ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == monthSegment.getId()) {
            if (monthSegment.isChoosed()) {
                createDateForSegment(monthSegment.getId());
            } else {
                toDate = null;
                fromDate = null;
            }
            eraserImage.setVisibility(!isFilterSet() ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == dateSegment.getId()) {
            // If the custom segment is chosen and a custom range exists, the working range is
            // reset to it, since a preset clicked in between may have overwritten fromDate and
            // toDate. The dialog then opens prefilled with the custom bounds.
            eraserImage.setVisibility(!isFilterSet() ? View.INVISIBLE : View.VISIBLE);
            if (dateSegment.isChoosed() && (chooserFromDate != null || chooserToDate != null)) {
                fromDate = chooserFromDate;
                toDate = chooserToDate;
            }
            mIntent = new Intent(DepositStatementFilterActivity.this, DateFilterDialog.class);
            if (chooserFromDate != null)
                mIntent.putExtra(FROM_VALUE_STRING_KEY, chooserFromDate);
            if (chooserToDate != null)
                mIntent.putExtra(TO_VALUE_STRING_KEY, chooserToDate);
            startActivityForResult(mIntent, DATE_REQUEST_CODE);
        } else if (v.getId() == amountFilter.getId()) {
            // Amounts travel as Serializable BigDecimal extras under the shared keys, and the
            // deposit number is passed along to the dialog.
            mIntent = new Intent(DepositStatementFilterActivity.this, AmountFilterDialog.class);

            if (fromAmount != null) {
                mIntent.putExtra(FROM_VALUE_STRING_KEY, fromAmount);
            }
            if (toAmount != null) {
                mIntent.putExtra(TO_VALUE_STRING_KEY, toAmount);
            }
            mIntent.putExtra(DEPOSIT_NUMBER_KEY, mDeposit.getNumber());
            startActivityForResult(mIntent, AMOUNT_REQUEST_CODE);
        } else if (v.getId() == otherFilter.getId()) {
            // The pay id goes under the FROM key and the description under the TO key.
            mIntent = new Intent(DepositStatementFilterActivity.this, OtherFilterDialog.class);
            if (payId != null) {
                mIntent.putExtra(FROM_VALUE_STRING_KEY, payId);
            }
            if (description != null) {
                mIntent.putExtra(TO_VALUE_STRING_KEY, description);
            }
            startActivityForResult(mIntent, OTHER_REQUEST_CODE);
        } else if (v.getId() == searchButton.getId()) {
            BillSearchParameters.Builder builder = new BillSearchParameters.Builder();
            builder.setFromDate(fromDate);
            builder.setToDate(toDate);
            builder.setMinimumAmount(fromAmount);
            builder.setMaximumAmount(toAmount);
            builder.setDescription(description);
            builder.setPayId(payId);

            BillSearchParameters parameters = builder.build();
            // Hints are stored on the parameters so restoreState can rebuild the form when these
            // parameters are passed back in a later launch.
            parameters.setAmountHint(amountFilter.getHintText());
            parameters.setOtherHint(otherFilter.getHintText());
            String dateHint = null;

            // The first chosen segment in this order names the date hint. A custom range stores
            // its dialog label, which restoreState's default case turns back into the custom
            // segment.
            if (todaySegment.isChoosed())
                dateHint = "Today";
            else if (weekSegment.isChoosed())
                dateHint = "Week";
            else if (monthSegment.isChoosed())
                dateHint = "Month";
            else if (dateSegment.isChoosed())
                dateHint = dateSegment.getLabel().toString();
            parameters.setDateHint(dateHint);
            sendResultBack(parameters);
        } else if (v.getId() == eraserImage.getId()) {
            clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A non-empty hint means the dialog returned a range, and an empty one means it
                // was cleared. Results other than RESULT_OK leave all state as it was.
                if (!data.getStringExtra(VALUE_HINT_KEY).isEmpty()) {
                    fromDate = chooserFromDate = data.getStringExtra(FROM_VALUE_STRING_KEY);
                    toDate = chooserToDate = data.getStringExtra(TO_VALUE_STRING_KEY);
                    dateSegment.setLabel(data.getStringExtra(VALUE_HINT_KEY));
                    dateSegment.setStatus(1);
                    dateSegment.choose();
                } else {
                    chooserFromDate = null;
                    chooserToDate = null;
                    dateSegment.setLabel(getResources().getString(R.string.segment_date_choose_label));
                    dateSegment.setStatus(0);
                    dateSegment.notChoose();
                    // The working range is cleared only when no preset segment is chosen, so a
                    // preset's range survives clearing the custom one.
                    if (!(todaySegment.isChoosed() || weekSegment.isChoosed() || monthSegment.isChoosed())) {
                        toDate = null;
                        fromDate = null;
                    }
                }
            }
        } else if (requestCode == AMOUNT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing extra gives a null bound, and the hint text replaces the filter's
                // label.
                fromAmount = (BigDecimal) data.getSerializableExtra(FROM_VALUE_STRING_KEY);
                toAmount = (BigDecimal) data.getSerializableExtra(TO_VALUE_STRING_KEY);
                amountFilter.setHintText(data.getStringExtra(VALUE_HINT_KEY));
            }
        } else if (requestCode == OTHER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                payId = data.getStringExtra(FROM_VALUE_STRING_KEY);
                description = data.getStringExtra(TO_VALUE_STRING_KEY);
                otherFilter.setHintText(data.getStringExtra(VALUE_HINT_KEY));
            }
        }
    }

    /**
     * With no filter set, the parameters are dropped and RESULT_RESTORE is returned with an empty
     * intent instead of RESULT_OK.
     */
    private void sendResultBack(BillSearchParameters parameters) {
        Intent intent = new Intent();
        if (isFilterSet()) {
            intent.putExtra(SEARCH_PARAMETER_KEY, parameters);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_RESTORE, intent);
        }
        finish();
    }

    /**
     * Judges the filter by view state, not by the fields: a chosen segment or a non-empty amount
     * or other hint counts, so a value set without a hint is not counted here.
     */
    private boolean isFilterSet() {
        return (todaySegment.isChoosed() || weekSegment.isChoosed() || monthSegment.isChoosed() ||
                dateSegment.isChoosed() ||
                (amountFilter.getHintText() != null && amountFilter.getHintText().length() > 0) ||
                (otherFilter.getHintText() != null && otherFilter.getHintText().length() > 0));
    }

    /**
     * Resets the views, the working fields and the remembered custom range together, so
     * isFilterSet reads false and a later search returns RESULT_RESTORE.
     */
    private void clear() {
        todaySegment.notChoose();
        weekSegment.notChoose();
        monthSegment.notChoose();
        dateSegment.setLabel(getResources().getString(R.string.segment_date_choose_label));
        dateSegment.setStatus(0);
        dateSegment.notChoose();
        amountFilter.setHintText(null);
        otherFilter.setHintText(null);
        fromDate = null;
        toDate = null;
        fromAmount = null;
        toAmount = null;
        description = null;
        payId = null;
        chooserFromDate = null;
        chooserToDate = null;
        eraserImage.setVisibility(View.INVISIBLE);
    }

    /**
     * toDate is always today. fromDate moves back depending on the preset and stays at today for
     * the today segment.
     */
    private void createDateForSegment(int id) {
        JalaliCalendar now = new JalaliCalendar(new java.util.Date());
        toDate = formatDate(now);
        if (id == weekSegment.getId()) {
            // Example: a DAY_OF_WEEK of 3 moves fromDate back 3 days, while a value of 7 leaves it
            // at today.
            int Day = now.get(Calendar.DAY_OF_WEEK);
            if (Day != 7) {
                now.add(Calendar.DAY_OF_MONTH, -Day);
            }
        } else if (id == monthSegment.getId()) {
            // Example: on day 17 the calendar moves back 16 days, to day 1 of the same month.
            int day = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.DATE, -day + 1);
        }
        fromDate = formatDate(now);
    }

    /**
     * Builds a yyyyMMdd string. The month is zero-based and gets 1 added, so month index 2 and day
     * 9 become 03 and 09 after the four-digit year.
     */
    private String formatDate(JalaliCalendar calendar) {
        return new DecimalFormat("0000").format(calendar.get(Calendar.YEAR)) +
                new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) +
                new DecimalFormat("00").format(calendar.get(Calendar.DAY_OF_MONTH));
    }
}
