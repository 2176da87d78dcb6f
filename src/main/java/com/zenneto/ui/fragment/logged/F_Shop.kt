/*
 * Shows a pager of products for sale and runs the in-app billing cycle between the store and the
 * backend. Each time the fragment is shown, it fetches the product list from the server. A parsed
 * list starts the billing helper, whose setup runs an inventory query; on first load that query
 * also fetches purchase history, and only then is the pager built. Each owned purchase found in
 * the inventory is posted to the backend, and an accepted one is consumed, which re-checks the
 * inventory until nothing is left to send. The flags initUi, iabSetup, mRefreshingInventory and
 * payed, along with mInventory and mSendSku, carry state between these asynchronous callbacks, and
 * the helper itself lives on the hosting activity.
 */
package com.zenneto.ui.fragment.logged

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.Application
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.data.model.base.ApiReturnObject
import com.zenneto.data.model.inapp.Inapp
import com.zenneto.data.model.inapp.InappProduct
import com.zenneto.data.model.user.account.Account
import com.zenneto.data.parser.Parser
import com.zenneto.network.APIError
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.base.BaseCallback
import com.zenneto.network.service.S_Application
import com.zenneto.network.service.S_Purchase
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.adapter.Ad_Shop
import com.zenneto.ui.customView.ViewPagerWrapHeight
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.util.CrashlyticsUtil
import com.zenneto.util.LogUtil
import com.zenneto.util.Utils
import com.zenneto.util.realm.AumModule
import com.zenneto.util.shop.inapp.IabHelper
import com.zenneto.util.shop.inapp.IabResult
import com.zenneto.util.shop.inapp.Inventory
import com.zenneto.util.shop.inapp.Purchase
import com.zenneto.util.shop.inapp.SkuDetails
import com.zenneto.util.ui.UIUtils
import com.crashlytics.android.Crashlytics
import io.realm.Realm
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements Ad_Shop.OnActionListener so that a tap on a pager item reaches onClick.
 */
class F_Shop : F_Base(), Ad_Shop.OnActionListener {
    internal lateinit var layoutView: View
    internal lateinit var mActivity: Ac_Logged
    /**
     * Last inventory returned by the store, null until the first successful query; consumed
     * purchases are erased from it so they are not posted again.
     */
    internal var mInventory: Inventory? = null
    internal var mAccount: Account? = null
    /**
     * Set only by newInstance from the arguments; after an accepted purchase it decides between
     * going back and reloading the list, and it is forwarded to the ShopWhy screen.
     */
    private var mFrom402 = false

    /**
     * Source of the random developer payload passed to each purchase flow.
     */
    private val mRandom = Random()

    /**
     * These are built in onActivityCreated before init() runs, because init enqueues shopCallback;
     * touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var shopCallback: BaseCallback<ApiReturnObject>
    private lateinit var sendPurchaseCallback: BaseCallback<ApiReturn>
    private lateinit var getInventoryListener: IabHelper.QueryInventoryFinishedListener
    private lateinit var getHistoryFinishedListener: IabHelper.OnGetPurchaseHistoryFinishedListener
    private lateinit var purchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener
    private lateinit var consumeFinishedListener: IabHelper.OnConsumeFinishedListener

    private var mShopAdapter: Ad_Shop? = null
    private var mInApp: Inapp? = null
    /**
     * Non-cancelable dialog shown by restorePurchase; it is closed by either purchase callback or
     * by checkInventory when nothing is left to send.
     */
    private var mProgress: AlertDialog? = null
    /**
     * Sku of the purchase last posted to the backend; sendPurchaseCallback looks the purchase up
     * by this value, so it only holds the latest send.
     */
    internal var mSendSku: String? = null

    /**
     * False until updateUi has built the pager; while it is false, an inventory result also loads
     * purchase history. It is reset after a paid reload so the pager gets rebuilt.
     */
    private var initUi = false
    /**
     * Set once helper setup succeeds; refreshInventory and getHistoryPurchase do nothing before
     * that, and nothing here sets it back to false.
     */
    private var iabSetup = false
    /**
     * Guards against overlapping inventory queries; it is cleared in the query listener and on
     * every error path of refreshInventory.
     */
    private var mRefreshingInventory = false
    /**
     * Set when the backend accepts a purchase; checkInventory reads it and clears it to choose
     * between leaving and reloading.
     */
    internal var payed = false

