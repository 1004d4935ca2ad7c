/*
 * Outcome of a payment; ShareImage colours the status text by it.
 */
package net.gartavex.objectmodel

enum class PaymentStatus {
    SUCCESS, FAIL, UNKNOWN
}
