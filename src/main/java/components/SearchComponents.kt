package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galridex.reader.community.Member

/** The hint under an empty search field; a tap starts a "from:@" search. */
@Composable
fun SearchUserHint(modifier: Modifier, onClick: () -> Unit) {
    Text(text = "from:@  Search messages from a member", modifier = modifier.clickable { onClick() })
}

/** Members matching a typed "from:@" name; a tap hands on the member's username. */
@Composable
fun MentionSuggestionList(members: List<Member>, onSelect: (String) -> Unit) {
    Column {
        members.forEach { member ->
            Text(
                text = "${member.name}  @${member.username ?: ""}",
                modifier = Modifier.fillMaxWidth().clickable { onSelect(member.username ?: member.name) }.padding(12.dp)
            )
        }
    }
}
