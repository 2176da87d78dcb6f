// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin generated
// for layout ac_logged; Kotlin 2 has no such plugin. Each property looks its view up by id.
package kotlinx.android.synthetic.main.ac_logged

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.zenneto.R

val Activity.bottom_navigation: BottomNavigationViewEx get() = findViewById(R.id.bottom_navigation)
val Activity.bottom_navigation_bloc: FrameLayout get() = findViewById(R.id.bottom_navigation_bloc)
val Activity.content: FrameLayout get() = findViewById(R.id.content)
val Activity.content_second: FrameLayout get() = findViewById(R.id.content_second)
val Activity.content_second_bloc: LinearLayout get() = findViewById(R.id.content_second_bloc)
