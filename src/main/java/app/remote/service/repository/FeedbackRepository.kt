package app.remote.service.repository

import com.rewtyshs.nvbdgdgs.tersfxhss.DV
import com.rewtyshs.nvbdgdgs.tersfxhss.DX

class FeedbackRepository(
    private val feedbackDataSource: app.remote.service.repository.feedback.BaseFragment,
) {

    /**
     * Passes the data source's feedback result straight through; apply returns that same object.
     */
    suspend fun feedback(dx: DX): DV<String> = feedbackDataSource.feedback(dx).apply {
        if (this is DV.Success) {

        }
    }
}
