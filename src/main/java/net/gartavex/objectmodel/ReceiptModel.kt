/*
 * Receipt content: header texts, a status, and an ordered list of label/value and divider rows.
 */
package net.gartavex.objectmodel

class ReceiptModel(var title: String, var statusText: String) {

    var helperText: String = ""
    var date: String = ""
    var time: String = ""
    var status: PaymentStatus = PaymentStatus.SUCCESS
    val rows: MutableList<BaseReceiptItemModel> = ArrayList()

    /**
     * Silently skips the row when either text is empty.
     */
    fun addRow(title: String, value: String) {
        if (!title.isEmpty() && !value.isEmpty())
            rows.add(ReceiptLabelValueModel(title, value))
    }

    fun addDivider() {
        rows.add(ReceiptDividerModel())
    }
}
