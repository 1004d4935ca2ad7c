/*
 * The scanner view fills the whole screen. The camera runs only between onResume and onPause, and
 * each decoded code arrives in handleResult. There it is either stored and the screen closed, or
 * dropped and scanning resumed.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;

import com.google.zxing.Result;
import com.ixnolin.mobilebank.ac.TemplateActivity;

import net.gartavex.Clipboard;
import net.gartavex.objectmodel.billing.Barcode;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a bill's barcode with the camera. A 26-digit code becomes a Barcode (billing id and
 * payment id) that is left on the Clipboard, where BillPaymentView picks it up when it resumes;
 * any other code keeps the camera scanning.
 */
public class BarcodeScanner extends TemplateActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A missing result or missing text is treated like a code that Barcode.create rejects.
        Barcode barcode = rawResult == null || rawResult.getText() == null ? null : Barcode.create(rawResult.getText());
        if (barcode == null) {
            // Scanning continues only after this call, because the scanner view stops delivering
            // results after each one.
            scannerView.resumeCameraPreview(this);
            return;
        }
        // Earlier Clipboard entries are cleared, so only this barcode is there under "Barcode"
        // when the caller resumes.
        Clipboard.clear();
        Clipboard.add("Barcode", barcode);
        finish();
    }
}
