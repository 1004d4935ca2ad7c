/*
 * Fetches logging settings from the server in the background and applies them. doInBackground
 * builds a Retrofit client, using the base URL that generateURL derives from the Registry's server
 * URL, and sends a request built from the App's bank id. It returns at once because the call is
 * enqueued. When a response arrives, the callback stores any non-null log level and log folder in
 * TosandroidSharedPref and asks the App to reconfigure its logger. If the URL, app info, App or
 * preferences are missing, it logs a warning and stops without retrying.
 */
package com.ixnolin.mobilebank.utils;

import android.os.AsyncTask;

import com.ixnolin.mobilebank.App;

import java.util.Hashtable;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.exchange.LogConfigService.api.LogConfigApi;
import net.gartavex.exchange.LogConfigService.dto.LogConfigRequestDto;
import net.gartavex.exchange.LogConfigService.dto.LogConfigResponseDto;
import net.gartavex.exchange.RequestFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LogConfigLoader extends AsyncTask<Void, Void, Void> {

	private static final Logger logger = LoggerFactory.getLogger(LogConfigLoader.class);

	@Override
	protected Void doInBackground(Void... params) {
		String url = generateURL();
		if (url == null) {
			logger.warn("sth went wrong, url is null. let's try again later.");
			return null;
		}
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		// BODY level logs the headers and full bodies of both the request and the response.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(interceptor)
				.build();
		Retrofit retrofit =
				new Retrofit.Builder()
						.baseUrl(url)
						.client(client)
						.addConverterFactory(GsonConverterFactory.create())
						.build();
		LogConfigApi logConfigApi = retrofit.create(LogConfigApi.class);
		Hashtable<String, String> appInfos = App.getAppInfo();
		if (appInfos == null) {
			logger.warn("The application's instance is null. let's try again later.");
			return null;
		}
		String bankId = appInfos.get("Bank");
		App app = App.getCurrent();
        if (app == null) {
            logger.warn("The application's instance is null. let's try again later.");
            return null;
        }
		LogConfigRequestDto requestDto = RequestFactory.createLogConfigRequest(app, bankId);
		Call<LogConfigResponseDto> result = logConfigApi.RetrieveLogConfig(requestDto);
		// enqueue runs the call asynchronously, so doInBackground reaches its return null before
		// any response arrives. The task finishing says nothing about whether the config arrived.
		result.enqueue(new Callback<LogConfigResponseDto>() {
			@Override
			public void onResponse(Call<LogConfigResponseDto> request, Response<LogConfigResponseDto> response) {
				if (isCancelled() || response == null || response.body() == null) {
					return; // If this request was cancelled or response is null/body is null, no op.
				}
				LogConfigResponseDto logConfigResponseDto = response.body();
				// The no-argument getInstance only returns an instance already created with a
				// Context, so this is null if nothing has initialised the preferences yet.
				TosandroidSharedPref pref = TosandroidSharedPref.getInstance();
                App app = App.getCurrent();
                if (pref == null || app == null) {
                    logger.warn("The application's or the Preference's instance is null. let's try again later.");
                    return;
                }
				logger.info("logConfigResponse:'{}'", logConfigResponseDto);
				try {
					// Each field is optional: a null level or folder leaves the stored value
					// unchanged, and the stored defaults are OFF and tsm/tosandroid/TO. Both
					// setters use commit(), so the values are saved before configLogger runs.
					if (logConfigResponseDto.getLogLevel() != null)
						pref.setLogLevel(logConfigResponseDto.getLogLevel());
					if (logConfigResponseDto.getLogFolder() != null)
						pref.setLogFolder(logConfigResponseDto.getLogFolder());
					app.configLogger();
				} catch (Exception e) {
					logger.warn("Some unknown error happened, we may try again soon. For now, simply return.");
				}
			}

			@Override
			public void onFailure(Call<LogConfigResponseDto> request, Throwable t) {
				logger.warn("Getting log config failed.", t);
			}
		});

		return null;
	}

	private String generateURL() {
		Registry registry = Registry.getCurrent();
		if (registry == null) {
			return null;
		}
		String serverURL = registry.getValue(Registry.RegKeyServerUrl);

		if (serverURL == null) {
			logger.error("Server's URL is not set.");
			return null;
		}
		// Retrofit requires a base URL ending in a slash; for example, a stored value host/api
		// becomes host/api/ and then host/api/logConfigServer/.
		if (!serverURL.endsWith("/")) {
			serverURL += "/";
		}
		serverURL += "logConfigServer/";
		logger.debug("log config service's base url is '{}'", serverURL);
		return serverURL;
	}
}
