/*
 * Keeps the state of a quiz summary screen that callers push in through setters and observe
 * through read-only LiveData and StateFlow views of private mutable holders. The summary items
 * live twice: as raw QuizSummaryDataModel objects in quizSummaryItems and as mapped
 * QuizSummaryModel objects in the quizSummary flow, and setQuizSummaryItems keeps both in step.
 * The only lookup, findSummaryBySection, reads the raw items, so one of the item setters must run
 * before it.
 */
package app.catalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galridex.reader.models.LanguageOptionModel
import com.galridex.reader.models.QuizSummaryDataModel
import com.galridex.reader.models.QuizSummaryModel
import da.toModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import livedata.BooleanLiveData

class QuizSummaryViewModel(application: Application) : AndroidViewModel(application) {

    private val _quizSummary = MutableStateFlow<List<QuizSummaryModel>>(emptyList())
    val quizSummary: StateFlow<List<QuizSummaryModel>> = _quizSummary.asStateFlow()

    // Mirrors the summary items into the flow as mapped models
    private fun setQuizSummary(list: List<QuizSummaryDataModel>) {
        _quizSummary.value = list.map { it.toModel() }
    }

    private val _headerName = MutableStateFlow<String>("")
    val headerName: StateFlow<String> = _headerName.asStateFlow()

    /**
     * Starts as an empty string, while selectedLanguage, sectionList and descriptionText start
     * with no value and read as null until set.
     */
    private val _selectedTitle = MutableLiveData<String>("")
    val selectedTitle: LiveData<String> get() = _selectedTitle

    private val _selectedLanguage = MutableLiveData<LanguageOptionModel>()
    val selectedLanguage: LiveData<LanguageOptionModel> get() = _selectedLanguage

    /**
     * LiveData.setValue must run on the main thread, so every setter in this class that writes a
     * LiveData has to be called from there.
     */
    private val _showLoader = MutableLiveData(false)
    val showLoader: LiveData<Boolean> get() = _showLoader
    fun setShowLoader(show: Boolean) {
        _showLoader.value = show
    }

    private val _quizComplete = BooleanLiveData()
    val quizComplete: LiveData<Boolean> get() = _quizComplete
    fun markQuizCompleted() {
        _quizComplete.value = true
    }

    private val _passed = MutableLiveData(false)
    val passed: LiveData<Boolean> get() = _passed
    fun setPassed(boolean: Boolean) {
        _passed.value = boolean
    }

    private val _resultVisible = MutableLiveData(false)
    val resultVisible: LiveData<Boolean> get() = _resultVisible
    fun setResultVisibility(boolean: Boolean) {
        _resultVisible.value = boolean
    }

    private val _sectionList = MutableLiveData<List<String>>()
    val sectionList: LiveData<List<String>> get() = _sectionList
    fun setSectionList(list: List<String>) {
        _sectionList.value = list
    }

    fun setSelectedLanguage(languageKey: LanguageOptionModel) {
        _selectedLanguage.value = languageKey
    }


    private val _showSpinner = BooleanLiveData()
    val spinnerVisible: LiveData<Boolean> = _showSpinner
    /**
     * Only ever sets true; nothing in this class sets the spinner, end-test prompt or popup flags
     * back to false.
     */
    fun getSpinner() {
        _showSpinner.value = true
    }

    private val _showEndTestPrompt = BooleanLiveData()
    val showEndTestPrompt: LiveData<Boolean> = _showEndTestPrompt
    fun getTestPrompt() {
        _showEndTestPrompt.value = true
    }

    private val _quizSummaryItems = MutableLiveData<List<QuizSummaryDataModel>>()
    val quizSummaryItems: LiveData<List<QuizSummaryDataModel>> = _quizSummaryItems
    /**
     * Replaces the whole list with a single item and leaves the quizSummary flow untouched, so the
     * two views can differ afterward; setQuizSummaryItems updates both.
     */
    fun setQuizSummaryItem(quizSummaryDataModel: QuizSummaryDataModel) {
        _quizSummaryItems.value = listOf(quizSummaryDataModel)
    }

    private val _selectedQuizSummary = MutableLiveData<QuizSummaryDataModel>()
    val selectedQuizSummary: LiveData<QuizSummaryDataModel> get() = _selectedQuizSummary
    fun setSelectedQuizSummary(quizSummaryDataModel: QuizSummaryDataModel) {
        _selectedQuizSummary.value = quizSummaryDataModel
    }

    fun setHeaderName(headerName: String) {
        _headerName.value = headerName
    }

    fun setQuizSummaryItems(quizSummaryData: List<QuizSummaryDataModel>) {
        _quizSummaryItems.value = quizSummaryData
        setQuizSummary(quizSummaryData)
    }



    private val _showPopup = BooleanLiveData()
    val showPopup: LiveData<Boolean> = _showPopup
    fun showPopup() {
        _showPopup.value = true
    }

    private val _descriptionText = MutableLiveData<String>()
    val descriptionText: LiveData<String> = _descriptionText
    fun setDescription(description: String) {
        _descriptionText.value = description
    }

    private val _reviewEnabled = BooleanLiveData()
    val reviewEnabled: LiveData<Boolean> get() = _reviewEnabled
    fun setReviewEnabled(enabled: Boolean) {
        _reviewEnabled.value = enabled
    }

    /**
     * Returns the first item whose sectionName matches, e.g. sections A, B, A with query A yields
     * the first A; an empty list or no match gives null, and the !! throws if no item list was
     * ever set.
     */
    fun findSummaryBySection(sectionName: String): QuizSummaryDataModel? {
        for (summary in quizSummaryItems.value!!) {
            if (summary.sectionName == sectionName) return summary
        }
        return null
    }
}
