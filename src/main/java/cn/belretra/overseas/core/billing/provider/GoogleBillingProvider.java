/*
 * Adapts the billing library's BillingClient to the app's BillingProvider interface: it queries
 * products, runs a purchase flow, and recovers purchases the account already owns. Each public
 * entry point goes through runWhenReady, which runs the work at once when the client is connected,
 * or otherwise queues it and starts a connection that retries with growing delays. Queued work is
 * released as a batch when the connection succeeds, or failed as a batch when it cannot be made.
 * Only one purchase can be active at a time; it is tracked under purchaseCallbackLock with a
 * generation number, so late async results for an attempt that has already ended are dropped.
 * Purchase results from the listener, from launch errors and from owned-purchase queries all pass
 * through processPurchaseUpdate. Owned in-app and subscription purchases are reconciled after each
 * successful connection and on resume, at most once per ten seconds unless a run is forced.
 */
package cn.belretra.overseas.core.billing.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.belretra.overseas.core.billing.callback.ProductCallback;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;
import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.GoogleProductMapper;
import cn.belretra.overseas.core.billing.model.PurchaseResult;
import cn.belretra.overseas.core.billing.model.UnifiedProduct;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingProvider implements BillingProvider {

    private static final String TAG = "GoogleBillingProvider";
    /**
     * Upper length bound for the user id and order id sent as account and profile identifiers; a
     * longer value is left out entirely rather than truncated.
     */
    private static final int MAX_OBFUSCATED_ID_LENGTH = 64;
    /**
     * Number of delayed reconnect attempts before queued operations are failed; with the shift in
     * retryConnectClient the delays are 1, 2 and 4 seconds.
     */
    private static final int MAX_CONNECT_RETRY_ATTEMPTS = 3;
    /**
     * Product queries run once plus up to two retries: attempt 0 fails and waits 500 ms, attempt 1
     * fails and waits 1000 ms, and the result of attempt 2 is reported whatever it is.
     */
    private static final int MAX_PRODUCT_QUERY_RETRY_ATTEMPTS = 2;

    /**
     * Volatile because many paths read it outside any lock; init assigns it once, using
     * double-checked locking on connectionLock.
     */
    private volatile BillingClient mBillingClient;
    /**
     * Main-thread handler that runs connection retries, delayed product-query retries, the
     * reconciliation timeout and the posted billing-flow launch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by connectionLock together with isRetryScheduled, so that overlapping calls wait for
     * the current attempt or scheduled retry instead of starting another connection.
     */
    private boolean isConnecting = false;
    private boolean isRetryScheduled = false;
    /**
     * Retries scheduled since the last success; reset to 0 when the client is ready, when setup
     * succeeds, and when queued operations are failed.
     */
    private int retryAttemptConnect = 0;
    private final Object connectionLock = new Object();

    /**
     * Last connection failure, or null after a success; getErrorBillingResult exposes it, and
     * retryConnectClient reuses it as the failure reason once retries run out.
     */
    private volatile BillingResult errorBillingResult;
    /**
     * Guarded by connectionLock; it is copied and cleared under the lock before any callbacks run,
     * so those callbacks run outside the lock and may queue new work.
     */
    private final List<PendingBillingOperation> pendingBillingOperations = new ArrayList<>();

    /**
     * Guards purchaseInProgress, activePurchaseCallback, activeProductId, activeProductType and
     * activePurchaseGeneration, which together describe the single purchase in flight.
     */
    private final Object purchaseCallbackLock = new Object();
    /**
     * Set by init; it stands in when purchase is given a null callback and receives purchases that
     * match no active purchase, such as those found during reconciliation.
     */
    private volatile PurchaseCallback defaultPurchaseCallback;
    private PurchaseCallback activePurchaseCallback;
    private String activeProductId;
    private String activeProductType;
    private boolean purchaseInProgress;
    /**
     * Pre-incremented for each accepted purchase, so generations start at 1 and 0 can mean both
     * "rejected" from beginPurchase and "none active".
     */
    private long purchaseGenerationCounter;
    private long activePurchaseGeneration;

    /**
     * A reconciliation that is not forced is skipped if the previous one finished less than this
     * long ago.
     */
    private static final long PURCHASE_RECONCILE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * If the in-app and subscription queries have not both answered by this time, the run is ended
     * and the next one is forced.
     */
    private static final long PURCHASE_RECONCILE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Guards the reconciliation fields below.
     */
    private final Object purchaseReconcileLock = new Object();
    private boolean isReconcilingPurchases;
    /**
     * Set when stored state may be stale (disconnect, pending purchase, failed query, timeout); it
     * lets the next queryOwnedPurchases bypass the ten-second throttle.
     */
    private boolean forceReconcileOnNextResume;
    /**
     * Records that a forced request arrived while a run was already active, so another run starts
     * as soon as the current one finishes.
     */
    private boolean reconcileAgainAfterCurrent;
    private long lastPurchaseReconcileAtMs;
    /**
     * Identifies the current run, so the timeout posted by an earlier run cannot end a later run.
     */
    private long purchaseReconcileGeneration;

    /**
     * Replaces the default callback on every call but builds the client only once, from the
     * application context, so the client holds no reference to an Activity. It then connects; if
     * the client is already connected, this only releases queued work.
     */
    @Override
    public void init(Context context, PurchaseCallback purchaseCallback) {
        this.defaultPurchaseCallback = purchaseCallback;
        if (mBillingClient == null) {
            synchronized (connectionLock) {
                if (mBillingClient == null) {
                    mBillingClient = initBillingClient(context.getApplicationContext());
                }
            }
        }
        connectGooglePlay();
    }

    @Override
    public void queryProducts(List<String> productIds, int productType, ProductCallback productCallback) {
        // Null and empty ids are dropped; if none remain, the error is reported synchronously and
        // no connection is attempted.
        String[] validProductIds = filterProductIds(productIds);
        if (validProductIds.length == 0) {
            productCallback.onError(new IllegalArgumentException("Google product id list is empty"));
            return;
        }

        final String googleProductType = toGoogleProductType(productType);
        // Makes productCallback fire exactly once, whether the answer comes from the query or from
        // onConnectionFailed, which executeReadyOperation also calls when onReady throws.
        final AtomicBoolean callbackCompleted = new AtomicBoolean(false);

        runWhenReady(new PendingBillingOperation() {
            @Override
            public void onReady() {
                queryGoogleProductsWithRetry(validProductIds, googleProductType, 0, (billingResult, detailsResult) -> {
                    if (!callbackCompleted.compareAndSet(false, true)) {
                        return;
                    }

                    // Reached after retries for a retriable code run out, or at once for a code
                    // that is not retriable.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        productCallback.onError(new RuntimeException(
                                buildBillingMessage("Query Google products failed", billingResult)));
                        return;
                    }

                    List<UnifiedProduct> products = new ArrayList<>();
                    List<ProductDetails> productDetailsList = detailsResult == null ? null : detailsResult.getProductDetailsList();
                    if (productDetailsList != null) {
                        for (ProductDetails productDetails : productDetailsList) {
                            // A product that fails to map is logged and skipped so that it cannot
                            // fail the whole list; a null from the mapper is skipped too.
                            try {
                                UnifiedProduct product = GoogleProductMapper.fromGoogle(productDetails);
                                if (product != null) {
                                    products.add(product);
                                }
                            } catch (RuntimeException e) {
                                Log.w(TAG, "Unable to map Google product", e);
                            }
                        }
                    }

                    List<UnfetchedProduct> unfetchedProductList =
                            detailsResult != null ? detailsResult.getUnfetchedProductList() : null;
                    // The same message, listing unfetched products with their status names, is
                    // passed on both success and error.
                    String message = buildProductQueryMessage(billingResult, unfetchedProductList);

                    // An OK response with no usable products is still an error, for example when
                    // every requested id comes back as PRODUCT_NOT_FOUND.
                    if (products.isEmpty()) {
                        productCallback.onError(new RuntimeException(message));
                    } else {
                        productCallback.onSuccess(products, message);
                    }
                });
            }

            @Override
            public void onConnectionFailed(BillingResult billingResult) {
                if (callbackCompleted.compareAndSet(false, true)) {
                    productCallback.onError(new RuntimeException(
                            buildBillingMessage("Google billing service unavailable", billingResult)));
                }
            }
        });
    }

    /**
     * Codes passed to callbacks are 1101 when the user cancels and 1102 for any other failure.
     * Checks that can fail synchronously run before the purchase slot is taken, so they never
     * disturb an active purchase.
     */
    @Override
    public void purchase(Activity activity, String productId, int productType, String orderId, String userId, String paymentPayload, PurchaseCallback purchaseCallback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyPurchaseError(purchaseCallback, 1102,
                    "Google payment failed: activity is unavailable");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            notifyPurchaseError(purchaseCallback, 1102,
                    "Google payment failed: productId is empty");
            return;
        }

        final String googleProductType = toGoogleProductType(productType);
        // The returned generation ties the later async steps to this attempt; 0 means another
        // purchase holds the slot. That rejection goes only to this caller's callback, and the
        // active purchase is left untouched.
        long purchaseGeneration = beginPurchase(purchaseCallback, productId, googleProductType);
        if (purchaseGeneration == 0L) {
            notifyPurchaseError(purchaseCallback, 1102,
                    "Another Google payment is already in progress");
            return;
        }

        runWhenReady(new PendingBillingOperation() {
            @Override
            public void onReady() {
                queryProductForPurchase(activity, productId, googleProductType, orderId, userId, purchaseGeneration);
            }

            @Override
            public void onConnectionFailed(BillingResult billingResult) {
                // Fails whichever purchase is active, which is this one unless it has already
                // ended.
                failActivePurchase(1102,
                        buildBillingMessage("Google payment service unavailable", billingResult));
            }
        });
    }

    /**
     * Reconciles owned purchases, subject to the throttle unless a forced run is pending; if no
     * connection can be made, the next run is marked as forced.
     */
    @Override
    public void onResume() {
        runWhenReady(new PendingBillingOperation() {
            @Override
            public void onReady() {
                queryOwnedPurchases(false);
            }

            @Override
            public void onConnectionFailed(BillingResult billingResult) {
                markPurchaseReconciliationRequired();
                Log.w(TAG, "Unable to reconcile Google purchases on resume: " + billingResult);
            }
        });
    }

    /**
     * Returns null after a successful connection.
     */
    public BillingResult getErrorBillingResult() {
        return errorBillingResult;
    }

    /**
     * Routes each listener response: OK with purchases processes each one, OK with none fails the
     * active purchase, ITEM_ALREADY_OWNED looks up the existing purchase, USER_CANCELED fails with
     * 1101, and any other code fails with 1102.
     */
    private BillingClient initBillingClient(Context context) {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            Log.d(TAG, "onPurchasesUpdated: " + billingResult);
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // An OK response with no purchase cannot be matched to a product, so the active
                // purchase is failed instead of being left waiting.
                if (purchases == null || purchases.isEmpty()) {
                    failActivePurchase(1102,
                            buildBillingMessage("Google purchase result is empty", billingResult));
                    return;
                }
                for (Purchase purchase : purchases) {
                    processPurchaseUpdate(purchase);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Forces the next reconciliation and looks up the existing purchase of the active
                // product so that it can be reported as a success.
                markPurchaseReconciliationRequired();
                reconcileActivePurchase(billingResult);
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                failActivePurchase(1101,
                        buildBillingMessage("Google payment was cancelled by the user", billingResult));
            } else {
                failActivePurchase(1102,
                        buildBillingMessage("Google payment failed", billingResult));
            }
        };

        // Pending purchases are enabled for one-time products, so the PENDING state handled in
        // processPurchaseUpdate can arrive here.
        return BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Fetches details for the single product before launching; each step checks the generation
     * first, so an attempt that has already ended does not launch.
     */
    private void queryProductForPurchase(Activity activity, String productId, String googleProductType,
            String orderId, String userId, long purchaseGeneration) {
        queryGoogleProductsWithRetry(new String[]{productId}, googleProductType, 0, (queryBillingResult, detailsResult) -> {
            if (!isActivePurchase(purchaseGeneration)) {
                return;
            }
            if (queryBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                failActivePurchase(1102,
                        buildBillingMessage("Query Google product failed", queryBillingResult));
                return;
            }

            List<ProductDetails> productDetailsList = detailsResult == null ? null : detailsResult.getProductDetailsList();
            // Matches the exact product id; if it is missing, the failure message lists any
            // unfetched products with their status codes.
            ProductDetails productDetails = findProduct(productDetailsList, productId);
            if (productDetails == null) {
                List<UnfetchedProduct> unfetchedProductList =
                        detailsResult != null ? detailsResult.getUnfetchedProductList() : null;
                failActivePurchase(1102,
                        buildProductQueryMessage(queryBillingResult, unfetchedProductList));
                return;
            }

            Runnable launchTask = () -> launchBillingFlow(activity, productDetails, orderId, userId, purchaseGeneration);
            // Runs the launch on the main thread, at once if already there and otherwise posted
            // through the handler, because the query callback may arrive on another thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                launchTask.run();
            } else {
                handler.post(launchTask);
            }
        });
    }

    /**
     * Checks the generation, the activity and the connection again, since any of them may have
     * changed during the async query or the post.
     */
    private void launchBillingFlow(Activity activity, ProductDetails productDetails,
            String orderId, String userId, long purchaseGeneration) {
        if (!isActivePurchase(purchaseGeneration)) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            failActivePurchase(1102, "Google payment failed: activity is unavailable");
            return;
        }
        BillingClient billingClient = mBillingClient;
        if (billingClient == null || !billingClient.isReady()) {
            failActivePurchase(1102, "Google payment service disconnected before launch");
            return;
        }

        try {
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            // An offer token is attached only when the mapper returns a non-empty one.
            String offerToken = GoogleProductMapper.resolveOfferToken(productDetails);
            if (!TextUtils.isEmpty(offerToken)) {
                productDetailsParamsBuilder.setOfferToken(offerToken);
            }

            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(productDetailsParamsBuilder.build()));
            // The user id goes in as the obfuscated account id, the order id as the obfuscated profile id.
            setAccountIdentifiers(billingFlowParamsBuilder, userId, orderId);
            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

            // OK only means the flow was shown; the outcome arrives later through the purchases
            // listener, so the purchase stays in progress.
            BillingResult launchResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            Log.d(TAG, "launchBillingFlow: " + launchResult);
            int responseCode = launchResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                return;
            }

            // The product type and id come from the fetched details, and the existing purchase is
            // reported as the result of this attempt.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                markPurchaseReconciliationRequired();
                reconcileOwnedPurchase(productDetails.getProductType(), productDetails.getProductId(), launchResult);
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                failActivePurchase(1101,
                        buildBillingMessage("Google payment was cancelled by the user", launchResult));
            } else {
                failActivePurchase(1102,
                        buildBillingMessage("Unable to launch Google payment", launchResult));
            }
        } catch (RuntimeException e) {
            // An exception from building the params or from launching fails the purchase with 1102
            // and frees the slot.
            failActivePurchase(1102,
                    "Unable to launch Google payment: " + safeThrowableMessage(e));
        }
    }

    /**
     * The listener path, where incomplete purchase data fails the active purchase instead of only
     * being logged.
     */
    private void processPurchaseUpdate(Purchase purchase) {
        processPurchaseUpdate(purchase, false);
    }

    /**
     * PURCHASED is reported; PENDING frees the active slot without a callback and forces a later
     * reconciliation, which sends the completed purchase to the default callback. Any other state
     * is ignored.
     */
    private void processPurchaseUpdate(Purchase purchase, boolean fromBackgroundReconciliation) {
        if (purchase == null) {
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            handlePurchase(purchase, fromBackgroundReconciliation);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i(TAG, "Google purchase is pending, products: " + purchase.getProducts());
            markPurchaseReconciliationRequired();
            clearActivePurchaseCallback(purchase);
        }
    }

    /**
     * Builds a PurchaseResult from the first product id. Product type 2 marks a subscription and 0
     * a one-time product, matching the 2 used by toGoogleProductType.
     */
    private void handlePurchase(Purchase purchase, boolean fromBackgroundReconciliation) {
        List<String> products = purchase.getProducts();
        if (TextUtils.isEmpty(purchase.getPurchaseToken()) || products.isEmpty()) {
            // Background reconciliation may find purchases unrelated to any active attempt, so
            // incomplete data there is only logged.
            if (fromBackgroundReconciliation) {
                Log.w(TAG, "Ignore incomplete Google purchase during background recovery");
            } else {
                failActivePurchase(1102, "Google purchase data is incomplete");
            }
            return;
        }

        PurchaseResult result = new PurchaseResult();
        result.setPackageName(purchase.getPackageName());
        // A purchase with several products is reported under its first product id only.
        result.setProductId(products.get(0));
        result.setProductType(isSubscriptionByJson(purchase) ? 2 : 0);
        result.setPurchaseToken(purchase.getPurchaseToken());

        // These return the user id and order id set at launch, when they were valid, so the
        // receiver can match the purchase to its order.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            result.setAccountId(accountIdentifiers.getObfuscatedAccountId());
            result.setProfileId(accountIdentifiers.getObfuscatedProfileId());
        }

        notifyPurchaseSuccess(result);
    }

    /**
     * A purchase counts as a subscription when its raw JSON has an autoRenewing key, whatever its
     * value; JSON that cannot be parsed counts as one-time.
     */
    private static boolean isSubscriptionByJson(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).has("autoRenewing");
        } catch (JSONException e) {
            Log.w(TAG, "Unable to determine Google purchase type", e);
            return false;
        }
    }

    /**
     * Decides under the lock: if already ready, it resets the retry state and releases the queue;
     * if a connection or retry is already under way, it returns and queued work waits for that;
     * otherwise it marks itself connecting and calls startConnection outside the lock.
     */
    private void connectGooglePlay() {
        BillingClient billingClient = mBillingClient;
        if (billingClient == null) {
            return;
        }

        boolean isReady;
        synchronized (connectionLock) {
            isReady = billingClient.isReady();
            if (isReady) {
                isConnecting = false;
                isRetryScheduled = false;
                retryAttemptConnect = 0;
            } else if (isConnecting || isRetryScheduled) {
                return;
            } else {
                isConnecting = true;
            }
        }

        if (isReady) {
            errorBillingResult = null;
            dispatchPendingOperationsReady();
            return;
        }

        try {
            billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                synchronized (connectionLock) {
                    isConnecting = false;
                }

                Log.d(TAG, "onBillingSetupFinished: " + billingResult);
                // On success the owned-purchase query is forced past the throttle, then the queued
                // operations run.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    retryAttemptConnect = 0;
                    errorBillingResult = null;
                    queryOwnedPurchases(true);
                    dispatchPendingOperationsReady();
                } else {
                    // Records the failure, then either schedules a retry or fails the queue,
                    // depending on the code and the attempts left.
                    errorBillingResult = billingResult;
                    retryOrFailPendingOperations(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (connectionLock) {
                    isConnecting = false;
                }
                errorBillingResult = newBillingResult(
                        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
                markPurchaseReconciliationRequired();
                if (hasPendingOperations()) {
                    retryConnectClient();
                }
            }
            });
        } catch (RuntimeException e) {
            // A throw from startConnection is turned into an ERROR result, which counts as
            // retriable.
            synchronized (connectionLock) {
                isConnecting = false;
            }
            retryOrFailPendingOperations(errorBillingResult = newBillingResult(BillingClient.BillingResponseCode.ERROR,
                    "Unable to connect to Google billing: " + safeThrowableMessage(e)));
        }
    }

    /**
     * For example, SERVICE_UNAVAILABLE with one retry already made schedules a retry after 2 s,
     * whereas a code outside isRetriable fails the queue at once and resets the counter.
     */
    private void retryOrFailPendingOperations(BillingResult billingResult) {
        if (isRetriable(billingResult.getResponseCode()) && retryAttemptConnect < MAX_CONNECT_RETRY_ATTEMPTS) {
            retryConnectClient();
        } else {
            dispatchPendingOperationsFailed(billingResult);
            retryAttemptConnect = 0;
        }
    }

    /**
     * Does nothing if a retry is already scheduled. Once attempts run out, it fails the queue with
     * the last error, or a made-up SERVICE_UNAVAILABLE if none was recorded, and resets the
     * counter.
     */
    private void retryConnectClient() {
        long delayMillis;
        BillingResult failedResult = null;
        synchronized (connectionLock) {
            if (isRetryScheduled) {
                return;
            }
            if (retryAttemptConnect >= MAX_CONNECT_RETRY_ATTEMPTS) {
                failedResult = errorBillingResult != null
                        ? errorBillingResult
                        : newBillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                                "Google billing connection retry exhausted");
                retryAttemptConnect = 0;
                delayMillis = 0L;
            } else {
                // The post-increment shifts by the count before it rises: 0 gives 1 s, 1 gives 2
                // s, 2 gives 4 s, and at 3 the exhausted branch above is taken.
                isRetryScheduled = true;
                // Exponential backoff: 1s, 2s, 4s.
                delayMillis = TimeUnit.SECONDS.toMillis(1L << retryAttemptConnect++);
            }
        }

        if (failedResult != null) {
            dispatchPendingOperationsFailed(failedResult);
            return;
        }

        // Clears the flag before reconnecting, because connectGooglePlay returns early while a
        // retry is scheduled.
        handler.postDelayed(() -> {
            synchronized (connectionLock) {
                isRetryScheduled = false;
            }
            connectGooglePlay();
        }, delayMillis);
    }

    /**
     * Runs the operation at once when ready, otherwise queues it. The readiness check is repeated
     * under the lock, and connectGooglePlay is called after queuing; if the client became ready in
     * between, its ready branch releases the queue, so the operation is not left waiting.
     */
    private void runWhenReady(PendingBillingOperation operation) {
        BillingClient billingClient = mBillingClient;
        // Before init there is no client, so the operation fails at once with
        // SERVICE_DISCONNECTED.
        if (billingClient == null) {
            operation.onConnectionFailed(newBillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    "BillingClient is not initialized"));
            return;
        }

        if (billingClient.isReady()) {
            executeReadyOperation(operation);
            return;
        }

        boolean shouldExecuteNow;
        synchronized (connectionLock) {
            if (billingClient.isReady()) {
                shouldExecuteNow = true;
            } else {
                pendingBillingOperations.add(operation);
                shouldExecuteNow = false;
            }
        }

        if (shouldExecuteNow) {
            executeReadyOperation(operation);
        } else {
            connectGooglePlay();
        }
    }

    private boolean hasPendingOperations() {
        synchronized (connectionLock) {
            return !pendingBillingOperations.isEmpty();
        }
    }

    /**
     * Copies and clears the queue under the lock, then runs the operations outside it, so they can
     * call runWhenReady again without deadlock.
     */
    private void dispatchPendingOperationsReady() {
        List<PendingBillingOperation> operations;
        synchronized (connectionLock) {
            if (pendingBillingOperations.isEmpty()) {
                return;
            }
            operations = new ArrayList<>(pendingBillingOperations);
            pendingBillingOperations.clear();
        }
        for (PendingBillingOperation operation : operations) {
            executeReadyOperation(operation);
        }
    }

    /**
     * An exception from onReady is passed to the same operation's onConnectionFailed as an ERROR
     * result.
     */
    private void executeReadyOperation(PendingBillingOperation operation) {
        try {
            operation.onReady();
        } catch (RuntimeException e) {
            operation.onConnectionFailed(newBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Billing operation failed: " + safeThrowableMessage(e)));
        }
    }

    /**
     * Fails every queued operation with the same result; the copy is made under the lock and the
     * callbacks run outside it.
     */
    private void dispatchPendingOperationsFailed(BillingResult billingResult) {
        List<PendingBillingOperation> operations;
        synchronized (connectionLock) {
            operations = new ArrayList<>(pendingBillingOperations);
            pendingBillingOperations.clear();
        }
        for (PendingBillingOperation operation : operations) {
            operation.onConnectionFailed(billingResult);
        }
    }

    /**
     * If the client is not ready, the query waits in the connection queue at the same attempt
     * number, and a connection failure is reported with null details. Otherwise only a retriable
     * non-OK code below the attempt limit schedules another try, after 500 ms shifted left by the
     * attempt number.
     */
    private void queryGoogleProductsWithRetry(String[] productIds, String productType,
            int attempt, ProductQueryCallback callback) {
        BillingClient billingClient = mBillingClient;
        if (billingClient == null || !billingClient.isReady()) {
            runWhenReady(new PendingBillingOperation() {
                @Override
                public void onReady() {
                    queryGoogleProductsWithRetry(productIds, productType, attempt, callback);
                }

                @Override
                public void onConnectionFailed(BillingResult billingResult) {
                    callback.onResult(billingResult, null);
                }
            });
            return;
        }

        queryGoogleProducts(billingClient, productIds, productType, (billingResult, detailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    || !isRetriable(billingResult.getResponseCode())
                    || attempt >= MAX_PRODUCT_QUERY_RETRY_ATTEMPTS) {
                callback.onResult(billingResult, detailsResult);
            } else {
                handler.postDelayed(() -> queryGoogleProductsWithRetry(
                        productIds, productType, attempt + 1, callback), 500L << attempt);
            }
        });
    }

    /**
     * Every id in one request uses the same product type.
     */
    private void queryGoogleProducts(BillingClient billingClient, String[] productIds,
            String productType, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.copyOf(productList))
                .build();
        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * forceQuery bypasses the throttle; if the client is not ready, it only marks the next run as
     * forced.
     */
    private void queryOwnedPurchases(boolean forceQuery) {
        BillingClient billingClient = mBillingClient;
        if (billingClient == null || !billingClient.isReady()) {
            markPurchaseReconciliationRequired();
            return;
        }

        long now = SystemClock.elapsedRealtime();
        long generation;
        synchronized (purchaseReconcileLock) {
            // While a run is active, a forced request asks for another run afterwards, and a
            // request that is not forced is dropped.
            boolean shouldForceQuery = forceQuery || forceReconcileOnNextResume;
            if (isReconcilingPurchases) {
                if (shouldForceQuery) {
                    reconcileAgainAfterCurrent = true;
                }
                return;
            }
            // Elapsed time since boot, so wall-clock changes do not matter. If the last run
            // finished at 100000 ms, a resume at 105000 is skipped (5000 < 10000) and one at
            // 111000 runs; 0 means no run has finished yet.
            if (!shouldForceQuery && lastPurchaseReconcileAtMs > 0
                    && now - lastPurchaseReconcileAtMs < PURCHASE_RECONCILE_INTERVAL_MS) {
                return;
            }

            isReconcilingPurchases = true;
            forceReconcileOnNextResume = false;
            generation = ++purchaseReconcileGeneration;
        }

        // Reconciliation ends when both the in-app and the subscription queries have answered, or on timeout.
        AtomicInteger pendingQueries = new AtomicInteger(2);
        Runnable completionCallback = () -> {
            if (pendingQueries.decrementAndGet() == 0) {
                finishPurchaseReconciliation(generation, false);
            }
        };
        queryPurchases(billingClient, BillingClient.ProductType.INAPP, completionCallback);
        queryPurchases(billingClient, BillingClient.ProductType.SUBS, completionCallback);
        // The timeout always fires, but once the queries have finished the run, the generation
        // check makes it a no-op.
        handler.postDelayed(() -> finishPurchaseReconciliation(generation, true),
                PURCHASE_RECONCILE_TIMEOUT_MS);
    }

    /**
     * Only the first of the completion and the timeout for the current generation does anything;
     * later calls, or calls for older generations, return at once.
     */
    private void finishPurchaseReconciliation(long generation, boolean timedOut) {
        boolean shouldReconcileAgain;
        synchronized (purchaseReconcileLock) {
            if (!isReconcilingPurchases || purchaseReconcileGeneration != generation) {
                return;
            }
            isReconcilingPurchases = false;
            lastPurchaseReconcileAtMs = SystemClock.elapsedRealtime();
            if (timedOut) {
                // After a timeout, late answers from the queries are still processed, but their
                // completion count reaches finish with a run already closed and is ignored.
                forceReconcileOnNextResume = true;
            }
            shouldReconcileAgain = reconcileAgainAfterCurrent;
            reconcileAgainAfterCurrent = false;
        }

        if (timedOut) {
            Log.w(TAG, "Google purchase reconciliation timed out");
        }
        if (shouldReconcileAgain) {
            queryOwnedPurchases(true);
        }
    }

    private void markPurchaseReconciliationRequired() {
        synchronized (purchaseReconcileLock) {
            forceReconcileOnNextResume = true;
        }
    }

    /**
     * With no active product or type, a full forced reconciliation runs; otherwise only the active
     * product's type is searched.
     */
    private void reconcileActivePurchase(BillingResult fallbackResult) {
        String productId;
        String productType;
        synchronized (purchaseCallbackLock) {
            productId = activeProductId;
            productType = activeProductType;
        }
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) {
            queryOwnedPurchases(true);
            return;
        }
        reconcileOwnedPurchase(productType, productId, fallbackResult);
    }

    /**
     * Takes the first owned purchase of that type that lists the product and processes it as a
     * foreground update, so a PURCHASED one reaches the active callback whose product id matches.
     * If none lists the product, the original already-owned result is reported as a failure.
     */
    private void reconcileOwnedPurchase(String productType, String productId, BillingResult fallbackResult) {
        BillingClient billingClient = mBillingClient;
        if (billingClient == null || !billingClient.isReady()) {
            failActivePurchase(1102,
                    buildBillingMessage("Unable to recover the already owned Google product", fallbackResult));
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        try {
            billingClient.queryPurchasesAsync(params, (queryResult, purchases) -> {
                if (queryResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    markPurchaseReconciliationRequired();
                    failActivePurchase(1102,
                            buildBillingMessage("Unable to query the already owned Google product", queryResult));
                    return;
                }

                for (Purchase purchase : purchases) {
                    if (purchase != null && purchase.getProducts().contains(productId)) {
                        processPurchaseUpdate(purchase);
                        return;
                    }
                }

                failActivePurchase(1102,
                        buildBillingMessage("Google reports the product as already owned, but it was not found",
                                fallbackResult));
            });
        } catch (RuntimeException e) {
            markPurchaseReconciliationRequired();
            failActivePurchase(1102,
                    buildBillingMessage("Unable to query the already owned Google product",
                            newBillingResult(BillingClient.BillingResponseCode.ERROR, safeThrowableMessage(e))));
        }
    }

    /**
     * Processes every owned purchase of one type as a background update, then signals completion
     * once; finally ensures the signal is sent even if processing throws, and completeOnce stops
     * the catch path from counting a second time.
     */
    private void queryPurchases(BillingClient billingClient, String productType, Runnable completionCallback) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        AtomicBoolean completed = new AtomicBoolean(false);
        Runnable completeOnce = () -> {
            if (completed.compareAndSet(false, true)) {
                completionCallback.run();
            }
        };
        PurchasesResponseListener responseListener = (billingResult, purchases) -> {
            try {
                int count = purchases.size();
                Log.d(TAG, "queryPurchases response: " + billingResult + ", count: " + count);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    markPurchaseReconciliationRequired();
                    return;
                }

                for (Purchase purchase : purchases) {
                    processPurchaseUpdate(purchase, true);
                }
            } finally {
                completeOnce.run();
            }
        };

        try {
            billingClient.queryPurchasesAsync(params, responseListener);
        } catch (RuntimeException e) {
            markPurchaseReconciliationRequired();
            Log.w(TAG, "Unable to query Google " + productType + " purchases", e);
            completeOnce.run();
        }
    }

    /**
     * A null callback falls back to the default callback; the result is a new generation of 1 or
     * more, or 0 when a purchase is already in progress.
     */
    private long beginPurchase(PurchaseCallback callback, String productId, String productType) {
        synchronized (purchaseCallbackLock) {
            if (purchaseInProgress) {
                return 0L;
            }
            purchaseInProgress = true;
            activePurchaseCallback = callback != null ? callback : defaultPurchaseCallback;
            activeProductId = productId;
            activeProductType = productType;
            activePurchaseGeneration = ++purchaseGenerationCounter;
            return activePurchaseGeneration;
        }
    }

    private boolean isActivePurchase(long generation) {
        synchronized (purchaseCallbackLock) {
            return purchaseInProgress && activePurchaseGeneration == generation;
        }
    }

    /**
     * A result matching the active product goes to that purchase's callback and ends it; any other
     * result goes to the default callback and leaves the active purchase running.
     */
    private void notifyPurchaseSuccess(PurchaseResult result) {
        PurchaseCallback callback = takeCallbackForProduct(result.getProductId());
        if (callback != null) {
            callback.onSuccess(result, BillingPlatform.GOOGLE);
        }
    }

    /**
     * With no active purchase, the error is only logged.
     */
    private void failActivePurchase(int code, String message) {
        PurchaseCallback callback = takeActivePurchaseCallback();
        if (callback != null) {
            callback.onError(code, message);
        } else {
            Log.w(TAG, "Ignore Google billing error without an active payment: " + message);
        }
    }

    /**
     * Reading and clearing under one lock means only one of several concurrent outcomes receives
     * the callback.
     */
    private PurchaseCallback takeActivePurchaseCallback() {
        synchronized (purchaseCallbackLock) {
            if (!purchaseInProgress) {
                return null;
            }
            PurchaseCallback callback = activePurchaseCallback != null ? activePurchaseCallback : defaultPurchaseCallback;
            clearActivePurchaseLocked();
            return callback;
        }
    }

    /**
     * Ends the active purchase only when its product id equals this one; otherwise the default
     * callback is returned.
     */
    private PurchaseCallback takeCallbackForProduct(String productId) {
        synchronized (purchaseCallbackLock) {
            if (purchaseInProgress && TextUtils.equals(activeProductId, productId)) {
                PurchaseCallback callback = activePurchaseCallback != null ? activePurchaseCallback : defaultPurchaseCallback;
                clearActivePurchaseLocked();
                return callback;
            }
            return defaultPurchaseCallback;
        }
    }

    /**
     * Ends the active purchase without any callback when the purchase lists the active product id.
     */
    private void clearActivePurchaseCallback(Purchase purchase) {
        List<String> products = purchase.getProducts();
        synchronized (purchaseCallbackLock) {
            if (purchaseInProgress && products.contains(activeProductId)) {
                clearActivePurchaseLocked();
            }
        }
    }

    /**
     * Must be called while holding purchaseCallbackLock; zeroing the generation makes
     * isActivePurchase false for every outstanding generation, since generations start at 1.
     */
    private void clearActivePurchaseLocked() {
        purchaseInProgress = false;
        activePurchaseCallback = null;
        activeProductId = null;
        activeProductType = null;
        activePurchaseGeneration = 0L;
    }

    /**
     * Used for rejections that never held the slot, so it reports the error without touching the
     * active purchase.
     */
    private void notifyPurchaseError(PurchaseCallback callback, int code, String message) {
        PurchaseCallback resolvedCallback = callback != null ? callback : defaultPurchaseCallback;
        if (resolvedCallback != null) {
            resolvedCallback.onError(code, message);
        }
    }

    /**
     * The profile id is set only together with a valid account id; for example, an empty user id
     * with a valid order id sets neither.
     */
    private void setAccountIdentifiers(BillingFlowParams.Builder billingFlowParamsBuilder, String accountId, String profileId) {
        boolean accountIdValid = isValidBillingIdentifier(accountId, "accountId");
        if (accountIdValid) {
            billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
        }
        if (accountIdValid && isValidBillingIdentifier(profileId, "profileId")) {
            billingFlowParamsBuilder.setObfuscatedProfileId(profileId);
        }
    }

    /**
     * Null or empty is rejected quietly, longer than 64 characters is logged and rejected, and
     * exactly 64 is accepted.
     */
    private boolean isValidBillingIdentifier(String value, String fieldName) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if (value.length() > MAX_OBFUSCATED_ID_LENGTH) {
            Log.w(TAG, "Skip " + fieldName + " because it exceeds " + MAX_OBFUSCATED_ID_LENGTH + " characters");
            return false;
        }
        return true;
    }

    /**
     * Keeps the original order and any duplicates; only null and empty ids are removed.
     */
    private String[] filterProductIds(List<String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return new String[0];
        }
        List<String> validIds = new ArrayList<>();
        for (String productId : productIds) {
            if (!TextUtils.isEmpty(productId)) {
                validIds.add(productId);
            }
        }
        return validIds.toArray(new String[0]);
    }

    /**
     * Returns the first exact id match, or null for a null list or no match.
     */
    private ProductDetails findProduct(List<ProductDetails> productDetailsList, String productId) {
        if (productDetailsList == null) {
            return null;
        }
        for (ProductDetails productDetails : productDetailsList) {
            if (productId.equals(productDetails.getProductId())) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * Only 2 maps to subscriptions; any other value, including 0, means in-app.
     */
    private String toGoogleProductType(int productType) {
        return productType == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /**
     * Example output: the billing message followed by ",
     * unfetchedProducts=[productId=a,statusCode=3(PRODUCT_NOT_FOUND);productId=b,statusCode=2(INVALID_PRODUCT_ID_FORMAT)]".
     */
    private String buildProductQueryMessage(BillingResult billingResult, List<UnfetchedProduct> unfetchedProducts) {
        StringBuilder message = new StringBuilder(buildBillingMessage("Google product query completed", billingResult));
        if (unfetchedProducts != null && !unfetchedProducts.isEmpty()) {
            message.append(", unfetchedProducts=[");
            for (int i = 0; i < unfetchedProducts.size(); i++) {
                UnfetchedProduct unfetchedProduct = unfetchedProducts.get(i);
                if (i > 0) {
                    message.append(';');
                }
                int statusCode = unfetchedProduct.getStatusCode();
                message.append("productId=").append(unfetchedProduct.getProductId())
                        .append(",statusCode=").append(statusCode)
                        .append('(').append(getUnfetchedProductStatusName(statusCode)).append(')');
            }
            message.append(']');
        }
        return message.toString();
    }

    /**
     * Codes not listed here map to UNKNOWN_STATUS.
     */
    private String getUnfetchedProductStatusName(int statusCode) {
        return switch (statusCode) {
            case 0 -> "UNKNOWN";
            case 2 -> "INVALID_PRODUCT_ID_FORMAT";
            case 3 -> "PRODUCT_NOT_FOUND";
            case 4 -> "NO_ELIGIBLE_OFFER";
            default -> "UNKNOWN_STATUS";
        };
    }

    /**
     * A null result yields only the prefix and "responseCode=unknown".
     */
    private String buildBillingMessage(String prefix, BillingResult billingResult) {
        if (billingResult == null) {
            return prefix + ", responseCode=unknown";
        }
        return prefix + ", responseCode=" + billingResult.getResponseCode()
                + ", debugMessage=" + billingResult.getDebugMessage()
                + ", subResponseCode=" + billingResult.getOnPurchasesUpdatedSubResponseCode();
    }

    /**
     * Builds results for local failures, so they pass through the same handling as library
     * responses.
     */
    private static BillingResult newBillingResult(int responseCode, String debugMessage) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }

    /**
     * A null throwable or an empty message becomes "unknown error".
     */
    private static String safeThrowableMessage(Throwable throwable) {
        return throwable == null || TextUtils.isEmpty(throwable.getMessage())
                ? "unknown error"
                : throwable.getMessage();
    }

    /**
     * Shared by connection retries and product-query retries; the generic ERROR code also counts
     * as retriable.
     */
    private boolean isRetriable(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR
                || responseCode == BillingClient.BillingResponseCode.ERROR;
    }

    /**
     * onReady runs once the client is connected; onConnectionFailed runs when the connection
     * finally fails, or when onReady throws.
     */
    private interface PendingBillingOperation {
        void onReady();
        void onConnectionFailed(BillingResult billingResult);
    }

    /**
     * detailsResult is null when the connection failed before the query could run.
     */
    private interface ProductQueryCallback {
        void onResult(BillingResult billingResult, QueryProductDetailsResult detailsResult);
    }
}
