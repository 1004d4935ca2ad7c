/*
 * Lists the IBAN entries held by the current IbanRepository and rebuilds the list on two triggers:
 * a repository notification that is not a ChangeNotifyAvecFailure, or a resume while the shared
 * data exchanger reports it is waiting for a result. Tapping a row highlights it and opens a
 * bottom sheet with share and remove actions. Remove asks for confirmation, then marks the entry
 * removed, saves it and repopulates. Share sends plain text with the number, the IBAN and a bank
 * name chosen by the app language. The activity registers as a repository observer in onCreate and
 * unregisters in onDestroy.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.ListViewOverlay;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.adapters.IbanListAdapter;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.objectmodel.Iban;
import net.gartavex.objectmodel.IbanRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetIban extends FormActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(GetIban.class);

    private ListViewOverlay _listViewOverlay;
    /**
     * Static, so one exchanger is shared by every instance of this activity; getDataExchanger
     * creates it lazily, and both the add button and onResume go through that accessor.
     */
    private static ActivityDataExchanger _dataExchanger;
    private BottomSheetLayout bottomSheet;

    private TextView _emptyTextView;

    private IbanListAdapter ibanAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_getiban_list);

        // Resource that showHelp displays when the help menu item is chosen.
        _helpContentId = R.raw.pag_getiban;

        setupActionBar();
        // Registering here lets repository changes call update; the matching deleteObserver in
        // onDestroy stops the Observable from keeping a reference to a destroyed activity.
        IbanRepository.getCurrent().addObserver(this);

        _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
        logger.info("IBANList is local so is not refreshable.");
        logger.debug("sweep down refresh is disabled.");
        _listViewOverlay.setRefreshable(false);


        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);
        // Peek height is half the display height in pixels, e.g. a 1920 px tall display peeks the
        // sheet at 960 px.
        bottomSheet.setPeekSheetTranslation(getWindowManager().getDefaultDisplay().getHeight() / 2);

        // Must come after _listViewOverlay is looked up, because populate reads its list view.
        populate();

        View addNewIbanButton = findViewById(R.id.add_fab);
        addNewIbanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(GetIban.this, IbanAdd.class);
                // Launched through the shared exchanger with request code 0; onResume checks the
                // exchanger's waiting flag to decide whether to reload.
                getDataExchanger().startActivityForResult(GetIban.this, 0, i);
            }
        });


        _emptyTextView = (TextView) findViewById(R.id.listviewOverlay_empty_textView);
        _emptyTextView.setText(getResources().getString(R.string.app_iban_list_listviewOverlay_no_data_text));

    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
        // Closes any sheet still open from before the activity left the foreground, on every
        // resume.
        bottomSheet.dismissSheet();
        // Reloads only when a result was awaited, then clears the flag so later plain resumes do
        // not rebuild the list again.
        if (getDataExchanger().isWaitingForResult()) {
            populate();
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        // Unregisters from the same repository instance that onCreate registered with.
        IbanRepository.getCurrent().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the help and home items handled here; any other item takes its value from
        // the superclass.
        boolean b = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelp();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void update(Observable observable, Object e) {
        // Failure notifications leave the list as it is; any other change argument, including
        // null, triggers a full rebuild.
        if (!(e instanceof ChangeNotifyAvecFailure)) {
            populate();
        }
    }

    private void populate() {
        final ArrayList<Iban> list = IbanRepository.getCurrent().toArray();

        // A null result leaves the list view and its click handler untouched.
        if (list != null) {
            // Shows the empty view and hides its image when the repository returns no entries.
            if (list.size() == 0) {
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                findViewById(R.id.listviewOverlay_empty_imageView).setVisibility(View.GONE);
            }

            final ListView lv = _listViewOverlay.getListView();
            // A new adapter is built on every call, so the highlighted position kept by the
            // previous adapter is discarded.
            this.ibanAdapter = new IbanListAdapter(getBaseContext(), list);
            lv.setAdapter(this.ibanAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int p, long id) {
                    // Captured as final so the sheet and confirmation callbacks below act on the
                    // tapped entry.
                    final Iban item = (Iban) lv.getItemAtPosition(p);
                    v.setBackgroundColor(getResources().getColor(R.color.material_color_blue_grey_200));
                    ibanAdapter.setSelectedPosition(p);
                    // LinkedHashMap keeps insertion order, so share is listed before remove; the
                    // keys are string resource ids, and onMenuItemClick compares the clicked item
                    // id against those same ids.
                    Map<Integer, Drawable> menuIcons = new LinkedHashMap<>();

                    menuIcons.put(R.string.action_share, getResources().getDrawable(R.drawable.menu_item_icon_share));
                    menuIcons.put(R.string.menu_remove, getResources().getDrawable(R.drawable.menu_item_icon_delete));

                    String title = item.getIBAN();
                    // The sheet title is the tapped entry's IBAN.
                    MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(GetIban.this, title, menuIcons, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.string.menu_remove) {
                                // The sheet is dismissed before the confirmation dialog is shown
                                // over the list.
                                bottomSheet.dismissSheet();
                                String text = getResources().getString(R.string.messageBox_onAction_Remove);
                                text += "\n" + item.getIBAN();
                                MessageBox messageBox = MessageBox.show(GetIban.this, text, MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
                                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The entry is flagged as removed and saved, not deleted
                                        // from the list directly; populate then rebuilds from
                                        // whatever the repository returns.
                                        item.setRemoved(true);
                                        item.saveChanges();
                                        populate();
                                    }
                                });
                            } else if (menuItem.getItemId() == R.string.action_share) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                String bankName;
                                // English selects the English bank name; every other language
                                // falls to the Persian one.
                                if (AppConfig.getLanguage() == Language.English) {
                                    bankName = getResources().getString(R.string.bankName_english);
                                } else {
                                    bankName = getResources().getString(R.string.bankName_persian);
                                }
                                String text;
                                if (item.isCard()) {
                                    // The left-to-right mark before the number keeps its digits in
                                    // order inside right-to-left text; the format arguments are
                                    // number, IBAN and bank name, in that order.
                                    text = String.format(getResources().getString(R.string.share_card_iban), "\u200e" + item.getNumber(), item.getIBAN(), bankName);
                                } else {
                                    text = String.format(getResources().getString(R.string.share_deposit_iban), "\u200e" + item.getNumber(), item.getIBAN(), bankName);
                                }
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                sendIntent.setType("text/plain");
                                String shareTitle;
                                // Persian prefixes the chooser title with a right-to-left mark;
                                // other languages use the plain string.
                                if (AppConfig.getLanguage() == Language.Persian) {
                                    shareTitle = "\u200f" + getResources().getString(R.string.dialog_title_share);
                                } else {
                                    shareTitle = getResources().getString(R.string.dialog_title_share);
                                }
                                bottomSheet.dismissSheet();
                                startActivity(Intent.createChooser(sendIntent, shareTitle));
                            }
                            // Reports the click as handled for every item, matched or not.
                            return true;
                        }
                    });
                    // When the sheet closes, the overlay selection is cleared so the highlighted
                    // row is reset.
                    bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                            _listViewOverlay.clearSelection();
                        }
                    });
                    // Raises the sheet above the list and the add button before showing it.
                    bottomSheet.bringToFront();
                    bottomSheet.showWithSheetView(menuSheetView);
                }
            });
        }
    }

    /**
     * Returns the shared exchanger, creating it on the first call; each later call returns that
     * same instance.
     */
    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }
}
