/*
 * Receives KartablAction's progress: execute reports through the Command methods, confirm through
 * the Confirm ones.
 */
package net.gartavex.objectmodel;

public interface KartablEventHandler {
    public void onCommandStarted();
    public void onCommandException(String kartablId, Exception error);
    public void onCommandCompleted(KartablAction action);

    public void onConfirmStarted();
    public void onConfirmException(String kartablId, Exception error);
    public void onConfirmCompleted(Kartabl kartabl);
}
