// Stand-in for Anko (not served by any registry): the seek-bar listener DSL as the app calls it.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar

/** Collects the handlers of a seek bar's changes. */
class SeekBarChangeHandlers : SeekBar.OnSeekBarChangeListener {
    private var progressChanged: ((SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(handler: (SeekBar?, Int, Boolean) -> Unit) {
        progressChanged = handler
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        progressChanged?.invoke(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}

fun SeekBar.onSeekBarChangeListener(init: SeekBarChangeHandlers.() -> Unit) =
    setOnSeekBarChangeListener(SeekBarChangeHandlers().apply(init))
