/*
 * Contract a presenter follows: bind and release a view, and supply request headers.
 */
package com.fennebex.airline.base

interface MvpPresenter<V : MvpView> {

    fun attachView(mvpView: V)

    fun detachView()

    fun getHeaders(): MutableMap<String, String?>
}
