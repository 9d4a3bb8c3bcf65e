/*
 * Runs one rental-rates GET request per cart item on a shared thread pool and gathers the
 * responses into one map keyed by each item's key. startRequests cancels the batch's earlier
 * tasks, then creates a RequestTask per item, all sharing the caller's result map and callback.
 * Each task records its response body, or null on failure, under its item key, then hands the
 * whole shared map to the callback. The callback therefore runs once per task that finishes
 * uncancelled and sees every result stored so far.
 */
package com.lansara.hercmobileapp.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.RequestSigner;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Utility class to manage multiple requests over a session
 */
public class RequestBatch {
    /**
     * Shared by every batch in the process, so tasks from different batches compete for the same
     * threads.
     */
    static ThreadPoolExecutor executor;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(500);
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private HashMap<String, String> resultMap;
    private ResultCallback callback;
    /**
     * Tasks started by the latest startRequests call; cancelAllRequests and the next startRequests
     * cancel and clear them.
     */
    private ArrayList<RequestTask> tasks;
    private String requestType;

    static {
        // With 4 processors this gives 5 core threads and at most 21. A thread beyond the core
        // starts only when the 500-slot queue is full, and once both are full further submissions
        // are rejected by the default policy. Idle non-core threads end after 1 second.
        executor = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 5 + 1, 1,
                keepAliveUnit, workQueue);
    }

    public RequestBatch(HashMap<String, String> result, ResultCallback callback,
                        String serviceType) {
        super();
        this.callback = callback;
        this.resultMap = result;
        this.requestType = serviceType;
        this.tasks = new ArrayList<RequestTask>();
    }


    /**
     * Cancels the pending tasks and starts one request per cart item.
     */
    public void startRequests(ArrayList<CartItem> cartItems, Activity activity) {
        // Cancelling with true interrupts a running request, and AsyncTask skips onPostExecute for
        // a cancelled task, so results of the earlier run no longer reach the callback.
        for (RequestTask task : tasks) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        tasks.clear();
        // With an empty list no task starts and the callback is never called. Every task gets the
        // same map, so results accumulate across items: for keys A and B where B fails, the map
        // ends as {A: body, B: null}.
        for (CartItem request : cartItems) {
            // The tasks lock this same map object before each put, so writes from parallel tasks
            // are serialized.
            synchronized (resultMap) {
                RequestTask task = new RequestTask(request, this.resultMap,
                        this.callback, requestType, activity);
                tasks.add(task);
                task.executeOnExecutor(executor);
            }
        }
    }

    public void cancelAllRequests() {
        for (RequestTask task : tasks) {
            if (!task.isCancelled()) {
                AppLogger.debug("ConsecutiveService", "cancelAllRequests==");
                task.cancel(true);
            }
        }
        tasks.clear();
    }

    /**
     * Other names the cart and item-details screens use for cancelAllRequests and startRequests.
     */
    public void cancel() {
        cancelAllRequests();
    }

    public void execute(ArrayList<CartItem> cartItems, Activity activity) {
        startRequests(cartItems, activity);
    }

    /**
     * Holds the callback and result map only weakly, so a running task does not keep them alive.
     */
    private static class RequestTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        public CartItem request;
        String type;
        private WeakReference<ResultCallback> callbackRef;
        private WeakReference<HashMap<String, String>> resultRef;

        public RequestTask(CartItem request, HashMap<String, String> result,
                           ResultCallback callback, String serviceType, Activity activity) {
            super();
            callbackRef = new WeakReference<ResultCallback>(callback);
            resultRef = new WeakReference<HashMap<String, String>>(result);
            this.request = request;
            this.type = serviceType;
            WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... arg0) {
            String service_URL = null;
            // Only the RENTAL_RATES type builds a URL; equipQty is fixed at 1.
            if (this.type.equals("RENTAL_RATES")) {
                service_URL = "https://custmgr.service.example/EtrieveItRestService/getRentalRates?"
                        + "companyCode="
                        + request.getCompanyCode() + "&branchCode=" + request.getBranchCode()
                        + "&startDate=" + request.getStartDate() + "&endDate="
                        + request.getEndDate() + "&equipCatg=" + request.getEquipCategory()
                        + "&equipClass=" + request.getEquipClass() + "&equipQty=1";
                // The customer number is added only when the item's flag is exactly "true" or
                // "True"; any other value leaves it out.
                if (request.getCustomerRatesFlag().equals("true")
                        || request.getCustomerRatesFlag().equals("True"))
                    service_URL += "&customerNumber=" + request.getCustomerNumber();
                // The key comes from RequestSigner for the same app id and is computed when the
                // task runs, not when the batch starts.
                service_URL += "&appid=getRentalRates&key="
                        + RequestSigner.signForCurrentTime("getRentalRates");
            }
            AppLogger.debug("HertzServiceTask", "Rates URL=" + service_URL);
            HttpUriRequest httpget_ = new org.apache.http.client.methods.HttpGet(
                    AppUrls.serviceUrl(service_URL));
            org.apache.http.impl.client.AbstractHttpClient httpClient_ = new DefaultHttpClient();
            org.apache.http.params.BasicHttpParams httpParams_ = new org.apache.http.params.BasicHttpParams();
            String response = null;
            try {
                // 60 second timeouts
                org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams_, 60 * 1000);
                // Both the connect and the read wait are capped at 60 seconds, so a stalled server
                // ends in the IOException path below and a null result for the item.
                org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams_, 60 * 1000);

            } catch (Exception e) {
                AppLogger.debug("HertzServiceTask", " Exception errror while = TIME OUT" + e.getMessage());
                if (resultRef != null) {
                    synchronized (resultRef.get()) {
                        resultRef.get().put(request.getItemKey(),
                                response);
                    }
                }
                httpget_.abort();
                return resultRef.get();
            }
            httpClient_.setParams(httpParams_);
            // A task cancelled before sending records its key with a null value and makes no
            // request.
            if (isCancelled()) {
                if (resultRef != null) {
                    synchronized (resultRef.get()) {
                        resultRef.get().put(request.getItemKey(),
                                response);
                    }
                }
            } else {
                try {
                    HttpResponse responsefinal = httpClient_
                            .execute(httpget_);

                    // Any status other than 200 records the key with null, since response is still
                    // unset here.
                    if (responsefinal.getStatusLine()
                            .getStatusCode() != 200) {
                        if (resultRef != null) {
                            synchronized (resultRef.get()) {
                                resultRef.get().put(request.getItemKey(),
                                        response);
                            }
                        }
                        return resultRef.get();
                    }

                    org.apache.http.HttpEntity entity = responsefinal
                            .getEntity();
                    if (entity != null) {
                        try {
                            response = org.apache.http.util.EntityUtils.toString(entity);
                        } finally {
                            // consumeContent releases the rest of the stream even if reading it as
                            // text throws.
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    AppLogger.debug("HertzServiceTask", " IOException errror = " + e.getMessage());
                    // Each failure aborts the request and records null under the item key, so
                    // callers see null for a failed item.
                    httpget_.abort();
                    if (resultRef != null) {
                        synchronized (resultRef.get()) {
                            resultRef.get().put(request.getItemKey(),
                                    null);
                        }
                    }
                    return resultRef.get();
                } catch (IllegalStateException e) {
                    AppLogger.debug("HertzServiceTask", " IllegalStateException errror = " + e.getMessage());
                    httpget_.abort();
                    if (resultRef != null) {
                        synchronized (resultRef.get()) {
                            resultRef.get().put(request.getItemKey(),
                                    null);
                        }
                    }
                    return resultRef.get();
                } catch (Exception e) {
                    AppLogger.debug("HertzServiceTask", " Exception errror = " + e.getMessage());
                    httpget_.abort();
                    if (resultRef != null) {
                        synchronized (resultRef.get()) {
                            resultRef.get().put(request.getItemKey(),
                                    null);
                        }
                    }
                    return resultRef.get();
                }
                // A 200 reply with no body, or a task cancelled during the request, leaves the key
                // unset instead of null.
                if (type.equals("RENTAL_RATES") && response != null
                        && !isCancelled()) {
                    if (resultRef != null) {
                        synchronized (resultRef.get()) {
                            resultRef.get().put(request.getItemKey(),
                                    response);
                        }
                    }
                }
            }
            return resultRef.get();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            // The callback may already be gone if nothing else holds it; then the result is
            // dropped.
            ResultCallback callback_ = callbackRef.get();
            if (callback_ != null) {
                callback_.onResult(result);
            }
        }
    }

    public interface ResultCallback {
        void onResult(HashMap<String, String> result);
    }
}
