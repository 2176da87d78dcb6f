// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin generated
// for layout item_message_me_first; Kotlin 2 has no such plugin. Each property looks its view up by id.
package kotlinx.android.synthetic.main.item_message_me_first.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenneto.R

val View.item_gif: ImageView get() = findViewById(R.id.item_gif)
val View.item_mail: TextView get() = findViewById(R.id.item_mail)
val View.item_message_date: TextView get() = findViewById(R.id.item_message_date)
val View.layout: LinearLayout get() = findViewById(R.id.layout)
