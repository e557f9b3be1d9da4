/*
 * Gives this package the presenter screen base BaseActivity3 under its own name.
 */
package com.app.main.ui.base

typealias BaseActivity3<P> = com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity3<P>
