/*
 * Builds the app's shared OkHttpClient with a disk cache and two interceptors. The application
 * interceptor only logs requests, responses and whether the cache or the network answered. The
 * network interceptor rewrites each outgoing request: it puts the SequenceId header value into the
 * original query, encrypts that query as parameter q, sends it to the configured server URL with
 * the session id, and adds app headers. It then runs the tag's beforeNetworkExchange hook, evicts
 * related cached pages, and replaces the response body with its decrypted bytes.
 * getHttpClient(context, info) must run first, because the no-argument overload, reTryCall and
 * updateCachedPages all read that instance.
 */
package net.gartavex.exchange;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.interop.cryptography.Cryptographer;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient {
    private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);

    /**
     * That is 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long SIZE_OF_CACHE = 10 * 1024 * 1024; // 10 MiB

    /**
     * Replaced on every call to the two-argument getHttpClient.
     */
    private static HttpClient instance;
    private final Hashtable<String, String> applicationInfo;
    private OkHttpClient okHttpClient;


    /**
     * Runs once per network attempt after the cache lookup, so responses served purely from the
     * cache bypass it.
     */
    private Interceptor securityNetworkInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            logger.debug("securityNetInterceptor network");

            Request requestOriginal = chain.request();
            HttpUrl httpUrl = requestOriginal.url();

            // The original URL must have a query and the request a SequenceId header. The first
            // "SequenceId" text in the query is replaced by the header value, so
            // "cmd=x&id=SequenceId" with header 42 becomes "cmd=x&id=42".
            String SNICommand = httpUrl.query();
            logger.debug("SNICommand length: {}", SNICommand.length());

            String newSNIQuery = SNICommand.replaceFirst("SequenceId", requestOriginal.header("SequenceId"));
            logger.debug("SNICommand with SeqID length: {}", newSNIQuery.length());

            // The original host and path are dropped; only the query is carried over, encrypted.
            String SERVER_URL = Registry.getCurrent().getValue("serverurl");

            // The final URL is the server URL plus s=session id and q=encrypted query.
            HttpUrl newHttpUrl = HttpUrl.parse(SERVER_URL).newBuilder()
                    .addQueryParameter("s", Session.getCurrent().getSessionId())
                    .addQueryParameter("q", Cryptographer.getInstance(DataContext.getCurrent().getContext()).encryptSymmetric(newSNIQuery))
                    .build();

            // Copies every original header, including SequenceId, and then appends the three app
            // headers.
            Request requestBuilder = new Request.Builder()
                    .url(newHttpUrl)
                    .headers(requestOriginal.headers())
                    .addHeader("tosan.mobile.os", "Android")
                    .addHeader("tosan.mobile.app.version", applicationInfo.get("Version"))
                    .addHeader("tosan.mobile.app.bank", applicationInfo.get("Bank"))
                    .build();

            logger.debug("SNIBefore: {}", String.valueOf(Thread.currentThread().getId()));

            logger.debug("SNIBefore: running beforeExchange");
            // The hook runs on OkHttp's thread, once for each network attempt.
            Object tag = requestOriginal.tag();
            if (tag != null && tag instanceof ExchangeHttpClientEventHandler) {
                ((ExchangeHttpClientEventHandler) tag).beforeNetworkExchange();
            }

            // Removes the Connection and Accept-Encoding headers that OkHttp adds before network
            // interceptors run, so the server receives neither.
            requestBuilder = requestBuilder.newBuilder().removeHeader("Connection").removeHeader("Accept-Encoding").build();

            Response response = chain.proceed(requestBuilder);

            // OkHttp keys its cache by the request URL as it was before network interceptors, so
            // eviction matches against the original URL, not the encrypted one.
            updateCachedPages(requestOriginal.url().toString());

            logger.debug("SNIAfter: {}", String.valueOf(Thread.currentThread().getId()));

            Set<String> responseHeaders = response.headers().names();
            for (String s : responseHeaders)
                logger.debug("header: {}", s + ":" + response.header(s));

            // The network body is consumed here, and the returned response carries the decrypted
            // bytes instead.
            return decryptedData(response);
        }
    };

    /**
     * As an application interceptor, it runs once per call and also sees responses answered from
     * the cache.
     */
    private Interceptor logInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            logger.debug("logInterceptor general");

            Request requestOriginal = chain.request();
            HttpUrl httpUrl = requestOriginal.url();
            logger.debug("url: {}", httpUrl.query());

            Set<String> requestHeaders = requestOriginal.headers().names();
            logger.debug("requestHeaders size: {}", String.valueOf(requestHeaders.size()));
            for (String s : requestHeaders)
                logger.debug("header: {}", s + ":" + requestOriginal.header(s));

            logger.debug("LIBefore: {}", String.valueOf(Thread.currentThread().getId()));
            Response originalResponse = chain.proceed(chain.request());
            logger.debug("LIAfter: {}", String.valueOf(Thread.currentThread().getId()));

            // cacheResponse is set when the cache served or revalidated the response, and
            // networkResponse when the network was used; a conditional request can set both.
            if (originalResponse.cacheResponse() != null) {
                logger.debug("logInterceptor: {}", String.valueOf(originalResponse.cacheResponse().code()));
            } else {
                logger.debug("logInterceptor cache response is null");
            }
            if (originalResponse.networkResponse() != null) {
                logger.debug("logInterceptor: {}", String.valueOf(originalResponse.networkResponse().code()));
            } else {
                logger.debug("logInterceptor: {}", "network response is null");
            }

            Set<String> responsesHeaders = originalResponse.headers().names();
            for (String s : responsesHeaders)
                logger.debug("header: {}", s + ":" + originalResponse.header(s));

            return originalResponse;
        }
    };

    /**
     * Resends the call's request on the shared client with an extra SequenceId header from
     * RequestFactory. addHeader keeps the old value as well, but OkHttp's header(name) returns the
     * last value, so the network interceptor uses the new ID.
     */
    public static void reTryCall(Call call, Callback callback) {
        Request request = call.request();
        Request rebuiltRequest = request.newBuilder().addHeader("SequenceId", RequestFactory.nextSequenceID() + "").build();
        getHttpClient().newCall(rebuiltRequest).enqueue(callback);
    }

    private HttpClient(Context context, Hashtable<String, String> applicationInfo) {
        okHttpClient = getConfiguredHttpClient(context);
        this.applicationInfo = applicationInfo;
    }

    /**
     * Always builds a new instance, with a new OkHttpClient and cache, replacing any previous one.
     */
    public static OkHttpClient getHttpClient(Context context, Hashtable<String, String> applicationInfo) {
        synchronized (HttpClient.class) {
            instance = new HttpClient(context, applicationInfo);
        }
        return instance.getOkHttpClient();
    }

    /**
     * Returns the client from the most recent two-argument call; when there is none, it only logs
     * an error.
     */
    public static OkHttpClient getHttpClient() {
        synchronized (HttpClient.class) {
            if (instance == null)
                logger.error("instance must initialize in splash or application(App) class");
        }
        return instance.getOkHttpClient();
    }

    private OkHttpClient getConfiguredHttpClient(final Context context) {
        // Only the read timeout is set, to 60 seconds; the other timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(getHttpCache(context))
                .addInterceptor(logInterceptor)
                .addNetworkInterceptor(securityNetworkInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        return client;
    }

    private Cache getHttpCache(Context context) {
        // The cache folder is named after the session type when the client is built. A NoLogin
        // session uses the NoLogin folder, and every other type uses the UserPasswordLogin folder,
        // so clearCache with either name removes one of them.
        return new Cache(new File(context.getCacheDir(), Session.SessionType.NoLogin.equals(Session.getCurrent().getSessionType()) ? Session.SessionType.NoLogin.toString() : Session.SessionType.UserPasswordLogin.toString()),
                SIZE_OF_CACHE);
    }

    /**
     * Acts only on URLs that contain pageOffset%22\30. The URL becomes a regex in these steps: "?"
     * is escaped, the digits after pageCount%22\3 become [1-9]\d*, and pageOffset%22\30 becomes
     * pageOffset%22\3\d+. Then {, }, \3 and \4 are stripped and \1 becomes %20. The pattern piece
     * ends up as pageOffset%22\d+. A cached URL with pageOffset%22\320 normalizes to
     * pageOffset%2220, matches, and is evicted.
     */
    public static void updateCachedPages(String requestUrl) {
        if (requestUrl.contains("pageOffset%22\\30")) {
            String tempUrl = requestUrl.replace("?", "\\?").replaceAll("pageCount%22\\\\3[1-9]\\d*", "pageCount%22\\\\3[1-9]\\\\d*").replaceAll("pageOffset%22\\\\30", "pageOffset%22\\\\3\\\\d+").replaceAll("\\{|\\}|\\\\3|\\\\4", "").replaceAll("\\\\1", "%20");
            try {
                for (Iterator<String> it = getHttpClient().cache().urls(); it.hasNext(); ) {
                    String url = it.next();
                    if (url.contains("pageOffset")) {
                        String finalUri = url.replaceAll("\\{|\\}|\\\\3|\\\\4", "").replaceAll("\\\\1", "%20");
                        if (finalUri.matches(tempUrl)) {
                            // Removing through the cache's URL iterator evicts that entry from the
                            // disk cache.
                            it.remove();
                            logger.debug("invalidate url: {}", finalUri);
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("error occurred while iterating the cache:", e);
            } catch (PatternSyntaxException e) {
            }
        }
    }

    /**
     * Returns true only if a child of the cache directory has the given name and deleteDir removes
     * it fully; it returns false if the directory is missing or nothing matches.
     */
    public static boolean clearCache(Context context, String type) {
        File dir = context.getCacheDir();
        boolean isSuccess = false;
        if (dir.exists()) {
            String[] children = dir.list();
            for (String cType : children) {
                if (type.equals(cType)) {
                    File cacheFile = new File(dir, type);
                    isSuccess = deleteDir(cacheFile);
                    logger.debug("deleting {} cache is {}", type, isSuccess ? "successful" : "unsuccessful");
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false. A plain file
     * skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                logger.debug("The {} {} and {}", children[i], dir.exists() ? "exists" : "does not exist", dir.isFile() ? "a file" : "is not a file");
                if (!success) {
                    return false;
                }
            }
        }

        logger.debug("The {} {} and {}", dir.getName(), dir.exists() ? "exists" : "does not exist", dir.isFile() ? "a file" : "is not a file");
        return dir.delete();

    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Reads and closes the whole body, then decrypts it and rebuilds the response with the
     * plaintext bytes. It fails with an IOException on the session-expiry marker or when
     * decryption yields null.
     */
    private Response decryptedData(Response response) throws IOException {
        String data = response.body().string().trim();
        response.body().close();
        // The marker is compared as plaintext before any decryption is tried, and its text becomes
        // the exception message.
        if ("error=sessionExpire".equals(data)) {
            logger.error("Decrypted Data: Session expired!");
            throw new IOException("error=sessionExpire");
        }
        if (data == null)
            throw new IOException("data is null");

        logger.debug("data length is: {}", data.length());
        logger.debug("data is: {}", data);

        byte[] bs = Cryptographer.getInstance(DataContext.getCurrent().getContext()).decryptSymmetric(data);
        if (bs == null) {
            throw new IOException("bs data is null");
        }

        logger.debug("data length after decryption is: {}", bs.length);
        logger.debug("data decrypted, building response body");

        // Keeps the original status and headers. header() replaces Content-Length with the
        // decrypted size, and the body's media type is parsed from "plain/text".
        return response.newBuilder()
                .body(ResponseBody.create(MediaType.parse("plain/text"), bs))
                .header("Content-Length", String.valueOf(bs.length))
                .build();
    }
}
