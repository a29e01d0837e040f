/*
 * Drives @-mention autocomplete for the message input owned by a parent MessageFragment. The
 * parent reports typed text to this fragment. It then asks the activity-scoped ChannelViewModel to
 * search members, and renderState fills a MentionAdapter and shows or hides the parent's
 * suggestions container. Picking a suggestion records the member in selectedMembers, splices a tag
 * into the input at cursorPosition, and rewrites the input as HTML with mentions coloured. Inside
 * a tag, spaces become "&nbsp;", so splitting on " " keeps each tag as one word. getSendMessage
 * later turns known tags into <@id> tokens. Every parent access casts parentFragment to
 * MessageFragment, so this fragment must be a child of one.
 */
package app.community.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.R
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import app.attachment.Progress
import app.community.adapters.MentionAdapter
import bindings.FragmentMentionsBinding
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import com.galridex.reader.community.Member
import core.BaseFragment
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent
import core.SuggestionsState
import app.html.HtmlUtils
import java.net.URLDecoder
import java.net.URLEncoder

internal class MentionsFragment :
    BaseFragment<ChannelViewState, ChannelEvent, ChannelViewModel>() {
    private val logTag = "MentionsFragmentNew"
    private var adapter: MentionAdapter? = null
    private var channel: ChannelModel? = null
    private var entity: Entity? = null
    /**
     * The last "@"-prefixed word given to onTextChanged, or "" when there is none. It decides
     * whether loaded results are shown, and its length is the span that onMentionSelected
     * replaces.
     */
    private var currentWord = ""
    lateinit var binding: FragmentMentionsBinding
    /**
     * Members picked so far. findMemberByWord and resolveMention match input words against this
     * list. Only clear() empties it.
     */
    val selectedMembers = arrayListOf<Member>()
    var mentionPending = false
    /**
     * Start index of the word being completed, with -1 meaning unset. It must be a valid index
     * into the input before onMentionSelected runs, or its substring calls throw.
     */
    var cursorPosition = -1
    override val viewModel: ChannelViewModel by activityViewModels()

    companion object {
        // Lives in the companion, so one flag is shared by every instance. updateInputText sets it
        // to true just before it replaces the input text and clears it 100 ms later on the main
        // looper. isUpdating lets callers read it.
        private var isUpdatingInput = false

        fun isUpdating(): Boolean {
            return isUpdatingInput
        }

        // Entity may be null; SearchMembers then receives a null external id. onViewCreated reads
        // both values back under the same keys.
        fun newInstance(entity: Entity?, channelModel: ChannelModel): MentionsFragment {
            val mentionsFragment = MentionsFragment()

            val bundle = Bundle()
            bundle.putParcelable("ENTITY", entity)
            bundle.putParcelable("CHANNEL", channelModel)
            mentionsFragment.arguments = bundle
            return mentionsFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is assigned before super.onCreateView. The return value of super is ignored
        // in favour of binding.root.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_mentions,
            container,
            false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        channel = arguments?.getParcelable("CHANNEL")
        entity = arguments?.getParcelable("ENTITY")
        // Must run after the view exists, because initAdapter reads parentFragment and sets the
        // adapter on binding.mentionsList.
        initAdapter()
    }

    override fun renderState(viewState: ChannelViewState) {

        // Pending does nothing. Loaded hides the progress indicator and shows the results only
        // while an @-word is being typed; otherwise it clears stale entries. Empty hides the
        // container.
        viewState.loadState?.let { loadState ->
            when (loadState) {
                is SuggestionsState.Pending -> {

                }
                is SuggestionsState.Loaded -> {
                    Progress.hide()
                    loadState.members?.let {
                        if (currentWord.isNotEmpty()) {
                            showSuggestions(it)
                        } else
                            adapter?.clear()
                    }
                    // Visibility follows what the adapter holds after the update, not the incoming
                    // list, so a null member list keeps the previous entries and their visibility.
                    val members = (binding.mentionsList.adapter as MentionAdapter).members
                    if (!members.isNullOrEmpty()) {
                        setSuggestionsVisibility(View.VISIBLE)
                    } else
                        setSuggestionsVisibility(View.GONE)
                }
                is SuggestionsState.Empty -> {
                    setSuggestionsVisibility(View.GONE)
                }
            }
        }
    }

    private fun setSuggestionsVisibility(visibility: Int) {
        (parentFragment as MessageFragment).binding.suggestionsContainer.visibility =
            visibility
    }

    fun clear() {
        selectedMembers.clear()
        adapter?.clear()
    }

    fun onTextChanged(text: String) {
        currentWord = ""
        if (text.startsWith("@")) {
            currentWord = text
            viewModel.processEvent(
                ChannelEvent.SearchMembers(
                    entity?.externalId,
                    channel?.id,
                    currentWord.replaceFirst("@", "")
                )
            )
        }
        if (currentWord.isEmpty()) {
            adapter?.clear()
        }
    }

    fun onTextDeletion(count: Int) {
        Log.d(logTag, "onTextDeletion: $count")

        val wordsArr = getInputWords()
        var filterCount: Int? = count

        var updateInput = false
        if (count == (parentFragment as MessageFragment).binding.messageInput.text?.length)
            if (wordsArr.isNotEmpty() && wordsArr[wordsArr.size - 1].startsWith("@")) {
                findMemberByWord(wordsArr[wordsArr.size - 1])?.let {
                    wordsArr.removeAt(wordsArr.size - 1)
                    updateInput = true
                    adapter?.clear()
                }
                filterCount = null
            }

        Log.d(logTag, "wordsArr: ${wordsArr.size}$wordsArr")

        if (updateInput) {
            updateInputText(wordsArr, filterCount)
        }
    }

    private fun findMemberByWord(word: String): Member? {
        var filteredWord = word
        Log.d(logTag, "onTextDeletion: Deleted word :$word")
        // The URL encode/decode round trip turns non-breaking spaces (UTF-8 %C2%A0), which the
        // rendered "&nbsp;" leaves in the input, into plain spaces. Words that still hold a
        // literal "&nbsp;" skip this step and are handled by the replace below.
        if (!word.contains("&nbsp;")) {
            val decodedWord =
                URLEncoder.encode(filteredWord, "utf-8")
            filteredWord =
                URLDecoder.decode(
                    decodedWord.replace("%C2%A0", " "),
                    "utf-8"
                )
        }
        // A contains test, so "@channel," also counts. The returned Member is built on the spot
        // and is not in selectedMembers.
        if (isSpecialMention(filteredWord.trim())) {
            return Member(name = filteredWord)
        } else
            for (member in selectedMembers) {
                // Strips every "@" and compares against "name lastName", or the name alone when
                // lastName is null or empty. The first match in selection order wins, so duplicate
                // entries change nothing.
                if (filteredWord.trim()
                        .replace("@", "")
                        .replace("&nbsp;", " ") == if (member.lastName.isNullOrEmpty()) member.name else "${member.name} ${member.lastName}"
                ) {
                    return member
                }
            }
        return null
    }

    fun initAdapter() {
        val activity = requireActivity() as AppCompatActivity
        val messageFragment = parentFragment as MessageFragment
        adapter = MentionAdapter(activity, messageFragment, arrayListOf())

        binding.mentionsList.adapter = adapter
    }

    fun onMentionSelected(member: Member) {

        val channel = (parentFragment as MessageFragment).channel
        val lastMessage = (parentFragment as MessageFragment).replyParentMessage
        val messageId = lastMessage?.id
        val recipientId = member.id
        // A special mention gives its name without "@", for example "channel". Otherwise
        // member.type 1 maps to "is_instructor" and every other type to "is_member".
        val recipientType = if (isSpecialMention(member.name)) {
            member.name?.replace("@", "")
        } else
            when (member.type) {
                1 -> "is_instructor"
                else -> "is_member"
            }
        Analytics2.trackMention(
            channel,
            messageId,
            recipientType,
            recipientId
        )

        val membersAdapter = binding.mentionsList.adapter as MentionAdapter
        membersAdapter.clear()
        // Added even if already present.
        selectedMembers.add(member)
        // Spaces in the full name become "&nbsp;" so that splitting on " " keeps the whole tag as
        // one word. The trailing space separates it from the next word.
        val memberTagName =
            if (isSpecialMention(member.name)) {
                "${member.name} "
            } else
                "@${ChannelUtils.getFullName(member)
                    .replace(" ", "&nbsp;")} "

        // Handle input text insertion with cursor position
        val currentText = (parentFragment as MessageFragment).binding.messageInput.text.toString()
        Log.d(logTag, "onMentionSelected: newWord : $memberTagName")
        // Replaces currentWord's span that starts at cursorPosition. For example, with "hi @an
        // there", cursorPosition 3 and currentWord "@an", the result is "hi " + "@Ann&nbsp;Lee " +
        // " there". The end index cursorPosition + currentWord.length must not pass the text
        // length.
        val finalInput =
            currentText.substring(0, cursorPosition) + memberTagName +
                    currentText.substring(
                        cursorPosition + currentWord.length,
                        currentText.length
                    )
        Log.d(logTag, "onMentionSelected: finalInput : $finalInput")

        val wordsArr = finalInput.split(" ").toMutableList()

        Log.d(logTag, "wordsArr: ${wordsArr.size}$wordsArr")

        // Must run before cursorPosition is reset below, because updateInputText reads the field
        // to place the cursor after the new tag.
        updateInputText(wordsArr, isMention = true)
        mentionPending = false
        cursorPosition = -1
        setSuggestionsVisibility(View.GONE)
    }

    fun getSendMessage(): String {

        val wordsArr = getInputWords()

        Log.d(logTag, "wordsArr: ${wordsArr.size}$wordsArr")
        wordsArr.forEachIndexed { index, word ->
            if (word.startsWith("@")) {
                Log.d(logTag, "getSendMessage: mentions : $word")
                // Words that match no member stay as typed.
                val mentionWord = resolveMention(word)
                wordsArr[index] = mentionWord
            }
        }
        val finalWords = ArrayList<String>()
        finalWords.addAll(wordsArr)
        val finalWord = joinWords(finalWords)
        Log.d(logTag, "getSendMessage: $finalWord")
        return finalWord
    }

    // join words of wordsArr with space
    fun joinWords(finalWords: ArrayList<String>): String {
        return finalWords.joinToString(" ")
    }

    private fun getInputWords(): MutableList<String> {
        val input = (parentFragment as MessageFragment).binding.messageInput.text.toString()
        return input.split(" ").toMutableList()
    }

    private fun resolveMention(word: String): String {
        var mentionWord = word
        var filteredWord = word

        if (!word.contains("&nbsp;")) {
            val decodedWord = URLEncoder.encode(filteredWord, "utf-8")
            filteredWord =
                URLDecoder.decode(decodedWord.replace("%C2%A0", " "), "utf-8")
        }
        if (isSpecialMention(mentionWord.trim())) {
            mentionWord = mentionWord.trim()
        } else
            for (member in selectedMembers) {
                // The name-only check applies only when lastName is null or empty. The second
                // check compares "name lastName" as a string.
                if (member.lastName.isNullOrEmpty()
                    && filteredWord.trim()
                        .replace("@", "")
                        .replace("&nbsp;", " ") == member.name
                ) {
                    mentionWord = "<@${member.id}>"
                    break
                }
                if (filteredWord
                        .trim()
                        .replace("@", "")
                        .replace("&nbsp;", " ") == "${member.name} ${member.lastName}"
                ) {
                    mentionWord = "<@${member.id}>"
                    break
                }
            }
        return mentionWord
    }


    /**
     * Substring match; a null word gives false.
     */
    fun isSpecialMention(word: String?) =
        word?.contains("@channel") == true || word?.contains("@here") == true

    private fun showSuggestions(members: MutableList<Member>) {

        adapter?.clear()
        val finalSuggestions = arrayListOf<Member>()
        finalSuggestions.addAll(members)

        // Only the first letter after "@" is checked, so "@ch" and "@carl" both get "@channel"
        // placed first. No suggestion is added once the word contains a space.
        if (currentWord.startsWith("@c") && currentWord.split(" ").size <= 1) {
            finalSuggestions.add(0, Member(name = "@channel"))
        } else if (currentWord.startsWith("@h") && currentWord.split(" ").size <= 1) {
            finalSuggestions.add(0, Member(name = "@here"))
        }
        adapter?.addAll(
            finalSuggestions
        )
        if (!adapter?.members.isNullOrEmpty()) {
            setSuggestionsVisibility(View.VISIBLE)
        } else
            setSuggestionsVisibility(View.GONE)
    }

    /**
     * Rebuilds the input as HTML. Recognised mentions are wrapped in a coloured font tag with a
     * space inside the tag. Every other word is HTML-escaped so characters such as "<" survive
     * fromHtml. The cursor is then placed inside the rendered text's length.
     */
    private fun updateInputText(
        wordsArr: List<String>,
        cursorPosition: Int? = null,
        isMention: Boolean? = false
    ) {

        Log.d(logTag, "lastInputWords updated: $wordsArr")

        val parsedWordsArr: ArrayList<String> = arrayListOf()
        parsedWordsArr.addAll(wordsArr)

        // format input text with color code
        parsedWordsArr.forEachIndexed { index, word ->
            if (word.startsWith("@") && (isSpecialMention(word) || findMemberByWord(word) != null)) {
                parsedWordsArr[index] = "<font color='#6A82E3'>$word </font>"
            } else {
                parsedWordsArr[index] = TextUtils.htmlEncode(word)
            }
        }
        // Join words to form the final text

        val finalText: String = joinWords(parsedWordsArr)

        Log.d(logTag, "finalText: $finalText")

        // Update the input text
        isUpdatingInput = true

        // isUpdatingInput is true by this point, so the setText below happens while the shared
        // flag is raised.
        val messageFragment = parentFragment as MessageFragment

        messageFragment.binding.messageInput.setText(
            HtmlUtils.fromHtml(
                finalText,
                63
            )
        )

        Log.d(logTag, "finalText input: ${messageFragment.binding.messageInput.text}")
        // Every selection below is clamped to this length, so the cursor never passes the end of
        // the rendered text.
        val textLength = messageFragment.binding.messageInput.text?.length ?: 0

        if (isMention == true) {
            if (selectedMembers.isNotEmpty()) {
                // Rebuilds the inserted tag as it appears after rendering. For "Ann Lee" that is
                // "@Ann Lee ", 9 characters, so from tag start 3 the cursor goes to 12. A special
                // mention's leading "@" is removed here because the line below adds it back.
                val memberName = "${
                    selectedMembers.last().name?.replaceFirst("@", "")
                } ${
                    if (!selectedMembers.last().lastName.isNullOrEmpty())
                        "${selectedMembers.last().lastName} "
                    else ""
                }"
                // this.cursorPosition is the field holding the tag start; the parameter of the
                // same name shadows it.
                val newCursorPosition =
                    this.cursorPosition + "@${memberName}".length
                messageFragment.binding.messageInput.setSelection(
                    if (newCursorPosition <= textLength) newCursorPosition else textLength
                )
            } else
                messageFragment.binding.messageInput.setSelection(
                    if (cursorPosition != null && cursorPosition <= textLength) cursorPosition else textLength
                )
        } else
            messageFragment.binding.messageInput.setSelection(
                if (cursorPosition != null && cursorPosition <= textLength) cursorPosition else textLength
            )


        // Reset the updating flag after a short delay
        Handler(Looper.getMainLooper()).postDelayed({ isUpdatingInput = false }, 100)
    }
}
