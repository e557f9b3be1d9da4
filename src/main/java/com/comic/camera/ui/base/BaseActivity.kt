/*
 * Gives this package the screen base BaseActivity under the same name.
 */
package com.comic.camera.ui.base

typealias BaseActivity = com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