    private fun initCallbacks() {
        shopCallback = BaseCallback(mActivity, object : Callback<ApiReturnObject> {
            override fun onResponse(call: Call<ApiReturnObject>, response: Response<ApiReturnObject>) {
                // Both a body and its data are required; if data parses to null, the error block
                // is shown instead.
                if (response.isSuccessful && response.body() != null && response.body()?.data != null) {
                    mInApp = Parser.parseInApp(response.body()?.data)
                    if (mInApp != null) {
                        // Starts a fresh billing helper each time the list loads, including the
                        // reload after a payment.
                        initHelper()
                    } else {
                        setError(R.string.shop_error)
                    }
                } else {
                    setError(R.string.shop_error)
                    APIError.showErrorMessage(response)
                }
            }

            override fun onFailure(call: Call<ApiReturnObject>, t: Throwable) {
                // Hides the loader and shows the container again without the error block, so no
                // retry button appears.
                setLoader(false)
                APIError.showFailureMessage(t)
            }
        })

        sendPurchaseCallback = BaseCallback(mActivity, object : Callback<ApiReturn> {
            override fun onResponse(call: Call<ApiReturn>, response: Response<ApiReturn>) {
                // The restore dialog is closed on any answer, success or not.
                mProgress?.apply{
                    if (this.isShowing){
                        this.cancel()
                    }
                }
                if (response.isSuccessful && response.body() != null) {
                    if (mAccount != null && response.body()?.meta != null) {
                        // The account is changed inside a Realm transaction so the new
                        // subscription from meta is saved along with it.
                        mActivity.realm.executeTransaction { realm ->
                            mAccount?.updateSubscription(response.body()?.meta?.subscription)
                            AumModule.copyToRealmOrUpdate(realm, mAccount)
                        }
                    }
                    // payed is set before consuming, because consumption ends in checkInventory,
                    // which reads the flag.
                    val purchase = mInventory?.getPurchase(mSendSku)
                    payed = true
                    if (purchase != null)
                        consumePurchase(purchase)

                    // The backend message is toasted after a 1000 ms delay.
                    Handler().postDelayed({ response.body()?.toastMessage() }, 1000)

                } else {
                    // Only the reasons item_already_processed and purchase_use_by_other lead to
                    // consuming the purchase locally. Any other reason leaves it in the inventory,
                    // so the next checkInventory posts it again.
                    response.headers().get("X-Aum-Error-Reason")?.let {
                        val purchase = mInventory?.getPurchase(mSendSku)
                        if (purchase != null) {
                            LogUtil.i(it.toString())
                            CrashlyticsUtil.logException(it.toString())
                            when (it) {
                                "item_already_processed", "purchase_use_by_other" -> consumePurchase(purchase)
                                else -> {
                                }
                            }
                        }
                    }

                    APIError.showErrorMessage(response)
                }
            }

            override fun onFailure(call: Call<ApiReturn>, t: Throwable) {
                mProgress?.apply{
                    if (this.isShowing){
                        this.cancel()
                    }
                }
                // The purchase stays in the inventory; the message names the restore action so the
                // user can send it again.
                UIUtils.broadcastMessage(getString(R.string.error_purchase, getString(R.string.restore_purchase)))
            }
        })
    }

