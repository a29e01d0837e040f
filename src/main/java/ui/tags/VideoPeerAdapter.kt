/*
 * Shows GridChildData tiles in a RecyclerView, diffed by GridChildDiffCallback. Each bind sizes
 * the item view to a fraction of the parent's width and height chosen by the tile's
 * GridLayoutType, then binds the participant to a SelfVideoTileHolder. Recycling unbinds the
 * holder before it is reused.
 */
package ui.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager.LayoutParams
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.meeting.ui.SelfVideoTileHolder
import app.uikit.R

class VideoPeerAdapter : ListAdapter<GridChildData, VideoPeerAdapter.VideoPeerViewHolder>(GridChildDiffCallback()) {
    override fun onBindViewHolder(holder: VideoPeerViewHolder, position: Int) {
        applyLayoutParams(holder, position)
    }

    private fun applyLayoutParams(
        holder: VideoPeerViewHolder,
        position: Int,
    ) {
        val holderItemView = holder.itemView
        // The container is read at each bind, so sizes follow its current measured size. Integer
        // division rounds down: a 1000 px wide container gives thirds of 333 px, leaving 1 px
        // unused.
        val container = holder.container
        val viewType = getItem(position).type
        when (viewType) {
            GridLayoutType.FullWidthFullHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width, container.height)
            }

            GridLayoutType.FullWidthHalfHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width, container.height / 2)
            }
            GridLayoutType.HalfWidthFullHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 2, container.height)
            }
            GridLayoutType.HalfWidthHalfHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 2, container.height / 2)
            }
            GridLayoutType.HalfWidthThirdHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 2, container.height / 3)
            }
            GridLayoutType.FullWidthThirdHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width, container.height / 3)
            }
            GridLayoutType.ThirdWidthThirdHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 3, container.height / 3)
            }
            GridLayoutType.ThirdWidthFullHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 3, container.height)
            }
            GridLayoutType.ThirdWidthHalfHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 3, container.height / 2)
            }
            GridLayoutType.FourthWidthFullHeight -> {
                holderItemView.layoutParams = LayoutParams(container.width / 4, container.height)
            }

        }
        // Binding comes after sizing, so the participant is attached to a view that already has
        // its tile dimensions.
        val item = getItem(position)
        holder.bindData(item)
    }

    override fun onViewRecycled(holder: VideoPeerViewHolder) {
        recycleHolder(holder)
    }

    /**
     * super.onViewRecycled runs first, then unbind pairs with the bind made for the item this
     * holder last showed.
     */
    private fun recycleHolder(holder: VideoPeerViewHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }

    /**
     * container is the parent passed to onCreateViewHolder, kept so that each bind can read its
     * dimensions.
     */
    inner class VideoPeerViewHolder(val container: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * One renderer per holder, reused for every item the holder shows.
         */
        private val videoRenderer = SelfVideoTileHolder(itemView)

        fun bindData(gridChildData: GridChildData) {
            bindChild(gridChildData)
        }

        private fun bindChild(gridChildData: GridChildData) {
            videoRenderer.bind(gridChildData.participant)
        }

        fun release() {
            videoRenderer.unbind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoPeerViewHolder {
        // getItemViewType is not overridden, so every tile shares this layout; attachToRoot is
        // false because RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_video_peer, parent, false)
        return VideoPeerViewHolder(parent, view)
    }

}
