/*
 * Shows a non-cancelable consent dialog in one of two layouts and reports the user's choice
 * through callbacks. Each public show method first dismisses any dialog still tracked, then calls
 * showDialog to inflate, show and size the content, and then fills in texts and wires the buttons.
 * The current dialog is shared through dialogRef. Every dismissing path clears that field before
 * calling dismiss, so a later attempt finds null and skips the dismiss. The OK callbacks run after
 * that dismissal.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference
import pellevan.saykit.R

internal class ConsentDialog internal constructor() : ConsentView {
    /**
     * Holds the dialog only weakly, so this object never keeps a closed dialog from being
     * collected; null means no dialog is tracked.
     */
    private var dialogRef: WeakReference<Dialog>? = null

    private fun showDialog(
        context: Context,
        layoutResId: Int,
        styleResId: Int,
        maxWidthResId: Int
    ): View {
        // Inflated without a parent, so the view has no layout params until setContentView
        // attaches it below.
        val contentView = LayoutInflater.from(context).inflate(layoutResId, null)

        val dialog = Dialog(context, styleResId)
        // Overwrites the previous reference; both callers dismiss the old dialog before reaching
        // here.
        dialogRef = WeakReference(dialog)

        // Throws if the dialog has no window.
        val window = dialog.window!!
        val decorView = window.decorView
        // Let the dialog's layout extend behind the status and navigation bars
        decorView.systemUiVisibility =
            (decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        window.applyWindowFlags()

        // Back presses and outside touches cannot close it; only the button handlers dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(contentView)
        dialog.show()

        // Valid only after setContentView has placed the view in the dialog's frame container; the
        // cast assumes that parent type.
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT

        val resources = context.resources
        val maxWidth = resources.getDimensionPixelSize(maxWidthResId)
        val displayMetrics = resources.displayMetrics
        // Caps the width at the screen width, e.g. a 1080 px screen with a 960 px maximum gives
        // 960, a 720 px screen gives 720.
        layoutParams.width = minOf(displayMetrics.widthPixels, maxWidth)

        return contentView
    }

    override fun showOldConsent(
        activity: Activity,
        title: String,
        description: String,
        okButtonTitle: String,
        onOkClick: () -> Unit
    ) {
        // Any exception from dismissing the earlier dialog is ignored, so the new one is still
        // shown.
        dialogRef?.let { currentDialogRef ->
            dialogRef = null
            currentDialogRef.get()?.let { currentDialog ->
                try {
                    currentDialog.dismiss()
                } catch (e: Throwable) {
                }
            }
        }

        val contentView = showDialog(
            activity,
            R.layout.sk_consent_old,
            R.style.sk_consent_old,
            R.dimen.sk_consent_old_width_max,
        )

        val button = contentView.findViewById<TextView>(R.id.sk_consent_button)!!
        button.setText(okButtonTitle)
        // Works even if the reference was already cleared or collected, in which case only
        // onOkClick runs.
        button.setOnClickListener { v ->
            val currentDialogRef = dialogRef
            if (currentDialogRef != null) {
                dialogRef = null
                currentDialogRef.get()?.let { currentDialog ->
                    try {
                        currentDialog.dismiss()
                    } catch (e: Throwable) {
                    }
                }
            }
            onOkClick()
        }

        val textView = contentView.findViewById<TextView>(R.id.sk_consent_description)!!
        textView.movementMethod = LinkMovementMethod.getInstance()

        // Parsed as HTML so links in the description become tappable through the movement method
        // set above.
        @Suppress("DEPRECATION")
        textView.text = Html.fromHtml(description)
        textView.setLinkTextColor(textView.resources.getColor(R.color.sk_11BB52))

        contentView.findViewById<TextView>(R.id.sk_consent_title)!!.text = title
    }

    override fun showUnityConsent(
        activity: Activity,
        title: String,
        description: String,
        acceptButtonTitle: String,
        okButtonTitle: String,
        privacyTermsButtonTitle: String,
        onOkClick: () -> Unit,
        onPrivacyTermsClick: () -> Unit
    ) {
        // Same cleanup as in showOldConsent before a new dialog replaces the old one.
        dialogRef?.let { currentDialogRef ->
            dialogRef = null
            currentDialogRef.get()?.let { currentDialog ->
                try {
                    currentDialog.dismiss()
                } catch (e: Throwable) {
                }
            }
        }

        val contentView = showDialog(
            activity,
            R.layout.sk_consent_unity,
            R.style.sk_consent_unity,
            R.dimen.sk_consent_unity_width_max,
        )

        contentView.findViewById<TextView>(R.id.sk_consent_title)!!.text = title
        contentView.findViewById<TextView>(R.id.sk_consent_description)!!.text = description

        val iconAcceptButton = contentView.findViewById<View>(R.id.sk_consent_icon_accept)!!
        // Both accept views start unselected and OK starts disabled, so the user must tick accept
        // before confirming.
        iconAcceptButton.isSelected = false

        val acceptButton = contentView.findViewById<TextView>(R.id.sk_consent_button_accept)!!
        acceptButton.isSelected = false
        acceptButton.text = acceptButtonTitle

        val okButton = contentView.findViewById<TextView>(R.id.sk_consent_button_ok)!!
        okButton.isEnabled = false
        okButton.text = okButtonTitle
        // Same dismiss-then-callback order as the old layout's button.
        okButton.setOnClickListener { v ->
            val currentDialogRef = dialogRef
            if (currentDialogRef != null) {
                dialogRef = null
                currentDialogRef.get()?.let { currentDialog ->
                    try {
                        currentDialog.dismiss()
                    } catch (e: Throwable) {
                    }
                }
            }
            onOkClick()
        }

        // The OK button is only enabled while the accept toggle is selected
        acceptButton.setOnClickListener { v ->
            val newSelected = !acceptButton.isSelected
            // Flips all three together: the first tap selects accept and enables OK, a second tap
            // disables it again.
            iconAcceptButton.isSelected = newSelected
            acceptButton.isSelected = newSelected
            okButton.isEnabled = newSelected
        }

        val privacyTermsButton = contentView.findViewById<TextView>(R.id.sk_consent_privacy)!!
        privacyTermsButton.text = privacyTermsButtonTitle
        // Only calls back; the dialog stays open.
        privacyTermsButton.setOnClickListener { v -> onPrivacyTermsClick() }
    }
}
