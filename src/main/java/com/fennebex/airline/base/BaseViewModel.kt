package com.fennebex.airline.base

import android.databinding.BaseObservable

/**
 * viewModel的基类
 */
open class BaseViewModel : BaseObservable()
