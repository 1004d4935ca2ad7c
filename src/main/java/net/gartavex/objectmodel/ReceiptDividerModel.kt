/*
 * Marker row that ShareImage draws as a thin gray line.
 */
package net.gartavex.objectmodel

class ReceiptDividerModel : BaseReceiptItemModel()
