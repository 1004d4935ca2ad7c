/*
 * Entity for a utility bill with a name and a code, stored in the table named by
 * UtilityBillRepository through DataContext. The setters ignore null and unchanged values and
 * otherwise mark the entity changed. saveChanges writes the row and clears the changed flag only
 * when the write succeeded and entity observers are not to be notified. It then optionally reports
 * the outcome to the repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class UtilityBill extends Entity {
  
  private String _Name = "";
  private String _Code = "";
  
  public UtilityBill() {}
  
  /**
   * The cursor must be positioned on a row that includes the name and code columns, as selected
   * with getColumnNames.
   */
  public UtilityBill(Cursor reader) {
    super(reader);
    
    this._Name = reader.getString(reader.getColumnIndex("name"));
    this._Code = reader.getString(reader.getColumnIndex("code"));
  }
  
  public UtilityBill(String code) {
    this._Code = code;
  }
  
  public String getName() {
    return this._Name;
  }
  
  public void setName(String value) {
    if (value != null && !this._Name.equals(value)) {
      this._Name = value;
      this.setChanged();
    }
  }
  
  public String getCode() {
    return this._Code;
  }
  
  public void setCode(String value) {
    if (value != null && !this._Code.equals(value)) {
      this._Code = value;
      this.setChanged();
    }
  }
  
  @Override
  public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
    boolean result = DataContext.getCurrent().update(null, UtilityBillRepository.getCurrent().getTableName(), this);
    // When entity observers are to be notified, the changed flag is left set even after a
    // successful write.
    if (this.hasChanged() && result && !notifyEntityObservers)
      this.clearChanged();
    if (notifyRepositoryObservers)
      UtilityBillRepository.getCurrent().itemChanged(result ? this : null, true);
  }
  
  @Override
  public String toString() {
    return this._Name;
  }
  
  @Override
  public ContentValues getContentValues() {
    ContentValues result = new ContentValues();
    result.put("name", this._Name);
    result.put("code", this._Code);
    return result;
  }
  
  @Override
  public String[] getColumnNames() {
    // Used for selects; it includes _id, which getContentValues never writes.
    String[] result = { "_id", "name", "code" };
    return result;
  }
  
}
