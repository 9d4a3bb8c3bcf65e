/*
 * Runs one backend call per loader on an AsyncTask and hands the caller the reply text or an error
 * code, or triggers a logout. Creating a loader builds a RequestTask, which prepares a loading
 * dialog and rebuilds the shared pinned OkHttp client. doInBackground checks the network and, when
 * a user is logged in, first posts to the session validation endpoint. sendRequest then chooses a
 * GET or one of four POST helpers by the keys in the parameters. Results are the body text or the
 * codes "700", "701", "600" or "777", and a null result makes onPostExecute open the login screen.
 * The static client and userSession are shared by every loader, so each new task replaces what
 * earlier tasks set.
 */
package com.lansara.hercmobileapp.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.SplashActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to make the API call using OKHttp library.
 */

public class HertzServiceLoader {
    // This credential store is used in case of HTTPS Secure connections,
    // we can validate whether certificate is valid or not using keystore
    final static char[] keystorePassword = "KEYSTORE_PASSWORD".toCharArray();

    /*
     * Shared OkHttp client, rebuilt with certificate pinning and timeouts by each request task
     * */
    private static OkHttpClient httpClient = null;

    /**
     * The task this loader started; only isTaskRunning reads it.
     */
    RequestTask task;

    /**
     * Static and shared by all loaders. doInBackground and the logout path of onPostExecute both
     * overwrite it with UserSession.getInstance.
     */
    static UserSession userSession;

    /**
     * Starts the request task for the given URL
     *
     * @param postParams       request parameters, or null for a GET request
     * @param url              target URL
     * @param responseListener receives the response
     * @param mActivity        calling activity
     */
    public HertzServiceLoader(JSONObject postParams, String url, StringCallback responseListener, Activity mActivity) {
        WeakReference<Activity> mActivityWeakRef = new WeakReference<>(mActivity);
        // The task constructor runs here on the caller's thread, so the dialog and the shared
        // client exist before execute is called.
        task = new RequestTask(responseListener, postParams, mActivity);
        // The URL becomes params[0] of doInBackground. AsyncTask.execute must be called on the
        // main thread, and on current platforms it queues tasks on one serial executor, so loaders
        // created back to back run one after another.
        task.execute(url);
        // A Handler built with no argument needs a Looper on the calling thread, which is another
        // reason this constructor belongs on the main thread. The task has already been started
        // when this line runs.
        Handler handler = new Handler();
    }

    /**
     * A static nested class, so it holds no implicit reference to the loader. Its String result is
     * the reply body, an error code or null.
     */
    private static class RequestTask extends AsyncTask<String, Void, String> {
        /**
         * Built in the constructor for the calling activity, shown in onPreExecute and dismissed
         * in onPostExecute.
         */
        ProgressDialog progressDialog;
        WeakReference<Activity> mActivityWeakRef;
        /**
         * Weak and strong references to the same callback; onPostExecute tries the weak one first.
         */
        WeakReference<StringCallback> mHttpResponseListener;
        /**
         * Null means the target is fetched with GET; otherwise its keys choose the POST helper in
         * sendRequest.
         */
        JSONObject postParams;
        StringCallback mHttpResponseListenerLocal;
        Activity mActivityLocal;

