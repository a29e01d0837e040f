/*
 * Lists report reasons as checkboxes and keeps the ids of the checked ones in selected. The
 * fragment's submit button is enabled whenever at least one reason is checked.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.community.R
import com.community.fragments.ReportBlockBottomSheetFragment
import com.galridex.reader.community.Reasons

class ReportReasonAdapter(private val fragment: ReportBlockBottomSheetFragment, items: List<Reasons>): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    inner class ReportReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: AppCompatCheckBox = itemView.findViewById<View>(R.id.cbReportBlock) as AppCompatCheckBox
    }

    private var reasons = items

    /**
     * selected outlives row recycling, so each bind restores its checkbox from this list rather
     * than from the view.
     */
    val selected: ArrayList<String> = ArrayList()

    override fun getItemCount(): Int = reasons.size

    override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        val holder = rawHolder as ReportReasonViewHolder
        val reason = reasons[position]
        holder.checkBox.text = reason.title
        holder.checkBox.isChecked = selected.contains(reason.id)
        // Each click toggles the reason's id in or out of selected. For example, checking and then
        // unchecking the only reason leaves the list empty and disables submit.
        holder.checkBox.setOnClickListener {
            if (selected.contains(reason.id))
                selected.remove(reason.id)
            else
                selected.add(reason.id.toString())

            fragment.setSubmitEnabled(!selected.isNullOrEmpty())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ReportReasonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_report_and_block,parent,false))

}
