/*
 * Runs a checkout screen for either a single book passed in the launching intent or the items held
 * by a cart fragment. onCreate reads session config and intent extras into fields, sums the
 * purchase price, builds per-item Bundles and JSON objects, then shows the billing fragment. These
 * steps must run in that order because each reads fields set by the one before. The hosted
 * BillingDetailsFragment and PaymentDetailsFragment read this shared state back through the public
 * getters and properties, and the activity swaps between the two, with back on the payment screen
 * returning to billing.
 */
package com.galridex.reader.activity

import AppResources.ColorRes
import AppResources.IdRes
import AppResources.StringRes
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.databinding.AbstractBillingDetailsBinding
import com.canhub.cropper.CropImageView
import com.google.gson.Gson
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.Subscription
import com.galridex.reader.fragments.BillingDetailsFragment
import com.galridex.reader.fragments.CartDialogFragment
import com.galridex.reader.fragments.PaymentDetailsFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.utility.AppConstants
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.enableEdgeToEdge
import java.text.NumberFormat
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import org.json.JSONArray
import org.json.JSONObject

class BillingDetailsActivity : BaseActivity() {

    private val TAG = "BillingDetailsActivityN"
    lateinit var binding: AbstractBillingDetailsBinding
    private var bookEntity: BookEntity? = null
    private var orgModel : OrgModel? = null


    var isMemberV1 = false
        private set
    var currencySymbol: String? = null
        private set

    var orgCode: String? = null
        private set
    var gatewayCurrency: String? = null
        private set
    var discount = 0.0

    /**
     * Set only by calculateTotals; unlike runningTotal it cannot be changed from outside, so it
     * keeps the value computed there.
     */
    private var totalAmount = 0.0
    private var isBookPurchase = false
    private var isPromoCodeSupported = false
    private var subscription: Subscription? = null
    /**
     * calculateTotals accumulates onto this with += and nothing in this class resets it; for a
     * book purchase it also becomes the price in the item Bundle and JSON.
     */
    var runningTotal = 0.0
    var selectedPaymentMethod: String? = null
    var isPhysicalGoodsOrder = false
    var cartFragment: CartDialogFragment? = null
        private set
    private var couponCode: String? = null
    var supportEmail: String? = null
        private set
    private var isLearnerChargesApplied = false
    /**
     * True while billing was the last screen requested; onBackPressed uses it to choose between
     * leaving the activity and going back to billing.
     */
    private var showingCartFragment = false
    /**
     * Filled by populateCartBundles with one object per purchased item and handed out as this same
     * instance by getJsonItems.
     */
    private val jsonItems = JSONArray()
    private var mainFragment: BillingDetailsFragment? = null
    private var paymentDetailsFragment: PaymentDetailsFragment? = null
    /**
     * Filled by populateCartBundles with one Bundle per purchased item, each with quantity 1.
     */
    val itemBundles = ArrayList<Bundle>()
    private var paymentGateway: String? = null
    var currencyCode : String? = null
        private set

