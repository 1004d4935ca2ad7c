/*
 * Singleton list of card statements, read from the "cardStatements" table on first getInstance and
 * searched by statement id or by owning card id.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardStatementRepository extends Repository<CardStatement> {
    private static CardStatementRepository INSTANCE;
    private final static Logger logger = LoggerFactory.getLogger(CardStatementRepository.class);

    private CardStatementRepository() {
        _List = new ArrayList<>();
        final Cursor reader = DataContext.getCurrent().select(null
                , true, getTableName()
                , new CardStatement().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new CardStatement(reader));
            // A null cursor leaves the list empty.
            reader.close();
        }
    }

    public static CardStatementRepository getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CardStatementRepository();
        return INSTANCE;
    }

    public static synchronized void cleanCurrent() {
        INSTANCE = null;
    }

    @Override
    public CardStatement get(String statementId) {
        for (CardStatement statement : _List)
            if (statementId.equals(Integer.toString(statement.getId()))) return statement;
        return null;
    }

    @Override
    public String getTableName() {
        return "cardStatements";
    }

    public void removeAllStatementForThisId(int id) {
        // Matches are collected into a separate list first, so removals do not change _List while
        // it is being iterated.
        final ArrayList<CardStatement> allCardStatements = getAllStatementForThisId(id);
        for (CardStatement statement : allCardStatements) {
            logger.debug("removing {}",statement);
            remove(statement);
        }
    }

    public ArrayList<CardStatement> getAllStatementForThisId(int id) {
        final ArrayList<CardStatement> allStatements = new ArrayList<>();
        for (CardStatement item : _List){
            // Statements whose card could not be resolved have no financial account and never
            // match.
            if (item.getFinancialAccount() != null && item.getFinancialAccount().getId() == id){
                allStatements.add(item);
            }
        }
        return  allStatements;
    }
}
