/*
 * Lets this package call the shared FeedbackPresenter by the same name.
 */
package com.module.mvp.presenter

typealias FeedbackPresenter = com.app.client.presenter.FeedbackPresenter
