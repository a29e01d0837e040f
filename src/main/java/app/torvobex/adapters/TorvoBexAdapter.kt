/*
 * Renders a feed whose row kind is chosen per item. getItemViewType turns each item's dataType
 * into a TorvoBexType view type, onCreateViewHolder inflates the layout and holder for that type,
 * and onBindViewHolder dispatches on the holder's own view type. The category row loads its own
 * content: it asks CategoryRepository for categories and fills a nested two-column grid backed by
 * AllCategoryAdapter. That grid shows six categories at first, with a toggle between all of them
 * and the first six. Rows reach the adapter only through submitList.
 */
package app.torvobex.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.DrawableRes
import app.StringRes
import app.databinding.DefaultItemBinding
import app.databinding.FooterItemBinding
import app.databinding.LoadingItemBinding
import app.databinding.SectionItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.ScreenUtils

/**
 * Feed list whose rows are typed by each item's dataType through TorvoBexType. Items are only ever
 * appended.
 */
class TorvoBexAdapter(private val activity: BaseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty and grows only through submitList, so positions already bound never shift.
     */
    private var items: ArrayList<TorvoBexMain> = ArrayList<TorvoBexMain>()



    override fun getItemCount(): Int = items.size

    /**
     * The mapping must agree with TorvoBexType.fromViewType in onCreateViewHolder and
     * onBindViewHolder, or the holder casts there fail.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return TorvoBexType.fromDataType(item?.dataType).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatching on holder.itemViewType rather than re-reading the item keeps each branch
        // matched to the holder that onCreateViewHolder built for that same view type.
        when (TorvoBexType.fromViewType(holder.itemViewType)) {
            TorvoBexType.COURSE -> {
                (holder as CourseViewHolder).bind(items[position], position)
            }

            TorvoBexType.CATEGORY -> {
                (holder as CategoryViewHolder).bind(items[position], position)
            }

            // Loading rows read no item data and only set their height.
            TorvoBexType.LOADING -> {
                (holder as StoreItemViewHolder).setItemHeight()
            }
            TorvoBexType.FOOTER -> {
                (holder as FooterViewHolder).bind()
            }
            else -> {
                (holder as GenericViewHolder).bind(items[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        // COURSE and CATEGORY both inflate SectionItemBinding, while any type not listed falls
        // through to DefaultItemBinding with a GenericViewHolder.
        return when(TorvoBexType.fromViewType(viewType)){
            TorvoBexType.COURSE -> {
                val binding = SectionItemBinding.inflate(inflater, parent, false)
                CourseViewHolder(activity,this, binding)
            }
            TorvoBexType.CATEGORY -> {
                val binding = SectionItemBinding.inflate(inflater, parent, false)
                CategoryViewHolder(activity,this, binding)
            }
            TorvoBexType.LOADING -> {
                val binding = LoadingItemBinding.inflate(inflater, parent, false)
                StoreItemViewHolder(activity, binding)
            }
            TorvoBexType.FOOTER -> {
                val binding = FooterItemBinding.inflate(inflater, parent, false)
                FooterViewHolder(activity, binding)
            }
            else -> {
                val binding = DefaultItemBinding.inflate(inflater, parent, false)
                GenericViewHolder(activity, this, binding)
            }
        }
    }

    /**
     * Appends after the existing rows. For example, with 3 rows, adding 2 inserts positions 3 and
     * 4.
     */
    fun submitList(newGraphyList: List<TorvoBexMain>) {
        val positionStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)
    }

    class GenericViewHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexAdapter,
        private val binding: DefaultItemBinding,
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {


        }
    }

    class CourseViewHolder(
        private val activity: BaseActivity?,
        private val adapter: TorvoBexAdapter,
        private val binding: SectionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {

        }
    }

    class CategoryViewHolder(
        val activity: BaseActivity,
            private val adapter: TorvoBexAdapter,
        val binding: SectionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            // This flag is local to each bind call and is captured by the view-all listener below,
            // so every rebind starts collapsed.
            var isExpanded = false
            // The row stays hidden while its title and container are prepared, and it is made
            // visible again at the end of bind and in onSuccess.
            binding.root.visibility = View.GONE
            SectionLayoutHelper.bindTitle(
                activity = activity,
                title = activity.mApp.getString(StringRes.all_categories_title_any_feed,"all_categories_title_any_feed"),
                iconRes = DrawableRes.ic_torvobex_category,
                titleLayout = binding.titleLayout
            )
            binding.sectionContainer.layoutParams = SectionLayoutHelper.createMarginParams(activity, 0, 0)
            binding.sectionContainer.setPadding(0,ScreenUtils.dpToPixels(10f),0,0)
            // Each bind starts a new fetch, and each successful result installs a fresh nested
            // adapter.
            CategoryRepository.fetchCategories(object : CategoryRepository.CategoryDataListener {
                override fun onSuccess(categoryDataResponse: MutableList<StoreCategoryEntity>) {
                    // Two columns match the halved card width and the alternating START/END
                    // gravity in AllCategoryAdapter.
                    val gridLayoutManager = GridLayoutManager(activity, 2)

                    binding.loadingLayout.root.visibility = View.GONE

                    // Remains empty unless the response has more than six categories.
                    var limitedList: List<StoreCategoryEntity> = arrayListOf()
                   activity?:return
                    // The nested adapter starts with an empty list and is filled by submitList
                    // below, which replaces whatever adapter an earlier result left on this
                    // recycler view.
                    val adapter = AllCategoryAdapter(
                        activity, arrayListOf()
                    )
                    binding.recyclerView.apply {
                        layoutManager = gridLayoutManager
                        this.adapter = adapter
                    }

                   // For more than six categories, the first six are shown and the toggle appears.
                   // For example, with 10 categories, 6 cards show under view_all_category for 10.
                   // One tap shows all 10 under view_less_category, and a second tap goes back to
                   // 6.
                   if(categoryDataResponse.size > 6){
                       limitedList = categoryDataResponse.subList(0, 6)
                       binding.viewAll.visibility=View.VISIBLE

                       binding.viewAll.text=activity.mApp.getPluralString(StringRes.view_all_category,"view_all_category",categoryDataResponse.size)
                       adapter.submitList(limitedList)

                       binding.viewAll.setOnClickListener {
                           if (!isExpanded) {
                               binding.viewAll.text=activity.mApp.getPluralString(StringRes.view_less_category,"view_less_category",categoryDataResponse.size)
                               // clear is needed because submitList only appends; without it, the
                               // new list would be added after the cards already shown.
                               adapter.clear()
                               adapter.submitList(categoryDataResponse)
                           }else{
                               binding.viewAll.text=activity.mApp.getPluralString(StringRes.view_all_category,"view_all_category",categoryDataResponse.size)
                               adapter.clear()
                               adapter.submitList(limitedList)
                           }

                           // The flag flips after the text and list have changed, so the next tap
                           // takes the other branch.
                           isExpanded = !isExpanded

                       }
                   }else{
                       // With six or fewer categories, all of them show and the toggle stays
                       // hidden, including when exactly six arrive.
                       adapter.submitList(categoryDataResponse)
                       binding.viewAll.visibility=View.GONE
                    }
                    binding.root.visibility = View.VISIBLE

                }

                // On error the loading indicator and the toggle are hidden.
                override fun onError(error: ErrorDetails?) {
                    binding.loadingLayout.root.visibility = View.GONE
                    binding.viewAll.visibility = View.GONE
                }
            })

            // Runs right after the fetch is started, whether or not onSuccess has already been
            // called.
            binding.root.visibility = View.VISIBLE
        }
    }


    class FooterViewHolder(
        private val activity: BaseActivity,
        private val binding: FooterItemBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {

            fun bind(){

            }
        }
    }
