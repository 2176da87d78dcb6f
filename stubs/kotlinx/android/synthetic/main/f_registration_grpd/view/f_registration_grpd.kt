// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin generated
// for layout f_registration_grpd; Kotlin 2 has no such plugin. Each property looks its view up by id.
package kotlinx.android.synthetic.main.f_registration_grpd.view

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.zenneto.R

val View.inscription_rgpd_sensible_data: CheckBox get() = findViewById(R.id.inscription_rgpd_sensible_data)
val View.inscription_rgpd_sensible_data_text: TextView get() = findViewById(R.id.inscription_rgpd_sensible_data_text)
val View.loader: ProgressBar get() = findViewById(R.id.loader)
val View.next: Button get() = findViewById(R.id.next)
val View.progress_loader_rgpd: ProgressBar get() = findViewById(R.id.progress_loader_rgpd)
val View.webview: WebView get() = findViewById(R.id.webview)
