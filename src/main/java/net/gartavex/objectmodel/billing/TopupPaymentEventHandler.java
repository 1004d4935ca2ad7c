/*
 * Callbacks for a top-up payment, with separate start, completion and exception notifications for
 * the command step and the confirm step.
 */
package net.gartavex.objectmodel.billing;

import net.gartavex.objectmodel.TopUp;

public interface TopupPaymentEventHandler {
  
  public void onCommandStarted();
  
  public void onCommandCompleted(TopUp topUp);
  
  public void onCommandException(TopUp topUp, Exception ex);
  
  public void onConfirmStarted();
  
  public void onConfirmCompleted(TopUp topUp);
  
  public void onConfirmException(TopUp topUp, Exception ex);
  
}
