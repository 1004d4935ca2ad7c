package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.StandingEvent;
import net.gartavex.objectmodel.StandingEventRepository;

/**
 * Read-only detail screen for one event (one run) of a standing order, chosen by the int extra
 * "KeyNameCornId" and looked up in the current StandingEventRepository.
 */
public final class StandingEventInfo extends FormActivity {

    private StandingEvent standingEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_so_standingevent);
        setupActionBar();

        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("KeyNameCornId")) {
            standingEvent = StandingEventRepository.getCurrent().get(params.getInt("KeyNameCornId"));
        }
        if (standingEvent == null) {
            finish();
            return;
        }
        init();
    }

    private void init() {
        LableValue label;
        label = (LableValue) findViewById(R.id.aaDocumentNumber);
        label.setValue(standingEvent.getDocumentNumber());
        label = (LableValue) findViewById(R.id.aaStatus);
        label.setValue(Translator.TranslateStandingOrderStatus(this, standingEvent.getStatus()));
        label = (LableValue) findViewById(R.id.aaTryCount);
        label.setValue(standingEvent.getTryCount());
        label = (LableValue) findViewById(R.id.aaTransactionAmount);
        label.setValue(Decorator.decorate(standingEvent.getTransactionAmount()));
        label = (LableValue) findViewById(R.id.aaTransferredAmount);
        label.setValue(Decorator.decorate(standingEvent.getTransferredAmount()));
        label = (LableValue) findViewById(R.id.aaTransactionAt);
        label.setValue(DataHelper.formatDate(standingEvent.getTransactionAt()));
        label = (LableValue) findViewById(R.id.aaTransferredAt);
        label.setValue(DataHelper.formatDate(standingEvent.getTransferredAt()));

        label = (LableValue) findViewById(R.id.aaPayId);
        if (standingEvent.getPayId() != null && !standingEvent.getPayId().trim().isEmpty()) {
            label.setValue(standingEvent.getPayId());
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
