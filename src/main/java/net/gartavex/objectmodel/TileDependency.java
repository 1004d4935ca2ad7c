/*
 * Ties some tile names to a page-availability flag in UiAppConfig. Each constant checks its own
 * flag when asked, and getValue finds the constant whose name matches a string.
 */
package net.gartavex.objectmodel;

public enum TileDependency {

    TRANSFER {
        @Override
        boolean isAvailable() {
            return UiAppConfig.getCurrent().isTransferPageAvailable();
        }
    },

    REPORT {
        @Override
        boolean isAvailable() {
            return UiAppConfig.getCurrent().isReportsFragmentAvailable();
        }
    },

    COUNTER {
        @Override
        boolean isAvailable() {
            return UiAppConfig.getCurrent().isInfoDeskPageAvailable();
        }
    },

    PAYMENT {
        @Override
        boolean isAvailable() {
            return UiAppConfig.getCurrent().isPaymentPageAvailable();
        }
    };

    abstract boolean isAvailable();

    /**
     * Exact, case-sensitive match on the constant's name. Unknown names return null instead of
     * throwing as valueOf would.
     */
    static TileDependency getValue(String key) {
        TileDependency v;
        for (TileDependency value : values()) {
            if ((v = value).name().equals(key))
                return v;
        }
        return null;
    }
}
