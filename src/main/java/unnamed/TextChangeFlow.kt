package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

/** The changes of an EditText's text. */
class TextChangeFlow(@JvmField val text: EditText) {
    /** Emits each new text to the sink until the collecting coroutine is cancelled. */
    suspend fun collect(sink: FlowSink) {
        callbackFlow {
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // trySend never suspends the UI callback; if the buffer is full, that text is
                    // dropped.
                    trySend(s.toString())
                }
            }
            text.addTextChangedListener(watcher)
            // awaitClose keeps the flow open and removes the watcher when collection ends or is
            // cancelled.
            awaitClose { text.removeTextChangedListener(watcher) }
        }.collect { sink.emit(it) }
    }
}

/** Receives the values of a flow. */
interface FlowSink {
    suspend fun emit(value: Any?)
}

/** Passes each value on to another sink. */
class ForwardingSink(@JvmField val sink: FlowSink, @JvmField val kind: Int) : FlowSink {
    override suspend fun emit(value: Any?) = sink.emit(value)
}
