/*
 * Collects five view-model definitions into one Koin module, each built with a no-argument
 * constructor whenever Koin supplies that view model.
 */
package app.core.ui.util

import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HP
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HQ
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HR
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HS
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HT
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val koinModule = module {

    viewModel { HP() }
    viewModel { HS() }
    viewModel { HR() }
    viewModel { HQ() }
    viewModel { HT() }

}
