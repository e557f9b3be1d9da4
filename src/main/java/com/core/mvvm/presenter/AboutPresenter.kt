/*
 * Lets this package call UpdatePresenter by the name AboutPresenter.
 */
package com.core.mvvm.presenter

typealias AboutPresenter = com.app.client.presenter.UpdatePresenter
