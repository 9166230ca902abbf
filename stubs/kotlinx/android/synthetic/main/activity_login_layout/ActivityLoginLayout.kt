package kotlinx.android.synthetic.main.activity_login_layout

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fennebex.airline.R

/*
 * Stand-in for the view properties that Gradle's kotlin-android-extensions plugin generated for
 * activity_login_layout (the plugin does not run under Maven): each a findViewById on its id.
 */
val Activity.login_username: EditText? get() = findViewById(R.id.login_username)
val Activity.login_pwd_text: EditText? get() = findViewById(R.id.login_pwd_text)
val Activity.login_img_eye: ImageView? get() = findViewById(R.id.login_img_eye)
val Activity.login_confirm: TextView? get() = findViewById(R.id.login_confirm)
val Activity.login_forget_pwd: TextView? get() = findViewById(R.id.login_forget_pwd)
val Activity.login_join_us: TextView? get() = findViewById(R.id.login_join_us)
