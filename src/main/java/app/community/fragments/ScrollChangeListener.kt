package app.community.fragments

import android.util.Log
import androidx.core.widget.NestedScrollView
import common.LogTag

class ScrollChangeListener : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(
        v: NestedScrollView, scrollX: Int, scrollY: Int,
        oldScrollX: Int, oldScrollY: Int
    ) {

        if(  scrollY > oldScrollY){
            Log.i( LogTag.tagOf(this), "Scroll DOWN")
        }
        if(scrollY < oldScrollY){
            Log.i(LogTag.tagOf(this), "Scroll UP")
        }
        // The bottom check compares scrollY with content height minus view height, and assumes the
        // scroll view has a child at index 0.
        if(scrollY === v.getChildAt(0).measuredHeight - v.measuredHeight){
            Log.i(LogTag.tagOf(this), "BOTTOM SCROLL")
        }

    }
}
