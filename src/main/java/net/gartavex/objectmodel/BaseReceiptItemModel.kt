/*
 * Common parent type for the kinds of entries in a receipt's rows.
 */
package net.gartavex.objectmodel

open class BaseReceiptItemModel()
