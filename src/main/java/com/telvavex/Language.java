/*
 * Two languages, each with a one-letter symbol. Renaming a constant would make names already
 * stored fail valueOf, while a symbol can change without touching stored values.
 */
package com.telvavex;

/**
 * Application languages. The constant names are what the registry stores under
 * "applicationlanguage" (AppConfig reads it back with valueOf); the symbol is what requests send
 * as "L=..." through RequestFactory.setRequestLanguage.
 */
public enum Language {

    Persian("P"),

    English("E");

    private final String symbol;

    Language(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
