/*
 * Singleton repository that loads every UtilityBill row into an in-memory list the first time it
 * is requested. get then searches only that list and never queries the table again. A string
 * matches a bill whose name or code equals it, and the first match in load order is returned, or
 * null if none matches.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UtilityBillRepository extends Repository<UtilityBill> {
  
  private static final Logger logger = LoggerFactory.getLogger(UtilityBillRepository.class);
  
  private static UtilityBillRepository _Current;
  
  public static UtilityBillRepository getCurrent() {
    if (_Current == null)
      _Current = new UtilityBillRepository();
    return _Current;
  }
  
  private UtilityBillRepository() {
    super();
      
    this._List = new ArrayList<UtilityBill>();
    
    Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), new UtilityBill().getColumnNames());
    // A null cursor leaves the list empty instead of failing.
    if (reader != null) {
      while(reader.moveToNext())
        this._List.add(new UtilityBill(reader));
      reader.close();
    }
    
  }

  @Override
  public String getTableName() {
    return "utilitybills";
  }
  
  @Override
  public UtilityBill get(String sign) {
    Iterator<UtilityBill> iterator = this._List.iterator();
    while (iterator.hasNext()) {
      UtilityBill bill = iterator.next();
      // For example, "A" returns the first bill named "A" or coded "A", whichever comes first in
      // the list.
      if (bill.getName().equals(sign) || bill.getCode().equals(sign))
        return bill;
    }
    return null;
  }
  
}
