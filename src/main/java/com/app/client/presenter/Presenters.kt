package com.app.client.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.service.repository.FeedbackRepository
import app.remote.service.repository.SplashRepository
import app.remote.service.repository.UpdateRepository
import app.remote.service.repository.home.HomeRepository
import com.rewtyshs.nvbdgdgs.tersfxhss.DV
import com.rewtyshs.nvbdgdgs.tersfxhss.DX
import com.rewtyshs.nvbdgdgs.tersfxhss.ED
import com.rewtyshs.nvbdgdgs.tersfxhss.EF
import kotlinx.coroutines.launch

class MainPresenter(val repository: HomeRepository) : ViewModel()

class SplashPresenter(val repository: SplashRepository) : ViewModel()

/** Sends feedback; [resultLiveData] gets the server's answer, or the error's message. */
class FeedbackPresenter(val repository: FeedbackRepository) : ViewModel() {
    val resultLiveData = MutableLiveData<String>()

    fun submit(request: DX) {
        viewModelScope.launch {
            when (val result = repository.feedback(request)) {
                is DV.Success -> resultLiveData.value = result.data
                is DV.Error -> resultLiveData.value = result.exception.message
            }
        }
    }
}

/** Asks for a config entry; [versionConfig] gets it when the request succeeds. */
class UpdatePresenter(val repository: UpdateRepository) : ViewModel() {
    val versionConfig = MutableLiveData<ED>()

    fun requestConfig(request: EF) {
        viewModelScope.launch {
            val result = repository.getUpdate(request)
            if (result is DV.Success) versionConfig.value = result.data
        }
    }
}
