package app.store

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.SessionUtility

/**
 * Subclasses must call super.onCreate before using sessionUtility, or the lateinit read throws.
 */
open class BaseSessionFragment : Fragment() {
    /**
     * The SessionUtility instance, initialized in onCreate().
     */
    lateinit var sessionUtility: SessionUtility

    /**
     * The ApplicationLevel instance, obtained when the fragment is constructed.
     */
    val appLevel: ApplicationLevel = ApplicationLevel.getInstance()

    /**
     * Called when the fragment is being created.
     * Initializes the SessionUtility instance from the hosting activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not yet attached, so this cannot move before
        // onAttach.
        sessionUtility = SessionUtility.getInstance(requireActivity())
    }
}
