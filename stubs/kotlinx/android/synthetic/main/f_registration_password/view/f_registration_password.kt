// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin generated
// for layout f_registration_password; Kotlin 2 has no such plugin. Each property looks its view up by id.
package kotlinx.android.synthetic.main.f_registration_password.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenneto.R

val View.disclaimer: TextView get() = findViewById(R.id.disclaimer)
val View.empty_space_bottom: View get() = findViewById(R.id.empty_space_bottom)
val View.inscription_password: EditText get() = findViewById(R.id.inscription_password)
val View.inscription_password_confirm: EditText get() = findViewById(R.id.inscription_password_confirm)
val View.next: Button get() = findViewById(R.id.next)
val View.layout: View get() = findViewById(R.id.layout)