    /**
     * loadOrgAndSession must run first because it sets isBookPurchase, bookEntity and
     * cartFragment, which calculateTotals reads; calculateTotals must come before
     * populateCartBundles, whose book bundle takes runningTotal as its price.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addScreenshotSecurity()
        // Requests dark status-bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(this, ColorRes.colorPrimary99)
        binding = AbstractBillingDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val frameContainer: FrameLayout = binding.rootLayout
        enableEdgeToEdge(frameContainer, false)

        //loading from the Session
        loadOrgAndSession()

        //Calculate running total
        calculateTotals()
        //Populating Item Bundles
        populateCartBundles()
        //Change the fragment
        showCartFragment()
    }

    /**
     * Fills the configuration fields from the session and the intent; the intent's ITEM extra
     * decides between a single-book purchase and a cart checkout, and the cart fragment is created
     * here in both cases.
     */
    private fun loadOrgAndSession(){
        //getting OrgData and Gateway
        val orgData = mSessionUtility.getConfigObject()
        // orgModel is parsed here and parsed again in addCheckoutProfileFields when checkout
        // fields are appended, so the later parse is the one kept.
        orgModel = Gson().fromJson(orgData.toString() , OrgModel::class.java)

        // With multiple gateways enabled the gateway comes from the intent's PAYMENT_GATEWAY extra
        // or the session's selected gateway; otherwise it is the paymentGateway config string.
        paymentGateway = if(mSessionUtility.isMultiplePaymentGatewayEnabled()){
            if(subscription != null){
                intent.getStringExtra("PAYMENT_GATEWAY")
            }
            else{
                mSessionUtility.getSelectedPaymentGateway()
            }
        } else{
            mSessionUtility.getConfigString("paymentGateway")
        }

        //For the sslcommerz and shurjopay gateways, address fields are added to the checkout fields
        addCheckoutProfileFields(orgData)

        //getting Misc
        orgCode = mSessionUtility.getOrgPrefix()
        currencySymbol = mSessionUtility.getCurrencySymbol()
        // A null or empty session symbol falls back to the app's currency_symbol string resource.
        if (currencySymbol == null || currencySymbol!!.isEmpty()) {
            currencySymbol = getString(StringRes.currency_symbol)
        }
        currencyCode = mSessionUtility.getCurrencyCode()
        // gatewayCurrency stays null unless the session enables gateway currency.
        if(mSessionUtility.isGatewayCurrencyEnabled()){
                gatewayCurrency = mSessionUtility.getGatewayCurrency()
        }

        //from Intent
        if (intent.hasExtra("ITEM")) {
            // An ITEM extra marks a single-book purchase; every value in this block is read only
            // in that case.
            isBookPurchase = true
            bookEntity = intent.getSerializableExtra("ITEM") as BookEntity?
            isMemberV1 = intent.getBooleanExtra("mem_v1", false)
            subscription = intent.getParcelableExtra(BundleKeys.subscriptionKey())
            couponCode = intent.getStringExtra(BundleKeys.couponCodeKey())
            // With a non-empty coupon code, the intent's currency_code and CURRENCY_SYMBOL extras
            // replace the session values read above, and become null if those extras are absent.
            if (couponCode != null && !couponCode!!.isEmpty()) {
                currencyCode = intent.getStringExtra("currency_code")
                currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")
            }
        }
        supportEmail = mSessionUtility.getConfigString("supportEmailBCC")
        // A null or empty BCC address falls back to AppConstants.DEFAULT_SUPPORT_EMAIL.
        if(supportEmail == null || supportEmail!!.isEmpty()) supportEmail = AppConstants.DEFAULT_SUPPORT_EMAIL

        //From cart
        cartFragment = CartDialogFragment.newInstance()
        // Promo codes are off for single-book purchases and when the first cart item's pricing
        // plan is INSTALMENT, with only that first item checked; otherwise the session's
        // promoCodeSupport flag decides.
        isPromoCodeSupported = if(isBookPurchase || cartFragment!!.cartItems[0].pricingPlanType == "INSTALMENT"){
            false
        }
        else{
            mSessionUtility.getBoolean("promoCodeSupport")
        }
    }

    /**
     * Appends required address, city, post code and country checkout fields to the config's
     * userProfileFields, modifying orgData in place, then re-parses orgModel so fragments reading
     * getOrgModel see the added fields.
     */
    private fun addCheckoutProfileFields(orgData : JSONObject){
        // This is a substring test against the comma-joined text, so a gateway of sslcommerz or
        // shurjopay passes.
        if("sslcommerz,shurjopay".contains(paymentGateway!!)){
                    val address = "{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Address\",\"key\":\"deliveryAddress\",\"type\":\"text\"}"
                    val jsonAddress = JSONObject(address)
                    val city = "{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"City\",\"key\":\"city\",\"type\":\"text\"}"
                    val jsonCity = JSONObject(city)
                    val postCode = "{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Post Code\",\"key\":\"deliveryPinCode\",\"type\":\"text\"}"
                    val jsonPostCode = JSONObject(postCode)
                    val country = "{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Country\",\"key\":\"country\",\"type\":\"list\"}"
                    val jsonCountry = JSONObject(country)

                    var containsCountry = false
                    if(orgData.has("userProfileFields")){
                        val userProfileFields = orgData.getJSONArray("userProfileFields")
                        // If any existing field already has key country, none of the four fields
                        // is added, even when address, city or post code are absent.
                        for(i in 0 until userProfileFields.length()){
                            val data = userProfileFields.getJSONObject(i)
                            if(data.get("key") == "country"){
                                containsCountry = true
                                break
                            }
                        }
                        if(!containsCountry){
                            userProfileFields.put(jsonAddress)
                            userProfileFields.put(jsonCity)
                            userProfileFields.put(jsonPostCode)
                            userProfileFields.put(jsonCountry)
                        }
                    }else{
                        // Without a userProfileFields array, a new one holding only the four
                        // fields is created and stored.
                        val userProfileFields = JSONArray()
                        userProfileFields.put(jsonAddress)
                        userProfileFields.put(jsonCity)
                        userProfileFields.put(jsonPostCode)
                        userProfileFields.put(jsonCountry)
                        orgData.put("userProfileFields",userProfileFields)
                    }
                    orgModel = Gson().fromJson(orgData.toString() , OrgModel::class.java)
                }
    }

