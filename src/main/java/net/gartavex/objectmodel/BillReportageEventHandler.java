/*
 * Callbacks through which a BillReportage request reports start, result, failure and cancellation.
 */
package net.gartavex.objectmodel;

public interface BillReportageEventHandler {
    void onCommandStarted();

    void onCommandCompleted(BillReportage billReportage);

    void onCommandException(BillReportage billReportage, Exception e);

    void onCommandCanceled();
}
