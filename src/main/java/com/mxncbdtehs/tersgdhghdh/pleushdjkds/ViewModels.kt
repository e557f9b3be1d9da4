package com.mxncbdtehs.tersgdhghdh.pleushdjkds

import androidx.lifecycle.ViewModel

// The view models that koinModule builds with no arguments.
class HP : ViewModel()
class HQ : ViewModel()
class HR : ViewModel()
class HS : ViewModel()
class HT : ViewModel()

/** The photo picker's presenter. */
class GalleryPresenter : ViewModel()
