package chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.catalog.ChatViewModel
import app.chat3.ChatMessageItem

/** The class chat of the host activity's ChatViewModel: its messages over an input row. */
@Composable
fun ChatContent(viewModel: ChatViewModel) {
    val messages by viewModel.messages.collectAsState()
    // Opening the chat reads what is there, which clears the unread badge.
    LaunchedEffect(messages.size) { viewModel.markMessagesRead() }
    ChatPanel(viewModel.messageInputText, { viewModel.sendMessage() }) {
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) { items(messages) { ChatMessageItem(it) } }
    }
}

/** Messages over an input row; send is skipped while the input is blank. */
@Composable
fun ChatPanel(input: MutableState<String>, onSend: () -> Unit, messages: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        messages()
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            OutlinedTextField(
                value = input.value,
                onValueChange = { input.value = it },
                modifier = Modifier.weight(1f)
            )
            Button(onClick = { if (input.value.isNotBlank()) onSend() }) { Text("Send") }
        }
    }
}
