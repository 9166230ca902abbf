/*
 * Shows the login layout on creation and passes color_5696ef to StatusBarUtils for the status bar,
 * inside an RxLifecycle-aware activity.
 */
package com.fennebex.airline

import android.os.Bundle
import com.fennebex.airline.utils.StatusBarUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class MainActivity : RxAppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_layout)
        StatusBarUtils(this).setColor(resources.getColor(R.color.color_5696ef)).apply()
    }


}