        /**
         * Runs on the thread that created the loader. It replaces the static httpClient, so any
         * task still running makes its next call with the client the newest task built. Every
         * build uses the same pins and timeouts.
         */
        RequestTask(StringCallback callback, JSONObject postParams, Activity mActivity) {
            mHttpResponseListenerLocal = callback;
            mHttpResponseListener = new WeakReference<>(callback);
            // Logs whether a callback was passed. At this point the weak reference is empty only
            // if the callback itself was null.
            AppLogger.debug("ApiServiceLoader", (mHttpResponseListener.get() != null) ? "onPreExecute mHttpResponseListener.get() ! NULL" : "onPreExecute mHttpResponseListener.get() NULL");
            this.postParams = postParams;
            this.mActivityLocal = mActivity;
            mActivityWeakRef = new WeakReference<>(mActivity);
            // The task keeps a strong reference to the activity alongside the weak one, so
            // doInBackground can use mActivityLocal directly.
            progressDialog = new LoadingDialog(mActivity);
            // Pin the server certificates for all hosts of the domain
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("*.equipco.example", "sha256/aB4CovBpfrbJpY6XM3Hb9NMy4Rmj3CZDjQ2SCHetvtM=")
                    .add("*.equipco.example", "sha256/x9SZw6TwIqfmvrLZ/kz1o0Ossjmn728BnBKpUFqGNVM=")
                    .add("*.equipco.example", "sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU=")
                    .add("*.equipco.example", "sha256/2b5aFKU1Hypo/4JwLhoyuC6p2GCf6H5XsGJ+Jt3v2eg=")
                    .add("*.equipco.example", "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
                    .add("*.equipco.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                    .add("*.equipco.example", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
                    .build();

            // Build the client using certificatePinner
            httpClient = new OkHttpClient.Builder()
                    .certificatePinner(certificatePinner)
                    .build();

            // Set timeout for the client
            httpClient = httpClient.newBuilder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public String doInBackground(String... params) {
            // Stays null only when session validation answers 403, which onPostExecute turns into
            // a logout.
            String response = null;

            // If the activity is already gone before any work starts, the task reports the generic
            // failure code "701" without touching the network.
            if (mActivityWeakRef.get() == null) {
                return "701";
            }
            try {
                // Without a usable network nothing is sent, and the result is "700".
                if (isNetworkAvailable(mActivityWeakRef.get())) {
                    // Get the target URL passed from activity
                    String targetUrl = params[0];
                    // A malformed URL throws MalformedURLException, which is an IOException, so
                    // the catch below turns it into "701".
                    URL targetUrlObject = new URL(targetUrl);
                    try {
                        // Open the keystore and get the SSL certificates
                        InputStream keystoreStream =
                                mActivityLocal.getResources().openRawResource(R.raw.keystore);
                        // The BKS keystore from the raw resources must load. If the store type or
                        // the load fails, the exception ends the task with "701" before any
                        // request is made.
                        KeyStore keystore = KeyStore.getInstance("BKS");
                        keystore.load(keystoreStream, keystorePassword);
                        BasicHttpParams httpParams = new BasicHttpParams();
                        SchemeRegistry registry = new SchemeRegistry();
                        registry.register(new Scheme("https", new SSLSocketFactory(keystore), 443));
                        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
                        // Get UserSession instance , we have to check the login status
                        userSession = UserSession.getInstance(mActivityLocal);
                        // Session validation runs only when a user is stored and logged in, and
                        // the target URL does not contain the Etrieve prefix. Every other request
                        // goes straight to sendRequest at the else branch.
                        if (userSession.getUserDetails() != null && userSession.isLoggedIn() &&
                                !targetUrl.contains("https://custmgr.equipco.example/EtrieveItRestService/")) {
                            // Only the validation POST runs on this branch before the real
                            // request; the ccm and httpParams built above take no part in it.
                            AppLogger.debug("ApiServiceLoader", "doInBG : Logged in && not etrieve url");
                            // Validate the user session using below API before each call
                            HttpPost httppost = null;
                            try {
                                httppost = new HttpPost(new URI("https://aemweb.equipco" +
                                        ".example/c/aem/servlets/myaccservices/equipco.validateRequest.json?"));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            // Either header value may be null. The Apache request then gets no
                            // header, while the OkHttp request below sends an empty string.
                            String headerForwardForPlatform = DateFormatter.getInstance().getAuthorizationHeader(mActivityLocal);
                            String headerId = DateFormatter.getInstance().getAppIdentifier(mActivityLocal);
                            if (headerForwardForPlatform != null) {
                                httppost.setHeader("Authorization", headerForwardForPlatform);
                            }
                            if (headerId != null) {
                                httppost.setHeader("X-APP-IDENTIFIER", headerId);
                            }
                            JSONObject object = new JSONObject();
                            String sessionValidateResponse = null;
                            // A single placeholder field is added so the validation POST always
                            // carries a non-empty form body.
                            object.put("Empty", "Empty");
                            List<NameValuePair> nameValuePairs = null;
                            try {
                                // With only the placeholder key, this yields a single pair,
                                // Empty=Empty.
                                nameValuePairs = toNameValuePairs(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            // The same pairs fill both the Apache entity and the OkHttp form body,
                            // but only the OkHttp request below is executed.
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            // Pairs are added in list order, so the form body mirrors the JSON
                            // keys one for one.
                            for (int m = 0; m < nameValuePairs.size(); m++) {
                                formBuilder.add(nameValuePairs.get(m).getName(), nameValuePairs.get(m).getValue());
                            }

                            // Using FormBody class create the call
                            FormBody mFormBody = formBuilder.build();
                            // The validation URL goes through AppUrls.serviceUrl, like every other
                            // request URL in this class.
                            Request request = new Request.Builder()
                                    .header("Authorization", (headerForwardForPlatform == null) ? "" :
                                            headerForwardForPlatform)
                                    .header("X-APP-IDENTIFIER", (headerId == null) ? "" : headerId)
                                    .url(AppUrls.serviceUrl("https://aemweb.equipco" +
                                            ".example/c/aem/servlets/myaccservices/equipco" +
                                            ".validateRequest.json?"))
                                    .post(mFormBody)
                                    .build();
                            // Both log lines print the fixed validation URL, not the caller's
                            // target URL.
                            AppLogger.debug("ApiServiceLoader", "  okhttpUrl=====> " + "https://aemweb" +
                                    ".equipco.example/c/aem" +
                                    "/servlets/myaccservices/equipco" +
                                    ".validateRequest.json" +
                                    "?");
                            // Executing the call using okhttp client
                            Response httpSessionValidateResponse = httpClient.newCall(request).execute();
                            // The blocking call runs on this background thread and throws
                            // IOException on a network failure, which ends the task with "701".
                            // The body is read before the status is checked, even in the branches
                            // that then ignore it.
                            sessionValidateResponse = httpSessionValidateResponse.body().string();
                            AppLogger.debug("ApiServiceLoader", "  targetUrl=====> " + "https://aemweb" +
                                    ".equipco.example/c/aem" +
                                    "/servlets/myaccservices/equipco" +
                                    ".validateRequest.json" +
                                    "?");
                            // If code returned is 200,it means session validation call is success
                            if (httpSessionValidateResponse != null && httpSessionValidateResponse.code() == 200) {
                                // Only a 200 lets the real request go out, and its result becomes
                                // the task result.
                                AppLogger.debug("ApiServiceLoader", "doInBG : SessionURL is 200");
                                // The ccm and httpParams built above are passed through here, but the
                                // call is made with the shared OkHttp client.
                                response =
                                        sendRequest(postParams, targetUrlObject, targetUrl, mActivityLocal, ccm, httpParams);
                            }
                            // If 403, then the session expired,need to logout the user
                            else if (httpSessionValidateResponse != null && httpSessionValidateResponse.code() == 403) {
                                // response is left null here, and that null is what makes
                                // onPostExecute log the user out.
                                AppLogger.debug("ApiServiceLoader", "doInBG : SessionURL is 403");
                                AppLogger.debug("ApiServiceLoader", "Logging out.. Session validation failed");

                            }
                            // Any other status is reported as a failure
                            else {
                                AppLogger.debug("ApiServiceLoader", "doInBG : SessionURL is outOfScope");
                                // For example, a 500 from validation gives "701" without sending
                                // the real request.
                                response = "701";
                            }


                        } else {
                            AppLogger.debug("ApiServiceLoader", "doInBG : logged out || etriveUrl");
                            // Logged-out users and URLs with the excluded service prefix skip
                            // validation and go straight to the real request.
                            response = sendRequest(postParams, targetUrlObject, targetUrl, mActivityLocal, ccm, httpParams);
                        }
                    } catch (KeyStoreException e) {
                        // Every failure in the request path returns "701", whatever its type; the
                        // typed catches differ only in what they log.
                        return "701";
                    } catch (ClientProtocolException e) {
                        AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecuten ClientProtocolException" + e);
                        return "701";
                    } catch (IOException e) {
                        AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecute  IOException" + e);
                        return "701";
                    } catch (Exception exception) {
                        return "701";
                    }
                } else {
                    // "700" means no usable network was found. Callers receive it as the response
                    // string, just as they receive "701" for failures.
                    response = "700";
                }
                // Logs the result of both the network and the no-network case before it is
                // returned.
                AppLogger.debug("ApiServiceLoader", "doInBackground Response " + response);
            } catch (Exception e) {
                AppLogger.debug("ApiServiceLoader", "Exception ==onPreExecute" + e);
                // Catches whatever escapes the inner block, such as an exception from
                // isNetworkAvailable or from the URL access, and reports "701".
                response = "701";
            }

            return response;
        }

        /**
         * Runs on the main thread with whatever doInBackground returned, including the code
         * strings.
         */
        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed only while the activity is not finishing, because dismissing
            // it on a finishing activity's window can throw.
            if (progressDialog != null && progressDialog.isShowing() &&
                    mActivityLocal != null && !mActivityLocal.isFinishing()) {
                // The dialog is closed before the callback runs, so the callback can show its own
                // UI over a clear screen.
                progressDialog.dismiss();
            }
            // A null response ends up in the logout branch; a non-null response for a missing or
            // destroyed activity is skipped. A null result
            // comes from a 403 in session validation, postWithKeystore, postForm or postMultipart.
            // The logout screen opens only when user details are stored; otherwise the callback is
            // silently skipped.
            if (response != null && mActivityLocal != null && !mActivityLocal.isDestroyed()) {
                AppLogger.debug("ApiServiceLoader", "onPostExecute Response=" + response);
                StringCallback responseListener;
                // The weak listener is preferred and the strong field is the fallback. Because the
                // task holds the strong field too, the weak reference cannot be cleared while the
                // task is alive.
                if (mHttpResponseListener.get() != null) {
                    responseListener = mHttpResponseListener.get();
                } else if (mHttpResponseListenerLocal != null) {
                    responseListener = mHttpResponseListenerLocal;
                } else {
                    AppLogger.warn("mHttpResponseListener.get()", ">>>>null");
                    return;
                }
                // The callback gets the raw string, so it must itself tell a reply body apart from
                // "700", "701", "600" or "777".
                responseListener.onResult(response);

            } else if (response == null) {
                // Obtain the UserSession instance
                userSession = UserSession.getInstance(mActivityLocal);
                if (userSession.getUserDetails() != null) {
                    AppLogger.debug("ApiServiceLoader",
                            "LoginResponse HTTP POST==going for logout...........");
                    // Adding logout flags
                    Intent logoutIntent = new Intent(mActivityLocal, LoginHomeActivity.class);
                    // CLEAR_TOP with NEW_TASK takes the user to the login screen. The extras tell
                    // that screen the user was logged out because the session was used elsewhere.
                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    logoutIntent.putExtra("logout", true);
                    logoutIntent.putExtra("isLoggedInElsewhere", true);
                    logoutIntent.putExtra("LOGIN_TYPE", 102);
                    logoutIntent.putExtra("LOGIN_PREVIOUSSCREEN", "WelcomeScreenActivity");
                    // The login screen is started from the calling activity's context; this
                    // activity is not finished here.
                    mActivityLocal.startActivity(logoutIntent);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is on screen while the
            // request runs.
            super.onPreExecute();
            try {
                // No loading dialog is shown on the splash screen. Anywhere else the dialog cannot
                // be cancelled, so it stays up until onPostExecute dismisses it.
                if (progressDialog != null && !(mActivityLocal instanceof SplashActivity)) {
                    progressDialog.setMessage("Loading");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                // A failure to show the dialog is only logged; the request still runs.
                AppLogger.debug("ApiServiceLoader", "Exc ==onPreExecute" + e);
            }
        }

    }

    /**
     * Create the call to the target server
     *
     * @return the response body, or an error code
     */
    private static String sendRequest(JSONObject postParams, URL targetUrlObject, String params, Activity mActivity,
                                      ThreadSafeClientConnManager ccm, HttpParams params2) {
        // On the GET path this stays null only if OkHttp returns no Response. The POST helpers can
        // also return null, for a 403.
        String response = null;
        AppLogger.debug("ApiServiceLoader", "doInBG : called ClassifyRequests");
        AppLogger.debug("ApiServiceLoader", "  targetUrl=====> " + params);
        // Any exception on either path, including one thrown out of a helper, lands in one of the
        // catches at the bottom and yields "701".
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Apply the timeouts; a failure here is reported as a session timeout
            try {
                // If the timeouts cannot be applied, "600" is returned instead of the usual "701",
                // so callers can tell the two cases apart.
                HttpConnectionParams.setConnectionTimeout(params2, 60000);
                HttpConnectionParams.setSoTimeout(params2, 60000);
            } catch (Exception e) {
                AppLogger.debug("ApiServiceLoader", "SESSION TIMEOUT" + e);
                return "600";
            }
            // A null postParams means GET. Any non-null object, even an empty one, takes the POST
            // branch, and with none of the marker keys it goes to postForm.
            if (postParams != null) {
                AppLogger.debug("ApiServiceLoader", "connectserver HTTP POST");

                // The keys are checked in order, and the first match picks the transport. For
                // example, an object holding both PHOTOBOOK_PARAMS and division is sent as
                // multipart, not as JSON.
                if (postParams.has("PHOTOBOOK_PARAMS")) {
                    // Used for photo uploads. The parameters become multipart parts as
                    // postMultipart chooses, and a 403 there returns null.
                    response = postMultipart(params, postParams, mActivity);

                } else if (postParams.has("POST_REQ")) {
                    // Only the URL is passed on; the POST_REQ object itself is not sent.
                    response = postWithKeystore(params, mActivity);

                } else if (postParams.has("division")) {
                    // The whole object, division included, is serialised with toString and handed
                    // to postJson.
                    response = postJson(params, postParams.toString(), mActivity);
                } else {
                    AppLogger.debug("ApiServiceLoader", "postActionsss HTTP POST,mActivity==" + mActivity);
                    // Every key, whatever its name, becomes a form field.
                    response = postForm(params, postParams, mActivity);
                }
            } else {
                AppLogger.debug("ApiServiceLoader", "connectserver HTTP GET" + " " + mActivity);
                // The Apache GET only receives the headers; the request that runs is the OkHttp
                // one built below. An invalid URI throws here and becomes "701".
                AbstractHttpMessage httpGet = new HttpGet(new URI(targetUrlObject.toString()));

                // Null header values leave the Apache GET without those headers but give the
                // OkHttp request empty ones.
                String headerForwardForPlatform = DateFormatter.getInstance().getAuthorizationHeader(mActivity);
                String headerId = DateFormatter.getInstance().getAppIdentifier(mActivity);

                if (headerForwardForPlatform != null) {
                    httpGet.setHeader("Authorization", headerForwardForPlatform);
                }
                if (headerId != null) {
                    httpGet.setHeader("X-APP-IDENTIFIER", headerId);
                }

                // Assigned in one of the two branches below and then run on the shared pinned
                // client with its 120-second timeouts.
                Request request;

                // PO tool URLs carry their API token after "&poToolToken="; it is sent as a header instead
                if (params.contains("https://aemweb.equipco.example/c/mobile/servlets/poservices/equipco.")) {
                    // The URL is cut at "&poToolToken=". For
                    // "…/poservices/equipco.x?a=1&poToolToken=ab.cd", the request goes to
                    // "…/equipco.x?a=1" with the apiToken header "cd". If the marker is absent,
                    // index 1 throws, and the catch below turns that into "701".
                    String[] poToolUrlWithToken = params.split("&poToolToken=");
                    URL consentUrl = new URL(poToolUrlWithToken[0]);
                    String apiToken = poToolUrlWithToken[1];
                    // Only the text after the first '.' is kept. If there is no '.', indexOf
                    // returns -1, the start becomes 0 and the whole token is kept.
                    apiToken = apiToken.substring(apiToken.indexOf('.') + 1);
                    request = new Request.Builder()
                            .header("Authorization", (headerForwardForPlatform == null) ? "" :
                                    headerForwardForPlatform)
                            .header("X-APP-IDENTIFIER", (headerId == null) ? "" : headerId)
                            .header("apiToken", (apiToken != null) ? apiToken : "")
                            .url(AppUrls.serviceUrl(consentUrl.toString())).build();
                } else {
                    // Any other GET target is requested at its own URL, with only the two standard
                    // headers.
                    request = new Request.Builder()
                            .header("Authorization", (headerForwardForPlatform == null) ? "" :
                                    headerForwardForPlatform)
                            .header("X-APP-IDENTIFIER", (headerId == null) ? "" : headerId)
                            .url(AppUrls.serviceUrl(targetUrlObject.toString())).build();
                }

                // Logs the original target URL, even when a PO tool token was cut from it.
                AppLogger.debug("ApiServiceLoader", " etr okhttpUrl=====> " + targetUrlObject);
                // The GET path returns the body for any status code, including 403; only a null
                // Response leaves the result null.
                Response sessionValidateResponse = httpClient.newCall(request).execute();
                if (sessionValidateResponse != null) {
                    response = sessionValidateResponse.body().string();
                }
            }
        } catch (ClientProtocolException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecuten ClientProtocolException" + e);
            response = "701";
        } catch (IOException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecute  IOException" + e);
            response = "701";
        } catch (Exception exception) {
            response = "701";
        }
        // The result is the reply text, a code string, or null as described above.
        return response;

    }

    /**
     * This method will read each key and put the key value pair in a list
     *
     * @throws org.json.JSONException
     */
    private static List<NameValuePair> toNameValuePairs(JSONObject postParams)
            throws JSONException {
        Iterator<String> itKey = postParams.keys();
        // Every value is sent as its toString() form, in the order the keys iterator gives. An
        // empty object yields an empty list.
        List<NameValuePair> nameValuePair = new ArrayList<>(postParams.length());
        while (itKey.hasNext()) {
            String key = itKey.next();
            // JSONObject.get returns the stored object. A JSON null is stored as JSONObject.NULL
            // and is sent as the text "null", and a nested object or array is sent as its JSON
            // text, for example {"x":1}.
            Object value = postParams.get(key);

            nameValuePair.add(new BasicNameValuePair(key, value.toString()));

        }
        // The log shows only the number of pairs, not their values.
        AppLogger.debug("ApiServiceLoader", "nameValuePair             ==" + nameValuePair.size());
        return nameValuePair;
    }

    /**
     * This method will be used while uploading images into the server
     */
    public static String postMultipart(String targetUrl, JSONObject params, Activity mActivity) {
        // Each upload makes a new Apache client, closed in the finally below, so it shares neither
        // the OkHttp client nor its pins.
        AbstractHttpClient client = new DefaultHttpClient();
        try {
            // mHttpHost is built here but never passed to client.execute, which takes its target
            // from targetUrl.
            HttpHost mHttpHost = new HttpHost("aemweb.equipco.example", 80, "http");
            BasicHttpParams mHttpParams = new BasicHttpParams();

            // Apply the timeouts
            try {
                HttpConnectionParams.setConnectionTimeout(mHttpParams, 60000);
                HttpConnectionParams.setSoTimeout(mHttpParams, 60000);
            } catch (Exception e) {
                AppLogger.debug("ApiServiceLoader", "SESSION TIMEOUT" + e);
                // Unlike sendRequest, a failure to set the timeouts here returns "701", not "600".
                return "701";
            }

            client.setParams(mHttpParams);

            // The URL goes through AppUrls.serviceUrl, and this client applies the 60-second
            // connect and read timeouts set above.
            HttpPost httppost = new HttpPost(AppUrls.serviceUrl(targetUrl));
            try {
                // FolderName, UserName and Action must be present. getString throws JSONException
                // for a missing key, and the outer catch then returns "701".
                String folderDate = params.getString("FolderName");
                StringBody Picturefolder_name = new StringBody(folderDate);
                String userName = params.getString("UserName");
                StringBody reqParam = new StringBody(userName);
                String action = params.getString("Action");
                StringBody pictureaction = new StringBody(action);
                MultipartEntity multipartEntity = new MultipartEntity();
                // Action and UserName are always the first two parts, in that order.
                multipartEntity.addPart("Action", pictureaction);
                multipartEntity.addPart("UserName", reqParam);
                // "modify" adds NewFolderName and "deletejob" adds nothing extra. "delete" adds
                // FilePath as text, and any other action uploads FilePath as a PNG file part.
                // FolderName is appended last in every case.
                if (params.getString("Action").equals("modify")) {
                    // NewFolderName is required for modify, and a missing one fails in the same
                    // way.
                    String newfolderName = params.getString("NewFolderName");
                    StringBody newfolderName_obj = new StringBody(newfolderName);
                    multipartEntity.addPart("NewFolderName", newfolderName_obj);
                } else if (!params.getString("Action").equals("deletejob")) {
                    if (params.getString("Action").equals("delete")) {
                        // FilePath is optional for delete; without it, no path part is added.
                        if (params.has("FilePath")) {
                            String filepath = params.getString("FilePath");
                            StringBody filepath_obj = new StringBody(filepath);
                            multipartEntity.addPart("FilePath", filepath_obj);
                        }
                    } else {
                        if (params.has("FilePath")) {
                            String filepath = params.getString("FilePath");
                            // An empty FilePath adds no file part, so the request goes out without
                            // content.
                            if (!filepath.equals(null) && !filepath.equals("")) {
                                File file = new File(filepath);
                                // Every uploaded file is labelled image/png, whatever its real
                                // type.
                                FileBody fileobject = new FileBody(file, "image/png");
                                multipartEntity.addPart("content", fileobject);
                            }

                        }
                    }
                }
                multipartEntity.addPart("FolderName", Picturefolder_name);

                // Get Entire Body String
                try {
                    // Writing the entity to memory checks early that every part, including the
                    // file, can be serialised. A failure here returns "701" before anything is
                    // sent.
                    ByteArrayOutputStream s = new ByteArrayOutputStream();
                    multipartEntity.writeTo(s);
                    String bodyStr = s.toString();
                } catch (Exception e) {
                    AppLogger.warn("ApiServiceLoader", "Multipart Entity Exception" + e.getMessage());
                    return "701";
                }

                httppost.setEntity(multipartEntity);
                String headerForwardForPlatform = DateFormatter.getInstance().getAuthorizationHeader(mActivity);
                String headerId = DateFormatter.getInstance().getAppIdentifier(mActivity);

                // Headers are set only when a value exists, so this path never sends an empty
                // header.
                if (headerForwardForPlatform != null) {
                    httppost.setHeader("Authorization", headerForwardForPlatform);
                }
                if (headerId != null) {
                    httppost.setHeader("X-APP-IDENTIFIER", headerId);
                }
                // Blocking Apache call. A connection failure throws and ends in the outer "701".
                HttpResponse response = client.execute(httppost);


                try {
                    // A 403 returns null, which the task treats like a rejected session. If
                    // reading the body fails, execution falls through to the final "701".
                    if (response != null && response.getStatusLine().getStatusCode() == 403) {

                        return null;
                    }
                    // Any status other than 403, not just 200, returns the body decoded as UTF-8.
                    String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                    AppLogger.warn("ApiServiceLoader", "ApiLoader Response" + responseBody);
                    return responseBody;

                } catch (Exception e) {


                }
            } finally {

                // Each upload makes its own client, so its connection manager is shut down whether
                // the call succeeded or threw.
                client.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            AppLogger.warn("ApiServiceLoader", "Exception in Api Loader" + e.getMessage());
            return "701";
        }


        // Reached only when reading the reply fails, because every other path returns earlier.
        return "701";
    }

    /*    FUNCTION TO CHECK IF NETWORK IS AVAILABLE. Returns true if Network available*/
    public static boolean isNetworkAvailable(Context mContext) {
        // A null context counts as no network.
        if (mContext == null) {
            return false;
        }
        // A null manager skips both checks and falls through to false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            try {
                // On API 23 and above, only cellular, Wi-Fi or Ethernet transports count. If the
                // capabilities are null, the resulting exception is caught and reported as false.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With no active network, for example in airplane mode, the method falls
                    // through to false.
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities connection =
                                connectivityManager.getNetworkCapabilities(activeNetwork);
                        // For example, an active network that reports only a Bluetooth transport
                        // returns false.
                        return connection.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                connection.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                connection.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                } else {
                    NetworkInfo[] activeNetworks;
                    // A null array would throw inside the loop, and the catch below would report
                    // false.
                    activeNetworks = connectivityManager.getAllNetworkInfo();
                    // Below API 23, any connected network of any type counts as available.
                    for (NetworkInfo activeNetInfo : activeNetworks) {
                        if (activeNetInfo.isConnected()) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }


        return false;
    }

    /**
     * This method will be called while sending requests with JSON
     *
     * @throws java.io.IOException
     */
    public static String postJson(String url, String json, Activity mActivity) throws IOException {
        // The content type is set on the body and is also added as an explicit header.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // All double quotes become single quotes before sending. For example, {"a":"b"} is sent as
        // {'a':'b'}.
        String removeDoubleQuotes = json.toString().replace("\"", "'");
        AppLogger.debug("Altered JSON>>>", removeDoubleQuotes);
        // Only the app identifier header is added; no authorization value is read on this path.
        String headerId = DateFormatter.getInstance().getAppIdentifier(mActivity);
        RequestBody body = RequestBody.create(JSON, removeDoubleQuotes);
        Request request = new Request.Builder()
                .url(AppUrls.serviceUrl(url))
                .post(body)
                .addHeader("X-APP-IDENTIFIER", headerId)
                .addHeader("Content-Type", "application/json")
                .build();

        // This call uses a fresh default client, so neither the pinned certificates nor the
        // 120-second timeouts apply. Unlike the other helpers, it sends no Authorization header.
        OkHttpClient client = new OkHttpClient();
        // Blocking call. An IOException propagates to sendRequest, which returns "701".
        Response response = client.newCall(request).execute();
        // The body is returned for every status, so a 403 here reaches the callback as text
        // instead of causing a logout.
        return response.body().string();
    }

    /**
     * Sends a GET request through the pinned OkHttp client after loading the keystore;
     * a 403 response yields null
     */
    public static String postWithKeystore(String params, Activity mActivity) {
        // Stays null only on a 403; every exception replaces it with "701".
        String response = null;
        try {
            // Open the keystore from the raw resources
            InputStream keystoreStream = mActivity.getResources().openRawResource(R.raw.keystore);
            // The keystore must load, or the method returns "701" without making any call.
            KeyStore keystore = KeyStore.getInstance("BKS");
            keystore.load(keystoreStream, keystorePassword);

            // Register the keystore for HTTPS
            BasicHttpParams httpParams = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", new SSLSocketFactory(keystore), 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            AbstractHttpClient httpclient = new DefaultHttpClient();

            // The Apache POST only collects headers. The OkHttp request below has no body, so
            // OkHttp sends it as a GET.
            HttpPost httppost = new HttpPost(params);
            String headerApi = DateFormatter.getInstance().getAuthorizationHeader(mActivity);
            String headerId = DateFormatter.getInstance().getAppIdentifier(mActivity);

            if (headerApi != null) {
                httppost.setHeader("Authorization", headerApi);
            }
            if (headerId != null) {
                httppost.setHeader("X-APP-IDENTIFIER", headerId);
            }
            // The URL goes through AppUrls.serviceUrl here, while the Apache request above took it
            // as given.
            Request request = new Request.Builder()
                    .header("Authorization", (headerApi == null) ? "" : headerApi)
                    .header("X-APP-IDENTIFIER", (headerId == null) ? "" : headerId)
                    .url(AppUrls.serviceUrl(params))
                    .build();
            AppLogger.debug("ApiServiceLoader", "  okhttpUrl=====> " + params);


            // The body is read before the status is checked, so a 403 still consumes the body
            // before null is returned. Every other status returns the body text.
            Response mResponse = httpClient.newCall(request).execute();
            response = mResponse.body().string();
            if (response != null && mResponse.code() == 403) {
                return null;
            }
        } catch (KeyStoreException e) {
            response = "701";
        } catch (ClientProtocolException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecuten ClientProtocolException" + e);
            response = "701";
        } catch (IOException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecute  IOException" + e);
            response = "701";
        } catch (Exception exception) {

            response = "701";
        }
        return response;
    }

    /**
     * This is the method which will be used usually to send the request
     *
     * @param params    - Pass the URL
     * @param reqParams - Pass all request parameters
     */
    private static String postForm(String params, JSONObject reqParams, Activity mActivity) {
        // Null only when the server answers 403.
        String response = null;
        try {
            // Loading the keystore must succeed before any request is built; a failure ends in
            // "701".
            InputStream keystoreStream = mActivity.getResources().openRawResource(R.raw.keystore);
            KeyStore keystore = KeyStore.getInstance("BKS");
            keystore.load(keystoreStream, keystorePassword);
            BasicHttpParams httpParams = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", new SSLSocketFactory(keystore), 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            AbstractHttpClient httpclient = new DefaultHttpClient();
            AppLogger.debug("ApiServiceLoader", "postTest HTTP GET");
            HttpPost httpost = null;
            try {
                httpost = new HttpPost(new URI(params.toString()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Null header values are left off the Apache request but sent as empty strings by
            // OkHttp.
            String headerForwardForPlatform = DateFormatter.getInstance().getAuthorizationHeader(mActivity);
            String headerId = DateFormatter.getInstance().getAppIdentifier(mActivity);

            if (headerForwardForPlatform != null) {
                httpost.setHeader("Authorization", headerForwardForPlatform);
            }
            if (headerId != null) {
                httpost.setHeader("X-APP-IDENTIFIER", headerId);
            }
            // Create the request parameters and add to headers
            List<NameValuePair> nameValuePairs = null;
            try {
                // Every key of reqParams becomes one form field, in the order the keys iterator
                // gives.
                nameValuePairs = toNameValuePairs(reqParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (int m = 0; m < nameValuePairs.size(); m++) {
                formBuilder.add(nameValuePairs.get(m).getName(), nameValuePairs.get(m).getValue());
            }

            // Adding form body into the request
            FormBody mFormBody = formBuilder.build();
            Request request = new Request.Builder()
                    .header("Authorization", (headerForwardForPlatform == null) ? "" : headerForwardForPlatform)
                    .header("X-APP-IDENTIFIER", (headerId == null) ? "" : headerId)
                    .url(AppUrls.serviceUrl(params))
                    .post(mFormBody)
                    .build();
            AppLogger.debug("ApiServiceLoader", "  okhttpUrl=====> " + params);


            // The shared client logged here and used below is whichever one the newest task built.
            AppLogger.debug("ApiServiceLoader", httpClient.toString());
            // Logs the body object's toString, not the field values.
            AppLogger.debug("ApiServiceLoader", request.body().toString());
            // Executing the call now
            Response mResponse = httpClient.newCall(request).execute();
            response = mResponse.body().string();
            // A 403 yields null, which sends onPostExecute into its logout path. Every other
            // status returns the body unchanged.
            if (response != null && mResponse.code() == 403) {
                response = null;
            }
            // Logs the body, or null after a 403.
            AppLogger.debug("ApiServiceLoader", "LoginResponse HTTP POST==" + response);

        } catch (KeyStoreException e) {
            response = "701";
        } catch (ClientProtocolException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecuten ClientProtocolException" + e);
            response = "701";
        } catch (SSLPeerUnverifiedException e) {
            // SSLPeerUnverifiedException is a subclass of IOException, so it has to be caught
            // before IOException. OkHttp reports a certificate pin mismatch with this exception,
            // which gives the distinct code "777".
            AppLogger.debug("ApiServiceLoader", "Exception ==Certificates expired" + e);
            response = "777";
        } catch (IOException e) {
            AppLogger.debug("ApiServiceLoader", "Exception ==onPostExecute  IOException" + e);
            response = "701";
        } catch (Exception exception) {
            response = "701";
        }
        return response;
    }

    /**
     * Reads the status of this loader's own task only; tasks of other loaders are not considered.
     */
    public boolean isTaskRunning() {
        // A task that is still PENDING, or one already FINISHED, counts as not running.
        return (task != null && task.getStatus() == AsyncTask.Status.RUNNING);
    }

}
