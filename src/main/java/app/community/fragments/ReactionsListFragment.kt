/*
 * Shows a list of reactions in a RecyclerView, taking a title and a reaction list from its
 * arguments. When the title is exactly "All", the reactions are grouped by type and label. Each
 * group becomes one new Reaction whose memberNames joins the display names of the group's members,
 * separated by commas. With any other title the list is shown as given. The resulting list is
 * handed to ReactionAdapter.
 */
package app.community.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.R
import app.attachment.ChannelUtils
import app.community.adapters.ReactionAdapter
import bindings.FragmentMembersBinding
import com.galridex.reader.community.Reaction

class ReactionsListFragment : Fragment() {

    companion object Factory {

        /**
         * The title and list are stored under "EXTRA_TITLE" and "REACTIONS_LIST" and read back in
         * onViewCreated.
         */
        fun newInstance(
            title: String?,
            reactions: ArrayList<Reaction>?
        ): ReactionsListFragment {
            val fragment = ReactionsListFragment()
            val args = Bundle()
            args.putString("EXTRA_TITLE", title)
            args.putParcelableArrayList("REACTIONS_LIST", reactions)
            fragment.arguments = args
            return fragment
        }
    }

    private var title: String? = ""

    private var reactions: ArrayList<Reaction>? = null

    lateinit var binding: FragmentMembersBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_members, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = arguments?.getString("EXTRA_TITLE")
        reactions = arguments?.getParcelableArrayList("REACTIONS_LIST")

        // The comparison is case-sensitive, and a null title is false, so a missing title shows
        // the list unchanged.
        if (title.equals("All")) {
            val consolidatedList = ArrayList<Reaction>()
            val reactionMap = HashMap<String, ArrayList<Reaction>>()

            // Group reactions by type and label, joined with "^^^"
            reactions?.forEach { reaction ->
                val key = reaction.type!! + "^^^" +
                        reaction.label
                // Gets the group list for this key or starts an empty one, and puts it back so the
                // first reaction of each key creates its entry.
                val memberList = reactionMap[key] ?: ArrayList()
                memberList.add(reaction)
                reactionMap[key] = memberList
            }

            // HashMap iteration order is not defined, so the grouped rows need not follow the
            // order of the input.
            reactionMap.forEach { (key, list) ->
                val consolidatedReaction = Reaction()
                // The consolidated Reaction carries only groupKey and memberNames, with the
                // combined type and label left in the "^^^"-joined key.
                consolidatedReaction.groupKey = key
                list.forEach { reaction ->
                    reaction.member?.let { member ->
                        val existingText = consolidatedReaction.memberNames
                        // Names are appended in the group's list order, so the members "A" then
                        // "B" give "A, B". Reactions without a member add nothing.
                        consolidatedReaction.memberNames =
                            if (!existingText.isNullOrEmpty()) {
                                "$existingText, ${ChannelUtils.getDisplayName(member)}"
                            } else {
                                ChannelUtils.getDisplayName(member)
                            }
                    }
                }
                consolidatedList.add(consolidatedReaction)
            }
            // The grouped list replaces the input list, so the adapter below receives the groups.
            reactions = consolidatedList
        }

        // With no reactions in the arguments, no adapter is set and the list stays empty.
        reactions?.let {
            binding.recyclerView.adapter = ReactionAdapter(
                (requireActivity() as AppCompatActivity),
                it
            )
        }
    }
}
