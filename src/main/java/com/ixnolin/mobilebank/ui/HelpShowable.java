/*
 * Marks components that can display help when asked through showHelp.
 */
package com.ixnolin.mobilebank.ui;

public interface HelpShowable {
    void showHelp();
}
