package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.dialogs.NoteEditor;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.CardStatementRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DepositStatement;
import net.gartavex.objectmodel.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One movement of a deposit statement: its amount, the balance after it, date, description and
 * pay id, and the customer's own note, which the note button edits (SDSN). Started by a statement
 * row with the statement id ("KeyNameCornId"), the deposit's id ("DEPOSIT_NUMBER") and whether
 * the row came from a filtered search ("IS_FILTERED_STATEMENT"); without a deposit, the id is a
 * card statement's, whose movement shows its card, amount, balance and date.
 */
public final class StatementInfo extends FormActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(StatementInfo.class);

    private Statement statement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_statement_info);
        setupActionBar();
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("KeyNameCornId") && params.containsKey("DEPOSIT_NUMBER")) {
            Deposit deposit = DepositRepository.getCurrent().get(params.getInt("DEPOSIT_NUMBER"));
            String id = params.getString("KeyNameCornId");
            statement = params.getBoolean("IS_FILTERED_STATEMENT")
                    ? (DepositStatement) deposit.getFilteredStatement(id)
                    : deposit.getStatement(id);
        } else if (params != null && params.containsKey("KeyNameCornId")) {
            statement = CardStatementRepository.getInstance().get(params.getString("KeyNameCornId"));
        }
        if (statement == null) {
            finish();
            return;
        }
        statement.addObserver(this);
        findViewById(R.id.btnNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NoteEditor editor = NoteEditor.show(StatementInfo.this, ((DepositStatement) statement).getClientNote());
                editor.setOnClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveNote(editor.getNote());
                    }
                });
            }
        });
        init();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        if (statement != null)
            statement.deleteObserver(this);
    }

    private void init() {
        ((LableValue) findViewById(R.id.aaDepositNumber)).setValue(statement.getFinancialAccount().getNumber());
        ((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator.decorate(statement.getChangeAmount()));
        ((LableValue) findViewById(R.id.aaWithdrawable)).setValue(Decorator.decorate(statement.getWithdrawable()));
        ((LableValue) findViewById(R.id.aaCommittedAt)).setValue(DataHelper.formatDate(statement.getCommittedAt()));
        if (!(statement instanceof DepositStatement)) {
            ((LableValue) findViewById(R.id.aaDepositNumber)).setLable(getString(R.string.frm_addIban_tv_card_number));
            for (int id : new int[]{R.id.aaDescription, R.id.aaPayId, R.id.aaClientNote, R.id.btnNote})
                findViewById(id).setVisibility(View.GONE);
            return;
        }
        DepositStatement statement = (DepositStatement) this.statement;
        showOptional(R.id.aaDescription, statement.getDescription());
        showOptional(R.id.aaPayId, statement.getPayId());
        showOptional(R.id.aaClientNote, statement.getClientNote());
    }

    /** A row with no text is hidden. */
    private void showOptional(int id, String value) {
        LableValue row = (LableValue) findViewById(id);
        if (value == null || value.trim().isEmpty()) {
            row.setVisibility(View.GONE);
        } else {
            row.setValue(value);
            row.setVisibility(View.VISIBLE);
        }
    }

    private void saveNote(final String note) {
        try {
            ((DepositStatement) statement).newNote(note);
        } catch (LoginRequiredException exc) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        ((DepositStatement) statement).newNote(note);
                    } catch (LoginRequiredException ignored) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        if (isFinishing())
            return;
        if (eventArgs instanceof ChangeNotifyAvecSuccess) {
            showOptional(R.id.aaClientNote, ((DepositStatement) statement).getClientNote());
        } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
            Snackbar.make(getRootView(), ErrorMessageBuilder.build((ChangeNotifyAvecFailure) eventArgs, "statementnote"),
                    Snackbar.LENGTH_LONG).show();
        }
    }
}
