/*
 * OkHttp Callback base that tracks whether a call is in flight. Both outcomes clear the flag;
 * setting it to true is left to callers or subclasses.
 */
package net.gartavex.exchange;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {
    /**
     * Protected, so subclasses can read it directly; only setRunning is synchronized.
     */
    protected boolean isRunning;

    @Override
    public void onFailure(Call call, IOException e) {
        setRunning(false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        setRunning(false);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public synchronized void setRunning(boolean running) {
        isRunning = running;
    }

}
