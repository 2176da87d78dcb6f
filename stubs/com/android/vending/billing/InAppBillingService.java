// Stand-in for the app store's in-app billing service, which IabHelper talks to and which cannot run
// here (it is the store app on a device). An in-process store: its catalogue is the product ids the
// shop asks details for, each type with its own price list. It answers unpaid: nothing is owned and a
// purchase flow ends without payment, as if the user left the payment screen (activity result
// RESULT_CANCELED, response USER_CANCELED). Only test code may call setPaid(true); the store then
// takes payment: a purchase is signed (Base64 of the SHA-256 of its JSON), owned until consumed, and
// listed in the purchase history. As the store's payment screen does, the purchase flow answers
// through the calling activity's onActivityResult, on the main thread.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class InAppBillingService {
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_UNAVAILABLE = 4,
            RESULT_ITEM_ALREADY_OWNED = 7, RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static boolean paid;
    /** type → product ids, in the order the shop first asked for them. */
    private static final Map<String, List<String>> catalogue = new LinkedHashMap<>();
    /** product id → {type, purchase JSON, signature} of what is owned now. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    /** type → product ids ever bought. */
    private static final Map<String, List<String>> history = new LinkedHashMap<>();
    private static final Random random = new Random();

    private InAppBillingService() {
    }

    /** For tests only: with true the store takes payment. */
    public static synchronized void setPaid(boolean paid) {
        InAppBillingService.paid = paid;
    }

    /** For tests only: back to an unpaid store that knows no product and sold nothing. */
    public static synchronized void reset() {
        paid = false;
        catalogue.clear();
        owned.clear();
        history.clear();
    }

    public static int isBillingSupported(String type) {
        return RESULT_OK;
    }

    /** Details of each product id as JSON; the ids join the catalogue of that type. */
    public static synchronized List<String> getSkuDetails(String type, List<String> skus) throws JSONException {
        List<String> known = catalogue.computeIfAbsent(type, t -> new ArrayList<>());
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (!known.contains(sku)) known.add(sku);
            long micros = ("subs".equals(type) ? 9990000L : 4990000L) * (known.indexOf(sku) + 1);
            details.add(new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", String.format(Locale.FRANCE, "%.2f\u00A0€", micros / 1000000.0))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "EUR")
                    .put("title", ("subs".equals(type) ? "Subscription " : "Pack ") + sku)
                    .toString());
        }
        return details;
    }

    /** {purchase JSON, signature} of each owned product of the type. */
    public static synchronized List<String[]> getPurchases(String type) {
        List<String[]> purchases = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) purchases.add(new String[]{purchase[1], purchase[2]});
        }
        return purchases;
    }

    public static synchronized List<String> getPurchaseHistory(String type) {
        List<String> skus = history.get(type);
        return skus != null ? new ArrayList<>(skus) : new ArrayList<>();
    }

    /** The payment screen: its answer reaches activity.onActivityResult(requestCode, ...). */
    public static void buy(Activity activity, int requestCode, String sku, String type, String payload, String accountId) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        synchronized (InAppBillingService.class) {
            List<String> known = catalogue.get(type);
            if (!paid) {
                resultCode = Activity.RESULT_CANCELED;
                data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
            } else if (known == null || !known.contains(sku)) {
                data.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            } else if (owned.containsKey(sku)) {
                data.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            } else {
                String json = purchaseJson(activity.getPackageName(), sku, type, payload, accountId);
                String signature = sign(json);
                owned.put(sku, new String[]{type, json, signature});
                history.computeIfAbsent(type, t -> new ArrayList<>()).add(sku);
                data.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, json).putExtra(INAPP_DATA_SIGNATURE, signature);
            }
        }
        int code = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, code, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Gives up an owned product by its purchase token, so it can be bought again. */
    public static synchronized int consume(String purchaseToken) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            try {
                if (new JSONObject(entry.getValue()[1]).getString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(entry.getKey());
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                return RESULT_ITEM_NOT_OWNED;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String purchaseJson(String packageName, String sku, String type, String payload, String accountId) {
        try {
            return new JSONObject()
                    .put("orderId", String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("obfuscatedAccountId", accountId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", "subs".equals(type))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
