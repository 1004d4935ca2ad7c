/*
 * Callbacks for a hot-billing flow: completed previews, command start, completed pre-confirm and
 * confirm, and exceptions with the bill involved.
 */
package net.gartavex.objectmodel.billing;

import net.gartavex.objectmodel.HotBilling;

public interface HotBillingEventHandler {
  
  public void onBillPreviewsCompleted(HotBilling[] previews);
  
  public void onCommandStarted();
  
  public void onPreConfirmCompleted(HotBilling bill);
  
  public void onConfirmCompleted(HotBilling bill);
  
  public void onCommandException(HotBilling bill, Exception e);
  
}
