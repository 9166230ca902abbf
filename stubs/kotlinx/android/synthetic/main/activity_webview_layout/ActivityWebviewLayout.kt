package kotlinx.android.synthetic.main.activity_webview_layout

import android.app.Activity
import android.support.v7.widget.Toolbar
import com.fennebex.airline.R

/*
 * Stand-in for the view property that Gradle's kotlin-android-extensions plugin generated for
 * activity_webview_layout (the plugin does not run under Maven): a findViewById on its id.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
