/*
 * Runs one HTTP POST exchange at a time on an Android AsyncTask. It sends a serialized Request to
 * a fixed URL and passes either the parsed Respond or the caught exception to an
 * ExchangeClientEventHandler. processAsync marks the client as running and starts a new WebClient.
 * The WebClient's doInBackground does the network work off the main thread, and onPostExecute
 * reports through onExchangeCompleted or onExchangeException and then clears the running flag.
 * cancelAsync only stops the callbacks from firing; it does not stop the task, and reset must be
 * called before processAsync will accept work again.
 */
package net.gartavex.exchange;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.core.Respond;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExchangeClient {
    private static final Logger logger = LoggerFactory.getLogger(ExchangeClient.class);

    /**
     * processAsync sets this and the task's onPostExecute clears it, so a second exchange cannot
     * start while one is still in flight.
     */
    private boolean _isRunning = false;
    /**
     * Once this is true, both callbacks are dropped and processAsync throws until reset clears it.
     */
    private boolean _Canceled = false;
    private String _url;
    private ExchangeClientEventHandler _exchangeClientEventHandler;

    /**
     * The "Version" and "Bank" keys are read into the request headers.
     */
    private Hashtable<String,String> _applicationInfo ;

    public ExchangeClient(String url,
                          ExchangeClientEventHandler exchangeClientEventHandler,
                          Hashtable<String, String> applicationInfo
                          ) {
        _url = url;
        _exchangeClientEventHandler = exchangeClientEventHandler;
        this._applicationInfo = applicationInfo;
    }

    /**
     * Checks the cancel flag before the running flag, so a cancelled client reports the cancel
     * message even while it is busy. Because the method is synchronized, the check and set of
     * _isRunning cannot interleave with another processAsync call.
     */
    public synchronized void processAsync(Request req)
            throws Exception {
        logger.debug("Thread id: {}", Thread.currentThread().getId());
        if (_Canceled)
            throw new Exception(
                    "calling processAsync after a call to cancelAsync, reset ExchangeClient first!");
        else if (_isRunning)
            throw new Exception("Exchange is running!");
        _isRunning = true;
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        WebClient client = new WebClient(_url, this);
        client.execute(req);
    }

    public synchronized void cancelAsync() {
        _Canceled = true;
    }

    /**
     * Clears only the cancel flag; _isRunning is left as it is.
     */
    public synchronized void reset() {
        _Canceled = false;
    }

    /**
     * Runs on the main thread from onPostExecute and does nothing when the client is cancelled or
     * no handler was given.
     */
    protected void onExchangeCompleted(ExchangeCompletedEventArgs e) {
        if (!_Canceled)
            if (_exchangeClientEventHandler != null)
                _exchangeClientEventHandler.onExchangeCompleted(this, e);
    }

    protected void onExchangeException(ExchangeExceptionEventArgs e) {
        if (!_Canceled)
            if (_exchangeClientEventHandler != null)
                _exchangeClientEventHandler.onExchangeException(this, e);
    }

    public synchronized boolean isRunning() {
        return _isRunning;
    }

    private class WebClient extends AsyncTask<Request, Void, Respond> {
        private String _url;
        private Request _currentRequest;
        private Respond _currentRespond;
        private Exception _currentError;
        private ExchangeClient _exchangeClient;

        public WebClient(String url, ExchangeClient exchangeClient) {
            _url = url;
            _exchangeClient = exchangeClient;
        }


        @Override
        protected void onPreExecute() {
            logger.debug("Thread id: {}", Thread.currentThread().getId());
        }


        @Override
        protected Respond doInBackground(Request... params) {
            logger.debug("Thread id: {}", Thread.currentThread().getId());
            // Only the first of the varargs requests is sent.
            _currentRequest = params[0];
            try {

                URL url = new URL(_url);
                HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("POST");
                // The header holds the character count of the serialized request. writeBytes
                // writes one byte per char (its low eight bits), so this equals the number of
                // bytes sent.
                httpClient.setRequestProperty("length",
                        String.valueOf(_currentRequest.serialize().length()));

                httpClient.setRequestProperty("tosan.mobile.os" , "Android");
                httpClient.setRequestProperty("tosan.mobile.app.version" , _applicationInfo.get("Version"));
                httpClient.setRequestProperty("tosan.mobile.app.bank" , _applicationInfo.get("Bank"));

                httpClient.setDoInput(true);
                httpClient.setDoOutput(true);
                // Both limits are 60000 ms, which is 60 seconds each.
                httpClient.setConnectTimeout(60000);
                httpClient.setReadTimeout(60000);

                // Send request
                DataOutputStream dos = new DataOutputStream(httpClient.getOutputStream());
                dos.writeBytes(_currentRequest.serialize());

                // The status is only logged. For an error status (400 or above), getInputStream
                // throws an IOException, which the catch below turns into the failure path.
                int responseCode = httpClient.getResponseCode();
                logger.debug("Connection Response Code Is : {}", responseCode);

                // Get Response
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpClient.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer("");
                int ch;
                while((ch=bufferedReader.read())!=-1) stringBuffer.append((char)ch);
                bufferedReader.close();
                return _currentRespond = new Respond(stringBuffer.toString().trim());

            } catch (Exception e) {
                // Any exception is stored for onPostExecute, and null is returned so that the
                // exception path is taken.
                _currentError = e;
                logger.error("sending request to server failed: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Respond result) {
            logger.debug("Thread id: {}",Thread.currentThread().getId());
            // A null result can only come from the catch block, so it marks a failure.
            if (result == null)
                _exchangeClient.onExchangeException(new ExchangeExceptionEventArgs(
                        _currentRequest, _currentError));
            else
                _exchangeClient.onExchangeCompleted(new ExchangeCompletedEventArgs(_currentRequest,
                        _currentRespond));
            // The flag is cleared after the callback returns, so a handler that calls processAsync
            // from inside its callback gets "Exchange is running!".
            _isRunning = false;
        }

    }
}
