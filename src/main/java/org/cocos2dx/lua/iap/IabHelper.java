package org.cocos2dx.lua.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the store's billing service. It runs one asynchronous operation at a time: another one
 * started meanwhile is refused through its listener. Store calls run on one worker thread, and
 * every listener is called on the main thread, never after dispose(). A purchase is accepted only
 * when its signature (SHA1withRSA over the purchase JSON) verifies against the publisher's public
 * key (X.509, base64); while the key can't be read, every purchase is refused.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int OK = 0;
    /** The response of a failure found here rather than by the store. */
    static final int FAILED = -1;
    /** Runs the store calls, in order. */
    static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String mPublicKey;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    private boolean mDisposed;
    private BillingService mService;
    /** The running asynchronous operation, or null. */
    private String mAsyncOp;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The service is reached in process, so context isn't kept. */
    public IabHelper(Context context, String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = BillingService.connect();
        post(false, new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(OK, "setup done"));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Queries the owned purchases and, when querySkuDetails, the details of skus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        final BillingService service = mService;
        final Inventory inv = new Inventory();
        new Op() {
            IabResult work() {
                for (Map.Entry<String, String> p : service.getPurchases().entrySet()) {
                    Purchase purchase = verified(p.getKey(), p.getValue());
                    if (purchase != null) inv.mPurchases.add(purchase);
                }
                if (querySkuDetails) {
                    for (Map.Entry<String, String> d : service.getProducts(skus).entrySet()) {
                        inv.mSkuMap.put(d.getKey(), new SkuDetails(d.getValue()));
                    }
                }
                return new IabResult(OK, "inventory queried");
            }

            void done(IabResult result) {
                listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
            }
        }.start("query inventory");
    }

    /**
     * Starts the store's purchase screen for result; its result, passed on to
     * handleActivityResult, ends the purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        String refused = claim("purchase");
        Intent screen = null;
        if (refused == null) {
            screen = mService.getBuyIntent(sku, extraData);
        }
        if (screen == null) {
            String why = refused;
            if (why == null) {
                why = "purchase refused by the store";
            }
            final IabResult result = new IabResult(FAILED, why);
            post(refused == null, new Runnable() {
                @Override
                public void run() {
                    listener.onIabPurchaseFinished(result, null);
                }
            });
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(screen, requestCode);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) return;
        mPurchaseListener = null;
        flagEndAsync();
        Purchase p = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(FAILED, "purchase cancelled");
        } else {
            p = verified(data.getStringExtra(BillingService.PURCHASE_DATA),
                    data.getStringExtra(BillingService.SIGNATURE));
            if (p != null) {
                result = new IabResult(OK, "purchased");
            } else {
                result = new IabResult(FAILED, "purchase not verified");
            }
        }
        listener.onIabPurchaseFinished(result, p);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final BillingService service = mService;
        new Op() {
            IabResult work() {
                return service.consume(purchase.mToken) ? new IabResult(OK, "consumed")
                        : new IabResult(FAILED, "consume refused: not owned");
            }

            void done(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        }.start("consume");
    }

    public synchronized void flagEndAsync() {
        mAsyncOp = null;
    }

    public void dispose() {
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /** Claims the one operation slot for op: null, or why op is refused. */
    private synchronized String claim(String op) {
        String refused = null;
        if (mService == null) {
            refused = op + " refused: not set up";
        } else if (mAsyncOp != null) {
            refused = op + " refused: " + mAsyncOp + " in progress";
        } else {
            mAsyncOp = op;
        }
        log(refused);
        return refused;
    }

    /** Runs report on the main thread unless disposed by then; end first ends the running operation. */
    private void post(final boolean end, final Runnable report) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                if (end) flagEndAsync();
                report.run();
            }
        });
    }

    /** The purchase in json, or null when signature doesn't verify against the public key. */
    private Purchase verified(String json, String signature) {
        String why = "bad signature";
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            s.update(json.getBytes("UTF-8"));
            if (s.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(json, signature);
        } catch (Exception e) {
            why = e.toString();
        }
        log("purchase refused (" + why + "): " + json);
        return null;
    }

    private void log(String msg) {
        if (mDebug && msg != null) Log.d(TAG, msg);
    }

    /** One asynchronous operation: work on the worker thread, then done on the main thread. */
    private abstract class Op {
        abstract IabResult work();

        abstract void done(IabResult result);

        void start(String name) {
            final String refused = claim(name);
            if (refused != null) {
                post(false, new Runnable() {
                    @Override
                    public void run() {
                        done(new IabResult(FAILED, refused));
                    }
                });
                return;
            }
            sWorker.execute(new Runnable() {
                @Override
                public void run() {
                    final IabResult result = work();
                    post(true, new Runnable() {
                        @Override
                        public void run() {
                            done(result);
                        }
                    });
                }
            });
        }
    }
}
