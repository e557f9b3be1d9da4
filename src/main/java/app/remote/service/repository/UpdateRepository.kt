package app.remote.service.repository

import com.rewtyshs.nvbdgdgs.tersfxhss.DV
import com.rewtyshs.nvbdgdgs.tersfxhss.ED
import com.rewtyshs.nvbdgdgs.tersfxhss.EF

class UpdateRepository(
    private val mainDatasource: app.remote.service.repository.feedback.BaseFragment
) {
    /**
     * Returns the data source's result itself, since apply always yields its receiver unchanged.
     */
    suspend fun getUpdate(request: EF): DV<ED> =
        mainDatasource.getUpdateStatu(request).apply {
            if (this is DV.Success) {
            }
        }
}