    /**
     * Parses price strings with the default-locale NumberFormat, so separators follow the device
     * locale; for example, in a US locale a price of "1,299.50" plus a setupFee of "100" gives
     * 1399.5, which is copied to totalAmount.
     */
    fun calculateTotals(){
        val nf = NumberFormat.getInstance()
        if (isBookPurchase) {
            // A single book is never treated as a physical-goods order.
            isPhysicalGoodsOrder = false
            // For a free-trial book the price is skipped, so runningTotal keeps its earlier value
            // and only a setup fee can raise it.
            if (bookEntity == null || !bookEntity!!.isFreeTrial) runningTotal = nf.parse(bookEntity!!.price)!!.toDouble()
            if (bookEntity!!.setupFee != null) runningTotal += nf.parse(bookEntity!!.setupFee)!!.toDouble()
            totalAmount = runningTotal
        } else {
            if (cartFragment != null && cartFragment!!.cartItems != null) {
                for (ordersEntity in cartFragment!!.cartItems) {
                    // Once any item has physical goods, the flag stays true for the rest of the
                    // loop.
                    if (!isPhysicalGoodsOrder) isPhysicalGoodsOrder = ordersEntity.isHasPhysicalGoods
                    // Learner charges are detected by the key name appearing anywhere in the
                    // item's JSON text, not by parsing that JSON.
                    if (!isLearnerChargesApplied && !ordersEntity.itemJsonObject.isNullOrEmpty() && ordersEntity.itemJsonObject.contains("pgChargesLearnerPercent")) isLearnerChargesApplied = true
                    // Subtotals add up; for example "200" and "49.99" add 249.99 to runningTotal.
                    runningTotal += nf.parse(ordersEntity.subTotal)!!.toDouble()
                }
            }
            totalAmount = runningTotal
        }
    }
    
    /**
     * Appends one Bundle to itemBundles and one JSON object to jsonItems per purchased item
     * without clearing either list, so each call adds another full set.
     */
    fun populateCartBundles(){
        val nf = NumberFormat.getInstance()
        if (isBookPurchase) {
            val hasBookSetupFee = bookEntity?.setupFee != null
                val bundle = Bundle().apply {
                    putString("item_id", bookEntity!!.bookId)
                    putString("item_name", bookEntity!!.title)
                    putString("item_category", bookEntity!!.category)
                    // The book's price entry is runningTotal, so it already includes any setup
                    // fee, which is also stored on its own as setupFee.
                    putDouble("price", runningTotal)
                    putString("currency", currencyCode)
                    putInt("quantity", 1)
                    if(hasBookSetupFee) putString("setupFee", bookEntity!!.setupFee)
                }
            itemBundles.add(bundle)

            val json = JSONObject().apply {
                put("courseId", bookEntity!!.bookId)
                put("courseName", bookEntity!!.title)
                // discount is computed from mrp and the list price, while value is the running
                // total as a Double string such as "1399.5".
                put("discount", AppUtils.calculateDiscount(bookEntity!!.mrp, bookEntity!!.price))
                put("value", runningTotal.toString())
                if(hasBookSetupFee) put("setupFee", bookEntity!!.setupFee)
                // courseType is compared case-insensitively here, so "Package" counts; the cart
                // branch below instead checks itemType for the substring package,
                // case-sensitively.
                if (bookEntity!!.courseType.equals("package", ignoreCase = true)) {
                    put("type", "package")
                } else {
                    put("type", "course")
                }
            }
            jsonItems.put(json)
        } else if (cartFragment != null && cartFragment!!.cartItems != null) {
            for (ordersEntity in cartFragment!!.cartItems) {
                    val bundle = Bundle().apply {
                        putString("item_id", ordersEntity.itemId)
                        putString("item_name", ordersEntity.itemName)
                        putString("item_category", ordersEntity.category)
                        // Cart bundles carry the parsed subtotal as a number, while the JSON value
                        // below keeps the original subTotal string.
                        putDouble("price", nf.parse(ordersEntity.subTotal)!!.toDouble())
                        putString("currency", currencyCode)
                        putInt("quantity", 1)
                    }
                itemBundles.add(bundle)

                val json = JSONObject().apply {
                    put("courseId", ordersEntity.itemId)
                    put("courseName", ordersEntity.itemName)
                    put("value", ordersEntity.subTotal)
                    put("discount", AppUtils.calculateDiscount(ordersEntity.mrp, ordersEntity.subTotal))
                    if (ordersEntity.itemType.contains("package")) {
                        put("type", "package")
                    } else {
                        put("type", "course")
                    }
                }
                jsonItems.put(json)
            }
        }
    }

