package bridge

/** What a screen hosting the in-app web page hears from it. */
interface FragmentInteractionListener {
    /** The page's file chooser has returned its choice. */
    fun onFileChooserResult()
}
