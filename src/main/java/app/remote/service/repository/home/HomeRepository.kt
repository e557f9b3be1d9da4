package app.remote.service.repository.home

import app.remote.service.repository.feedback.BaseFragment

class HomeRepository(val dataSource: BaseFragment)
