/*
 * Contract for objects that can supply a receipt model for sharing, or null.
 */
package com.ixnolin.mobilebank.interfaces

import net.gartavex.objectmodel.ReceiptModel

interface Shareable {

    fun getShareImageModel(): ReceiptModel?
}