    /**
     * For gallery or camera request codes a fresh temp URI becomes the crop output, and on
     * RESULT_OK the billing fragment's crop launcher starts on the picked or captured image; other
     * codes are ignored, and nothing launches while mainFragment is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePickerHelper.getGalleryRequestCode() || requestCode ==
            ImagePickerHelper.getCameraRequestCode()) {
            val capturedImageUri = ImagePickerHelper.createTempImageUri()!!
            if (resultCode == RESULT_OK) {
                if (requestCode == ImagePickerHelper.getGalleryRequestCode()) {
                    // Crop the picked gallery image
                    mainFragment?.cropLauncher?.launch(CropImageContractOptions(data?.data,
                        CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = capturedImageUri)))
                } else {
                    // Crop the image taken with the camera
                    mainFragment?.cropLauncher?.launch(CropImageContractOptions(ImagePickerHelper.getCapturedImageUri(),
                        CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = capturedImageUri)))
                }
            }
        }
    }

    /**
     * Removes every fragment the manager currently holds in one transaction;
     * commitAllowingStateLoss lets it commit even after the activity state has been saved.
     */
    fun clearFragmentBackStack(){
        val ft = supportFragmentManager.beginTransaction()
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            ft.remove(fragment)
        }
        ft.commitAllowingStateLoss()
    }

    /**
     * The first call only adds the billing fragment to frame_container and returns; later calls
     * clear all fragments and then show the stored instance.
     */
    fun showCartFragment() {
        showingCartFragment = true
        if (mainFragment == null) {
            mainFragment = BillingDetailsFragment.newInstance()
            supportFragmentManager.beginTransaction().add(IdRes.frame_container, mainFragment!!).commit()
            return
        }
        clearFragmentBackStack()
        val ft = supportFragmentManager.beginTransaction()
        ft.show(mainFragment!!).commitAllowingStateLoss()
    }

    /**
     * Mirrors showCartFragment for the payment details fragment, and clears showingCartFragment so
     * back returns to billing.
     */
    fun showPaymentDetailsFragment() {
        showingCartFragment = false
        if (paymentDetailsFragment == null) {
            paymentDetailsFragment = PaymentDetailsFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(IdRes.frame_container,paymentDetailsFragment!!)
                .commit()
            return
        }
        clearFragmentBackStack()
        val ft = supportFragmentManager.beginTransaction()
        ft.show(paymentDetailsFragment!!).commitAllowingStateLoss()
    }

    /**
     * From billing, back leaves the activity; from payment details, it returns to billing instead.
     */
    override fun onBackPressed() {
        if (showingCartFragment) {
            super.onBackPressed()
            finish()
        } else {
            showCartFragment()
        }
    }

    /**
     * Returns the live array, so callers see later additions and their own changes reach this
     * activity.
     */
    fun getJsonItems(): JSONArray {
        return jsonItems
    }

    fun getOrgModel(): OrgModel? {
        return orgModel
    }

    fun getPaymentGateway(): String? {
        return paymentGateway
    }

    fun getBookEntity(): BookEntity? {
        return bookEntity
    }

    fun isLearnerChargesApplied(): Boolean {
        return isLearnerChargesApplied
    }

    /**
     * Holds 0.0 until calculateTotals has run.
     */
    fun getTotalAmount(): Double {
        return totalAmount
    }

    fun isBookPurchase(): Boolean {
        return isBookPurchase
    }

    fun isPromoCodeSupported(): Boolean {
        return isPromoCodeSupported
    }

    fun getCouponCode(): String? {
        return couponCode
    }

    fun getSubscription(): Subscription? {
        return subscription
    }


    fun getIsPhysicalGoodsOrder(): Boolean {
        return isPhysicalGoodsOrder
    }

    fun getPaymentDetailsFragment(): PaymentDetailsFragment? {
        return paymentDetailsFragment
    }

    fun getMainFragment(): BillingDetailsFragment? {
        return mainFragment
    }

}
