/*
 * Receipt row holding a title shown as label and a value.
 */
package net.gartavex.objectmodel

class ReceiptLabelValueModel(var title: String, var value: String) : BaseReceiptItemModel()
