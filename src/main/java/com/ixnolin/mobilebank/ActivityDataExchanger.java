/*
 * Holds the state of one pending activity result. A launch records its request code and sets the
 * waiting flag, and a result code and Intent are stored here through setResult.
 * setWaitingForResult(false) resets the whole record to request -1, RESULT_CANCELED and no Intent.
 */
package com.ixnolin.mobilebank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActivityDataExchanger {
    
    private Intent _intent;
    
    /**
     * Starts at 0, not -1, until the first setWaitingForResult(false).
     */
    private int _requestCode;
    
    private int _resultCode;
    
    private boolean _isWaitingForResult = false;
    
    public boolean isWaitingForResult() {
        return _isWaitingForResult;
    }
    
    public void setWaitingForResult(boolean value) {
        this._isWaitingForResult = value;
        if (!value)
        {
            _intent = null;
            _requestCode = -1;
            _resultCode = Activity.RESULT_CANCELED;
        }
    }
    
    public int getRequestCode() {
        return _requestCode;
    }
    
    public void setRequestCode(int value) {
        this._requestCode = value;
    }
    
    public int getResultCode() {
        return _resultCode;
    }
    
    public void setResultCode(int value) {
        this._resultCode = value;
    }
    
    public android.content.Intent getIntent() {
        return _intent;
    }
    
    public void setIntent(android.content.Intent value) {
        _intent = value;
    }
    
    public void setResult(int resultCode, Intent data) {
        setResultCode(resultCode);
        setIntent(data);
    }
    
    /**
     * Sets the waiting flag and request code, then launches through plain startActivity, so the
     * platform returns no result; any result exists only in this object.
     */
    public void startActivityForResult(Context uiContext, int requestCode,
            Intent intent) {
        setWaitingForResult(true);
        setRequestCode(requestCode);
        uiContext.startActivity(intent);
    }
    
    public void startActivityForResult(Context uiContext, int requestCode,
            Intent intent, String callerId) {
        // The caller's Intent is changed in place, so reusing it later still carries this extra.
        intent.putExtra("KeyNameCallerId", callerId);
        setWaitingForResult(true);
        setRequestCode(requestCode);
        uiContext.startActivity(intent);
    }
    
}
