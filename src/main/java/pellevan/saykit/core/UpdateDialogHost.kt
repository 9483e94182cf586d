/*
 * Shows a non-cancelable update dialog, keeps it on screen across activity changes, and reports
 * button taps through eventFlow. Each pass of showUpdateLoop dismisses any earlier dialog, waits
 * for an activity, builds and shows a fresh dialog, then waits for the next activity change before
 * dismissing it. The loop never returns on its own. Only cancelling the calling coroutine ends it,
 * and the finally block dismisses the dialog at that point.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.R

class UpdateDialogHost : Ads {
    /**
     * The reference is weak, so the host does not keep a dialog, and through it its activity,
     * reachable.
     */
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * With one extra slot and DROP_OLDEST, tryEmit never fails, so a click never blocks; taps made
     * while no collector is subscribed are lost.
     */
    private val clicks = MutableSharedFlow<Unit>(
        replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private fun createDialog(
        activity: Activity, title: String, description: String, textButton: String
    ): Dialog {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.sk_app_update, null)
        val style = R.style.sk_app_update
        val widthMax = R.dimen.sk_app_update_width_max
        val dialog = Dialog(activity, style)
        val window = dialog.getWindow()!!
        val decorView = window.decorView
        decorView.systemUiVisibility =
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        WindowSetup.configure(window)
        dialog.setCancelable(false)
        dialog.setContentView(contentView)
        (contentView.getLayoutParams() as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.WRAP_CONTENT
            val resources = activity.resources
            val widthMax2 = resources.getDimensionPixelSize(widthMax)
            val widthPixels = resources.displayMetrics.widthPixels
            // The width is the screen width capped by the dimension resource. For example, a
            // 1080px screen with a 600px maximum gives 600px.
            width = widthPixels.coerceAtMost(widthMax2)
        }
        contentView.findViewById<TextView>(R.id.sk_app_update_button)!!.apply {
            this.text = textButton
            setOnClickListener { onButtonClick(it) }
        }
        contentView.findViewById<TextView>(R.id.sk_app_update_description)!!.text = description
        contentView.findViewById<TextView>(R.id.sk_app_update_title)!!.text = title
        return dialog
    }

    private fun onButtonClick(view: View) {
        clicks.tryEmit(Unit)
    }

    val eventFlow: MutableSharedFlow<Unit>
        get() = clicks

    suspend fun showUpdateLoop(title: String, description: String, textButton: String) {
        while (true) {
            // The reference is cleared before dismissing, and any exception thrown by dismiss is
            // swallowed by runCatching.
            dialogRef?.let { ref ->
                dialogRef = null
                ref.get()?.runCatching { dismiss() }
            }
            val activity = ActivityBinder.awaitActivity()
            val dialog = createDialog(activity, title, description, textButton)
            dialogRef = WeakReference(dialog)
            dialog.show()
            // Suspends until the activity changes, then the dialog is rebuilt for the new one.
            // The wait ends, by a change or a cancel, with the dialog dismissed.
            try { ActivityBinder.awaitActivityChange() } finally { dialog.runCatching { dismiss() } }
        }
    }
}
