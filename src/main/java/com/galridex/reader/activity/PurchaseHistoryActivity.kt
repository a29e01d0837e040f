/*
 * Pages the user's orders from users/orders/get into one RecyclerView and turns each order into
 * rows of the list chosen by LIST. load fetches the page at the current skip offset and appends
 * its rows through addRows. The adapters' listener methods setLoading and setLoadMore(true) move
 * skip on by one page and load again. A failed page moves skip back so the same page is asked for
 * next time, and the empty panel shows the no-transactions text or the error text.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import api.ApiResponse
import app.adapters.PurchaseHistoryAdapter
import app.adapters.PurchaseItemAdapter
import app.adapters.TransactionAdapter
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.entities.PurchaseHistoryEntity
import com.galridex.reader.entities.PurchaseItemEntity
import com.galridex.reader.entities.TrackItem
import com.galridex.reader.entities.TransactionEntity
import com.galridex.reader.utility.ApiEnvironment
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The user's orders from the server (users/orders/get: newest first, a page of 12 at a time) as
 * one of three lists, chosen by the extra LIST: the paid orders with their shipment tracking
 * (PURCHASES, the default), every payment attempt with its status (TRANSACTIONS), or the items
 * bought (ITEMS).
 */
class PurchaseHistoryActivity : AppCompatActivity(), PurchaseHistoryAdapter.PurchaseActionListener,
    TransactionAdapter.TransactionListener {

    /**
     * Shared with whichever adapter is chosen; it holds TransactionEntity, PurchaseItemEntity or
     * PurchaseHistoryEntity rows according to list.
     */
    private val rows = ArrayList<Any>()
    private lateinit var list: String
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var footer: ProgressBar
    /**
     * Offset of the page being loaded: 0, then 12, 24 and so on.
     */
    private var skip = 0
    private val app = ApplicationLevel.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_history)
        enableEdgeToEdge(findViewById(R.id.root_layout), false)
        // Any value other than TRANSACTIONS or ITEMS, including a missing extra, falls into the
        // purchases branches below.
        list = intent.getStringExtra(LIST) ?: PURCHASES
        findViewById<TextView>(R.id.txt_title).text = when (list) {
            TRANSACTIONS -> app.getLocalizedString(R.string.all_transactions, "all_transactions")
            ITEMS -> app.getLocalizedString(R.string.purchased_items, "purchased_items")
            else -> app.getLocalizedString(R.string.my_purchases, "my_purchases")
        }
        findViewById<View>(R.id.back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        footer = findViewById(R.id.footer_progress_bar)
        adapter = when (list) {
            TRANSACTIONS -> TransactionAdapter(this, rows, this)
            ITEMS -> PurchaseItemAdapter(this, rows)
            else -> PurchaseHistoryAdapter(this, rows, this)
        }
        findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    ApiClient.get("users/orders/get", mapOf("limit" to PAGE_SIZE.toString(), "skip" to skip.toString()))
                } catch (e: Exception) {
                    // An exception becomes a non-200 response with an empty body, so it follows
                    // the failure path.
                    ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
                }
            }
            footer.visibility = View.GONE
            // The adapters' static flags are cleared after every load, successful or not, so they
            // can ask for another page.
            PurchaseHistoryAdapter.loadingMore = false
            TransactionAdapter.autoLoadTriggered = false
            // For example, a failed load at skip 24 moves skip back to 12, so the next setLoadMore
            // asks for 24 again; a failed first page leaves skip at 0.
            if (response.statusCode != 200 && skip > 0) skip -= PAGE_SIZE
            if (response.statusCode == 200) {
                val orders = JSONObject(response.body).getJSONArray("data")
                // Rows are appended, not replaced, so earlier pages stay in the list.
                for (i in 0 until orders.length()) addRows(orders.getJSONObject(i))
                adapter.notifyDataSetChanged()
            }
            val empty = findViewById<View>(R.id.ll_empty)
            // The panel shows only when no rows exist, so an error on a later page leaves the
            // loaded rows visible and the error text hidden.
            empty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.txt_error_message).text =
                if (response.statusCode == 200) app.getLocalizedString(R.string.no_transactions_found, "no_transactions_found")
                else app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
        }
    }

    private fun addRows(order: JSONObject) {
        val session = SessionUtility.getInstance(this)
        // The symbol comes from the session, not from the order, so every amount uses the same
        // currency.
        val currency = session.currencySymbol
        val items = order.getJSONArray("items")
        // For example, items titled A and B give "A, B".
        val titles = (0 until items.length()).joinToString(", ") { items.getJSONObject(it).getString("title") }
        val amount = currency + CommonUtility.formatAmount(order.getDouble("amount"))
        val date = AppUtils.formatDate(order.getLong("createdAt"))
        // Only TXN_SUCCESS counts as paid; the transactions list still adds a row for every order
        // whatever its status.
        val paid = order.getString("status") == "TXN_SUCCESS"
        when (list) {
            TRANSACTIONS -> rows.add(TransactionEntity(
                ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name) + "profile/" + app.userId + "/thumb?&v=" + session.getString("profilePicVersion"),
                session.userName, session.getUserField("phone"), titles, order.getString("orderId"),
                order.optString("paymentGateway").ifEmpty { "app" }, date, amount, order.getString("status")))
            // One row per item of each paid order; mrp defaults to price, so the saving is zero
            // when the server omits it. For example, mrp 500 and price 400 give a saving of 100.
            ITEMS -> if (paid) for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val price = item.getDouble("price")
                val mrp = item.optDouble("mrp", price)
                rows.add(PurchaseItemEntity(item.getString("itemId"), item.getString("itemId"), item.getString("title"),
                    item.getString("type"), CommonUtility.formatNumber(mrp), CommonUtility.formatNumber(price), mrp - price))
            }
            else -> if (paid) {
                val tracks = ArrayList<TrackItem>()
                // Orders without trackItems get an empty track list.
                val shipped = order.optJSONArray("trackItems")
                for (i in 0 until (shipped?.length() ?: 0)) tracks.add(TrackItem().apply {
                    itemName = shipped!!.getJSONObject(i).getString("itemName")
                    pickrrTrackingId = shipped.getJSONObject(i).getString("pickrrTrackingId")
                })
                // optString gives an empty string for a missing transactionId, tracking id or
                // thumbnail.
                rows.add(PurchaseHistoryEntity(titles, order.getString("orderId"), order.optString("transactionId"), amount,
                    date, order.optString("pickrrTrackingId"), tracks, order.optString("thumbnailUrl")))
            }
        }
    }

    /** The courier's tracking page of a shipment, in a custom tab when there is one, else in the app. */
    override fun onTrack(trackingId: String) {
        // The tracking id is placed into the courier's page address as it is.
        val url = "https://www.pickrr.com/tracking/#/?tracking_id=$trackingId"
        // With no custom tab launcher, the page opens in WebviewActivity with an empty title.
        val tab = AppUtils.getCustomTabLauncher(this)
        if (tab != null) tab.launchUrl(this, Uri.parse(url))
        else startActivity(Intent(this, WebviewActivity::class.java).putExtra("TITLE", "").putExtra("URL", url))
    }

    override fun getPageSize() = PAGE_SIZE

    /**
     * Both listener methods lead to the same paging step.
     */
    override fun setLoading(loading: Boolean) = setLoadMore(loading)

    override fun setLoadMore(status: Boolean) {
        // False is ignored; true shows the footer, moves skip on one page and starts the next
        // load.
        if (!status) return
        footer.visibility = View.VISIBLE
        skip += PAGE_SIZE
        load()
    }

    companion object {
        const val LIST = "LIST"
        const val PURCHASES = "purchases"
        const val TRANSACTIONS = "transactions"
        const val ITEMS = "items"
        /**
         * Both the request's limit and the step of skip use this size.
         */
        private const val PAGE_SIZE = 12
    }
}
