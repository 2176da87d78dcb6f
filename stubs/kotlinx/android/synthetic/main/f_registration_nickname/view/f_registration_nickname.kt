// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin generated
// for layout f_registration_nickname; Kotlin 2 has no such plugin. Each property looks its view up by id.
package kotlinx.android.synthetic.main.f_registration_nickname.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenneto.R

val View.disclaimer: TextView get() = findViewById(R.id.disclaimer)
val View.empty_space_bottom: View get() = findViewById(R.id.empty_space_bottom)
val View.label_explain: TextView get() = findViewById(R.id.label_explain)
val View.next: Button get() = findViewById(R.id.next)
val View.pseudo: EditText get() = findViewById(R.id.pseudo)
val View.layout: View get() = findViewById(R.id.layout)
