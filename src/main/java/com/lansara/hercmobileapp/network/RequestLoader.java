/*
 * Sends single JSON POST or plain GET requests through one shared OkHttp client with pinned
 * certificates, and shows a loading dialog while calls are pending. sendRequest enqueues the call,
 * then shows the dialog if the dispatcher has a queued or running call and hides it otherwise. The
 * outcome reaches the caller's StringCallback on a background thread, and showProgress and
 * hideProgress share one dialog tied weakly to the activity that last showed it.
 */
package com.lansara.hercmobileapp.network;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.SplashActivity;
import com.lansara.hercmobileapp.util.AppLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestLoader {

    private static RequestLoader instance = null;
    private OkHttpClient client;
    private ProgressDialog progressDialog;
    private WeakReference<Activity> activityRef;

    private RequestLoader() {
        // Connections to hosts matching the pattern are accepted only if the server's certificate
        // chain holds a key matching at least one of these seven pins.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.service.example", "sha256/aB4CovBpfrbJpY6XM3Hb9NMy4Rmj3CZDjQ2SCHetvtM=")
                .add("*.service.example", "sha256/x9SZw6TwIqfmvrLZ/kz1o0Ossjmn728BnBKpUFqGNVM=")
                .add("*.service.example", "sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU=")
                .add("*.service.example", "sha256/2b5aFKU1Hypo/4JwLhoyuC6p2GCf6H5XsGJ+Jt3v2eg=")
                .add("*.service.example", "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
                .add("*.service.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                .add("*.service.example", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
                .build();
        client = new OkHttpClient();
        client = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
        // newBuilder keeps the pinner from the client above and adds 120-second connect, write and
        // read timeouts; the client from the plain constructor is discarded.
        client = client.newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

    }

    /**
     * Created on first use and kept for the process, so every caller shares the client and the
     * dialog.
     */
    public static RequestLoader getInstance() {
        if (instance == null) {
            instance = new RequestLoader();
        }
        return instance;
    }

    public void sendRequest(Activity activity, String path, String url, JSONObject jsonObject, final StringCallback callback) {
        Request request;
        // A JSON body makes this a POST carrying path as the x-api-key header; with no body the
        // request is a plain GET with no extra headers.
        if (jsonObject != null) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            AppLogger.debug("Altered JSON>>>", jsonObject.toString().replace("\"", "'"));
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            request = new Request.Builder()
                    .url(AppUrls.serviceUrl(url))
                    .post(body)
                    .addHeader("x-api-key", path)
                    .addHeader("Content-Type", "application/json")
                    .build();
        } else {
            request = new Request.Builder()
                    .url(AppUrls.serviceUrl(url))
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                hideProgress();
                // On failure the callback receives the exception's message in place of a body, so
                // the same string parameter carries either.
                callback.onResult(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Any status code passes its body through, and this path leaves the dialog as it
                // is.
                callback.onResult(response.body().string());
            }

        });
        // The call just enqueued usually counts as queued or running, so this branch usually shows
        // the dialog.
        if (client.dispatcher().queuedCallsCount() == 0 && client.dispatcher().runningCallsCount() == 0) {
            AppLogger.debug("HertzMultipleRequestLoaderWithin Count>>Dismiss Progress", client.dispatcher().runningCallsCount() + "");
            hideProgress();
        } else {
            AppLogger.debug("HertzMultipleRequestLoaderWithin Count>>Show Progress", client.dispatcher().runningCallsCount() + "");
            showProgress(activity);
        }
    }

    /**
     * Same as sendRequest.
     */
    public void postRequest(Activity activity, String path, String url, JSONObject jsonObject, final StringCallback callback) {
        sendRequest(activity, path, url, jsonObject, callback);
    }

    /**
     * Same as hideProgress.
     */
    public void dismissProgress() {
        hideProgress();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(Activity fActivity) {
        try {
            // A new dialog is made when the activity differs from the one that last showed it,
            // since a dialog belongs to the window of the activity that created it.
            if (progressDialog == null || activityRef == null || activityRef.get() != fActivity) {
                progressDialog = new LoadingDialog(fActivity);
            }
            activityRef = new WeakReference<Activity>(fActivity);
            // The dialog is never shown over SplashActivity or when it is already showing.
            if (progressDialog != null && !progressDialog.isShowing() && !(fActivity instanceof SplashActivity)) {
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            AppLogger.debug("HertzMultipleRequestLoader", "Exc ==onPreExecute" + e);
        }
    }
}
