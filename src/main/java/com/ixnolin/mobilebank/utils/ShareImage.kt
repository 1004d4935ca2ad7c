/*
 * Renders a ReceiptModel into an off-screen bitmap, saves it to the app cache as a JPEG and opens
 * the system share chooser for it. createImage inflates a receipt layout, fills its status,
 * helper, date/time and row views from the model, then measures, lays out and draws it. shareImage
 * writes the bitmap under cacheDir/images and grants the receiving app read access through a
 * FileProvider URI. cleanImages empties that same directory, so files pile up there until it is
 * called.
 */
package com.ixnolin.mobilebank.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.telvavex.android.widget.TextView
import com.telvavex.ui.gadget.ReceiptLabelValue
import com.ixnolin.mobilebank.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import net.gartavex.objectmodel.PaymentStatus
import net.gartavex.objectmodel.ReceiptDividerModel
import net.gartavex.objectmodel.ReceiptLabelValueModel
import net.gartavex.objectmodel.ReceiptModel

object ShareImage {

    /**
     * Builds the receipt view tree without attaching it to a window, so it must be measured and
     * laid out by hand before it can be drawn.
     */
    fun createImage(model: ReceiptModel, context: Context): Bitmap {

        val layout = android.view.View.inflate(context, R.layout.share_image_receipt, null)

        val innerView = layout.findViewById<FrameLayout>(R.id.main_frame_layout)
        val statusView = innerView.findViewById<TextView>(R.id.status_text)
        val helperView = innerView.findViewById<TextView>(R.id.helper_text)
        innerView.findViewById<View>(R.id.status_divider)
        val dateTimeView = innerView.findViewById<TextView>(R.id.date_time_text)
        val rowContainer = innerView.findViewById<LinearLayout>(R.id.row_container)

        // Only UNKNOWN and SUCCESS recolour the status text; FAIL keeps the colour set in the
        // layout.
        when (model.status) {
            PaymentStatus.UNKNOWN -> statusView.setTextColor(context.resources.getColor(android.R.color.black))
            PaymentStatus.SUCCESS -> statusView.setTextColor(context.resources.getColor(R.color.reciept_successful))
            else -> {}
        }

        statusView.text = model.statusText

        // An empty helper text hides the view entirely, so it takes no space in the measured
        // image.
        if (model.helperText.isNotEmpty()) {
            helperView.visibility = android.view.View.VISIBLE
            helperView.text = model.helperText
        } else {
            helperView.visibility = android.view.View.GONE
        }

        // Date and time are filled in only when both are non-empty; otherwise the view keeps
        // whatever visibility the layout gives it.
        if (model.date.isNotEmpty() && model.time.isNotEmpty()) {
            dateTimeView.visibility = android.view.View.VISIBLE
            val format = context.resources.getString(R.string.date_time_label)
            dateTimeView.text = String.format(format, model.date, model.time)
        }

        // Each row's index in model.rows is passed as its insertion position in rowContainer.
        model.rows.forEachIndexed { elementCounter, item ->
            when (item) {
                is ReceiptLabelValueModel -> {
                    if (item.title.isNotEmpty() && item.value.isNotEmpty()) {
                        val labelValueView = ReceiptLabelValue(context)
                        labelValueView.setLabel(item.title)
                        labelValueView.setValue(item.value)
                        rowContainer.addView(labelValueView, elementCounter)
                    }
                }
                is ReceiptDividerModel -> {

                    val dividerView = android.view.View(context)
                    val params = LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            4)
                    // These LayoutParams values are raw pixels: a 4 px tall line with 170 px side
                    // margins and 35 px above and below.
                    params.setMargins(170, 35, 170, 35)
                    dividerView.layoutParams = params
                    dividerView.setBackgroundColor(context.resources.getColor(R.color.receipt_gray))
                    rowContainer.addView(dividerView, elementCounter)
                }
            }
        }

        // UNSPECIFIED in both directions lets the view take its natural content size, which then
        // sets the bitmap size; layout must follow so children get positions before draw.
        innerView.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED))
        innerView.layout(0, 0, innerView.measuredWidth, innerView.measuredHeight)

        // ARGB_8888 uses 4 bytes per pixel, so a 1000 by 2000 view needs about 8,000,000 bytes.
        val bitmap = Bitmap.createBitmap(innerView.measuredWidth, innerView.measuredHeight, Bitmap.Config.ARGB_8888)
        innerView.draw(Canvas(bitmap))

        return bitmap
    }

    /**
     * Propagates IOException from file writing or when no content URI is produced.
     */
    @Throws(IOException::class)
    fun shareImage(image: Bitmap, shareText: String, shareDialogTitle: String, context: Context) {

        val imagePath = File(context.cacheDir, "images")

        // The result is ignored; mkdir returns false when the directory already exists, which is
        // fine here.
        imagePath.mkdir()
        // Millisecond timestamps keep names distinct between calls, e.g.
        // receipt-1700000000000.jpeg.
        val path = "/receipt-" + System.currentTimeMillis() + ".jpeg"
        val out = FileOutputStream(imagePath.toString() + path)
        image.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.close()
        // File(parent, child) joins the leading slash into the same path the stream wrote to.
        val newFile = File(imagePath, path)
        val contentUri: android.net.Uri?
        contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", newFile)
        if (contentUri == null) {
            throw IOException()
        }
        val shareIntent = android.content.Intent()
        shareIntent.action = android.content.Intent.ACTION_SEND

        shareIntent.type = "image/*"
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri)
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareText)
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText)
        // Temp permission for receiving app to read this file
        shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser lets the user pick the target app, with shareDialogTitle as its title.
        context.startActivity(android.content.Intent.createChooser(shareIntent, shareDialogTitle))
    }


    /**
     * Deletes the images written by shareImage.
     */
    fun cleanImages(context: Context) {
        val cacheImagesPath = File(context.cacheDir, "images")
        // listFiles returns null when the directory does not exist, so nothing happens then.
        cacheImagesPath.listFiles()?.forEach { it.delete() }
    }
}
