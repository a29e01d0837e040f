package app.community.fragments

import android.util.Log
import androidx.core.widget.NestedScrollView
import app.base.TagUtils

class ScrollChangeListener : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(
        v: NestedScrollView, scrollX: Int, scrollY: Int,
        oldScrollX: Int, oldScrollY: Int
    ) {

        if(  scrollY > oldScrollY){
            Log.i( TagUtils.tagOf(this), "Scroll DOWN")
        }
        if(scrollY < oldScrollY){
            Log.i(TagUtils.tagOf(this), "Scroll UP")
        }
        // The bottom check compares scrollY with view height minus content height, and assumes the
        // scroll view has a child at index 0.
        if(scrollY === v.measuredHeight - v.getChildAt(0).measuredHeight){
            Log.i(TagUtils.tagOf(this), "BOTTOM SCROLL")
        }

    }
}