    private fun initHelperCallbacks() {
        getInventoryListener = object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                // The flag is cleared first so that a later refresh can run even after a failure.
                mRefreshingInventory = false
                if (result.isFailure) {
                    LogUtil.i("Failed to query inventory: $result")
                    setError(R.string.error)
                    return
                }

                mInventory = inventory
                // updateUi is only called from the history listener, so the pager is built through
                // this path on first load.
                if (!initUi) {
                    getHistoryPurchase()
                }
                // Runs on every inventory result and may post an owned purchase to the backend.
                checkInventory()
            }
        }

        getHistoryFinishedListener = object : IabHelper.OnGetPurchaseHistoryFinishedListener {
            override fun onGetPurchaseHistoryFinished(list: ArrayList<String>?, result: IabResult) {
                // Any product whose id is absent from the history is marked eligible for the
                // introductory price. For example, history ["a"] with products a and b marks only
                // b. On failure or a null list the flags stay as they were, but updateUi still
                // runs.
                if (result.isSuccess && mInApp != null && list != null) {
                    for (prod in mInApp!!.inapp) {
                        if (!list.contains(prod.id))
                            prod.isIntroductoryPriceEligible = true
                    }
                }
                updateUi()
            }
        }

        purchaseFinishedListener = object : IabHelper.OnIabPurchaseFinishedListener {
            override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
                // Every failure is logged, but the user only sees a message for response 7; every
                // other failure returns silently.
                if (result.isFailure) {
                    CrashlyticsUtil.logException(result.message)
                    if (result.response == 7) {
                        UIUtils.broadcastMessage(getString(R.string.item_already_owned, getString(R.string.restore_purchase)))
                    }
                    return
                }

                // Tracking runs only when the store returned details for the sku. The amount is
                // priceAmountMicros divided by SkuDetails.priceMicroToNormal. The operation id
                // joins sku and order id, e.g. sku "pack" with order "A1" gives "pack_A1"; a null
                // purchase gives "null_null".
                val skuDetails = mInventory?.getSkuDetails(purchase?.sku.toString())
                if (skuDetails != null) {
                    val id = mInApp?.getInappProduct(purchase?.sku)
                    val trackerOperationId = "${purchase?.sku}_${purchase?.orderId}"
                    val amount = skuDetails.priceAmountMicros.toDouble() / SkuDetails.priceMicroToNormal.toDouble()
                    val currency = skuDetails.priceCurrencyCode
                    Adjust.trackEvent(AdjustEvent("3lfzqh"))
                    // The event token depends on the value getInappProduct returns: 0, 1 and 2
                    // each have a token, and anything else passes null.
                    val eventToken = when (id) {
                        0 -> "agf8n3"
                        1 -> "yz7t84"
                        2 -> "892gel"
                        else -> null
                    }
                    Utils.sendPurchaseEvent(eventToken, trackerOperationId, amount, currency)
                }
                // Re-querying the inventory leads to checkInventory, which posts the new purchase
                // to the backend.
                refreshInventory()
            }
        }

        consumeFinishedListener = object : IabHelper.OnConsumeFinishedListener {
            override fun onConsumeFinished(purchase: Purchase, result: IabResult) {
                // On success, the purchase is removed from the cached inventory so it is not
                // posted again. checkInventory runs either way, so a failed consume leaves the
                // purchase to be posted again.
                if (result.isSuccess) {
                    mInventory?.erasePurchase(purchase.sku)
                }
                checkInventory()
            }
        }
    }

    private fun initOnClickListeners() {
        layoutView.findViewById<TextView>(R.id.shop_restore).setOnClickListener {
            restorePurchase()
        }
        layoutView.findViewById<TextView>(R.id.retry).setOnClickListener{
            // Retry restarts the whole load, from the product list through helper setup.
            init()
        }
        layoutView.findViewById<TextView>(R.id.shop_why).setOnClickListener{
            toShopWhyActivity()
        }
        layoutView.findViewById<TextView>(R.id.shop_cgu).setOnClickListener{

            val bundle = Bundle()
            // The terms URL is built by formatting terms_cgu with the host domain, then opened in
            // the translucent web view screen.
            bundle.putString("EXTRA_URL", getString(R.string.terms_cgu,getString(R.string.host_domain_text)))
            bundle.putBoolean("EXTRA_TRANSLUCENT", true)
            mActivity.toMinorFrag("Minor_Webview", bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutView = inflater.inflate(R.layout.f_shop, container, false)
        return layoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must be Ac_Logged, otherwise this cast throws ClassCastException.
        mActivity = activity as Ac_Logged
        mActivity.setBottomNavigationVisibility(false)
        // Callbacks must exist before init() enqueues shopCallback, and the account is read before
        // any purchase is handled.
        initCallbacks()
        initHelperCallbacks()
        initOnClickListeners()
        mAccount = mActivity.realm.where<Account>(Account::class.java).findFirst()
        initView()
        // A fragment added hidden loads later through onHiddenChanged instead.
        if (!isHidden)
            init()
    }

    private fun setToolbar() {
        mActivity.setSupportActionBar(layoutView.findViewById(R.id.toolbar))
        layoutView.findViewById<Toolbar>(R.id.toolbar).setTitle(null)
        layoutView.findViewById<Toolbar>(R.id.toolbar).navigationIcon = Utils.getVectorDrawable(R.drawable.ic_arrow_left_pink)
        layoutView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { mActivity.onBackPressed() }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again, the product list reloads; hiding it restores the
        // bottom navigation and clears toShop.
        if (!hidden) {
            mActivity.setBottomNavigationVisibility(false)
            init()
        } else {
            mActivity.setBottomNavigationVisibility(true)
            mActivity.toShop = false
        }
    }

    override fun onPause() {
        super.onPause()
        mActivity.toShop = false
    }

    private fun initView() {
        // API 24 and up needs the mode flag; older versions use the single-argument form.
        val text_cgu: CharSequence = if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(AumApp.getString(R.string.shop_cgu), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(AumApp.getString(R.string.shop_cgu))
        }
        layoutView.findViewById<TextView>(R.id.shop_cgu).text = text_cgu
    }

    /**
     * Resets the error state, may open the tutorial on first use, shows the loader and requests
     * the product list; shopCallback continues the chain.
     */
    private fun init() {
        layoutView.findViewById<LinearLayout>(R.id.error_bloc).visibility = View.GONE
        layoutView.findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE
        setToolbar()
        isFirstTime()
        setLoader(true)
        val street = HttpsClient.getInstance().createApiService(S_Application::class.java)
        val call = street.getInapp()
        call.enqueue(shopCallback)
    }

    private fun initHelper() {
        // Create the helper, passing it our context
        LogUtil.d("Creating IAB helper.")
        // The helper is stored on the activity and replaced on each call, so every list load sets
        // billing up again.
        mActivity.shopHelper = IabHelper(AumApp.context)

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        LogUtil.d("Starting setup.")
        mActivity.shopHelper?.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                LogUtil.d("Setup finished.")

                if (!result.isSuccess) {
                    // Oh noes, there was a problem.
                    LogUtil.e("Problem setting up in-app billing: $result")
                    setError(R.string.error)
                    return
                }
                // Hooray, IAB is fully set up!
                iabSetup = true
                // The first inventory query; its listener goes on to load history and check
                // purchases.
                refreshInventory()
                LogUtil.d("Setup successful.")
            }
        })
    }

    private fun refreshInventory() {
        // Calls arriving before the list is parsed, before setup succeeds, or while a query is
        // running are dropped silently. Products of type 2 are queried as subscriptions and all
        // others as in-app items; for example, types [1, 2, 2] give one in-app id and two
        // subscription ids.
        if (mInApp != null && iabSetup && !mRefreshingInventory) {
            mRefreshingInventory = true
            val prodSubList = ArrayList<String>()
            val prodInappList = ArrayList<String>()

            for (prod in mInApp!!.inapp) {
                if (prod.type == 2) {
                    prodSubList.add(prod.id.toString())
                } else {
                    prodInappList.add(prod.id.toString())
                }
            }

            if (mActivity.shopHelper != null) {
                try {
                    mActivity.shopHelper?.queryInventoryAsync(true, prodInappList, prodSubList, getInventoryListener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The flag is cleared here because the listener will never run to clear it.
                    mRefreshingInventory = false
                    setError(R.string.error)
                }

            } else {
                mRefreshingInventory = false
                setError(R.string.error)
            }
        }
    }

    private fun getHistoryPurchase() {
        // History is only requested after setup; if the helper is null, no call is made and the
        // pager is not built.
        if (mInApp != null && iabSetup) {
            try {
                mActivity.shopHelper?.getPurchaseHistory(getHistoryFinishedListener)
            } catch (e: Exception) {
                e.printStackTrace()
                setError(R.string.error)
            }

        }
    }

    private fun checkInventory() {
        // update account model
        mAccount = mActivity.realm.where<Account>(Account::class.java).findFirst()
        mActivity.realm.executeTransaction { realm ->
            mAccount?.user?.more?.to_shop = 0
            AumModule.copyToRealmOrUpdate(realm, mAccount)
        }

        if (mInventory != null) {
            //priority to INAPP purchase
            for (purchase in mInventory!!.allPurchases) {
                if (purchase.itemType == "inapp") {
                    sendPurchaseInfo(purchase)
                    return
                }
            }

            for (purchase in mInventory!!.allPurchases) {
                if (purchase.itemType == "subs" && (mAccount?.subscription == null || mAccount?.subscription?.has_sub == false)) {
                    sendPurchaseInfo(purchase)
                    return
                }
            }
        }

        // Reached only when nothing was posted. Coming from 402 returns to the previous screen;
        // otherwise the list reloads with initUi false so that history and the pager are rebuilt.
        if (payed) {
            payed = false
            if (mFrom402) {
                mActivity.onBackPressed()
            } else {
                initUi = false
                setLoader(true)
                val street = HttpsClient.getInstance().createApiService(S_Application::class.java)
                val call = street.getInapp()
                call.enqueue(shopCallback)
            }
        } else {

            // Nothing to send and no fresh payment: the restore dialog is closed.
            mProgress?.let {
                if (it.isShowing){
                    it.cancel()
                }
            }

        }
    }

    private fun updateUi() {
        setLoader(false)
        mInApp?.apply{
            for (prod in inapp) {
                // Products the store returned no details for get null here, and onClick then
                // ignores them.
                prod.skuDetails = mInventory?.getSkuDetails(prod.id.toString())
            }
            if (mInApp?.inapp != null) {
                mShopAdapter = Ad_Shop(mInApp!!.inapp)
                mShopAdapter?.apply{ setListener(this@F_Shop) }
                layoutView.findViewById<ViewPagerWrapHeight>(R.id.shop_pager).adapter = mShopAdapter
                // Keeping every page offscreen keeps all product pages alive.
                layoutView.findViewById<ViewPagerWrapHeight>(R.id.shop_pager).offscreenPageLimit = mInApp!!.inapp.size
                // scroll to the popular product, or else to the first product of type 2
                val fixed = mInApp?.popularInappProductIndex
                if (fixed == null) {
                    for (indexed in mInApp!!.inapp.withIndex()) {
                        if (indexed.value.type == 2) {
                            layoutView.findViewById<ViewPagerWrapHeight>(R.id.shop_pager).currentItem = indexed.index
                            break
                        }
                    }
                } else {
                    layoutView.findViewById<ViewPagerWrapHeight>(R.id.shop_pager).currentItem = fixed
                }
            }
            initUi = true
        }
    }

    /**
     * Restore re-checks the cached inventory without a new store query. If the inventory was never
     * loaded, checkInventory closes the dialog at once and no message shows.
     */
    private fun restorePurchase() {
        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val swipeLayout = inflater.inflate(R.layout.d_progress, null)
        swipeLayout.findViewById<TextView>(R.id.label).text = getString(R.string.restoring)
        mProgress = AlertDialog.Builder(mActivity)
                .setView(swipeLayout)
                .setCancelable(false)
                .show()
        checkInventory()
        mInventory?.allPurchases?.apply{
            if (this.isEmpty()){
                UIUtils.broadcastMessage(R.string.no_purchase)
            }
        }
    }

    /**
     * Products without store details cannot start a purchase.
     */
    override fun onClick(inappProduct: InappProduct) {
        if (inappProduct.skuDetails != null)
            launchPurchaseFlow(inappProduct.skuDetails?.sku)
    }

    private fun launchPurchaseFlow(sku: String?) {
        val skuDetails = mInventory?.getSkuDetails(sku)
        if (skuDetails != null) {
            // A fresh random payload is used for each flow. accountId is the string of the email
            // hash, or "null" when there is no email. The flow uses request code 100, and any
            // exception only shows a generic error.
            val payload = mRandom.nextInt().toString()

            val b = Bundle()
            b.putString("accountId", mAccount?.email?.hashCode().toString())
            try {
                mActivity.shopHelper?.launchPurchaseFlow(mActivity, sku, skuDetails.type, null, 100, purchaseFinishedListener, payload, b)
            } catch (e: Exception) {
                e.printStackTrace()
                UIUtils.broadcastMessage(R.string.error)
            }

        }
    }

    private fun sendPurchaseInfo(purchase: Purchase) {
        // The sku is remembered so that the answer in sendPurchaseCallback can find this purchase
        // in mInventory.
        mSendSku = purchase.sku

        val params = HashMap<String, String>()
        params.put("purchaseData", purchase.originalJson)
        params.put("signature", purchase.signature)
        val street = HttpsClient.getInstance().createApiService(S_Purchase::class.java)
        val call = street.sendPurchase(params)
        call.enqueue(sendPurchaseCallback)
    }

    fun consumePurchase(purchase: Purchase) {
        // In-app items are consumed through the store. Subscriptions are only erased from the
        // cached inventory and then re-checked, and other types are ignored.
        when (purchase.itemType) {
            "inapp" -> try {
                mActivity.shopHelper?.consumeAsync(purchase, consumeFinishedListener)
            } catch (e: Exception) {
                e.printStackTrace()
                Crashlytics.logException(e)
            }

            "subs" -> {
                mInventory?.erasePurchase(purchase.sku)
                checkInventory()
            }
        }
    }

    private fun setLoader(enabled: Boolean) {
        // Loader and content area are shown in turn; the top spacer follows the loader.
        layoutView.findViewById<LinearLayout>(R.id.container).visibility = if (enabled) View.GONE else View.VISIBLE
        layoutView.findViewById<ProgressBar>(R.id.loader).visibility = if (enabled) View.VISIBLE else View.GONE
        layoutView.findViewById<View>(R.id.shop_top_empty_space).visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun isFirstTime() {
        // The preference is written before navigating, so the tutorial opens only once per stored
        // preferences.
        if (!sharedPref.getBoolean("Pref_Tuto_Shop", false)) {
            sharedPref.edit().putBoolean("Pref_Tuto_Shop", true).apply()
            toShopWhyActivity()
        }
    }

    private fun toShopWhyActivity() {
        val bundle = Bundle()
        if (mFrom402)
            bundle.putBoolean("EXTRA_FROM_402", true)
        mActivity.toMinorFrag("Minor_ShopWhy", bundle)
    }

    private fun setError(messageId: Int) {
        // The error block always offers retry and hides both the loader and the content.
        layoutView.findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
        layoutView.findViewById<TextView>(R.id.error_text).setText(messageId)
        layoutView.findViewById<LinearLayout>(R.id.error_bloc).visibility = View.VISIBLE
        layoutView.findViewById<View>(R.id.shop_top_empty_space).visibility = View.VISIBLE
        layoutView.findViewById<LinearLayout>(R.id.container).visibility = View.GONE
        layoutView.findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
    }

    companion object {
        /**
         * Returns null unless Realm holds an Account and an Application whose modulePayment is
         * true. Null args leave mFrom402 false, and the Realm instance is closed by use.
         */
        fun newInstance(args: Bundle?): F_Shop? {
            val frag = F_Shop()

            args?.apply{
                frag.mFrom402 = args.getBoolean("EXTRA_FROM_402")
            }

            var application: Application? = null
            var account: Account? = null

            Realm.getDefaultInstance().use { realm ->
                application = realm.where(Application::class.java).findFirst()
                account = realm.where(Account::class.java).findFirst()
            }

            return if (account != null && (application?.modulePayment != null && application?.modulePayment!!))
                frag
            else
                null
        }
    }
}
