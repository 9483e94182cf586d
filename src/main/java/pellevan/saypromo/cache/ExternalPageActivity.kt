/*
 * Shows a stored page for the current ad in a web player view, routes page events and back presses
 * to helper objects, and reports "external_page_shown" to the ad's tracker. onCreate finishes
 * early when there is no current ad or no file extra. In that case the initialized flag stays
 * false, and the resume, pause and destroy hooks then skip the web player view, which was never
 * assigned. The lifecycle overrides are final, so subclasses cannot bypass this setup.
 */
package pellevan.saypromo.cache

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File
import pellevan.saypromo.AppComponentProvider
import pellevan.saypromo.R
import pellevan.shared.util.BackPressedCallback

internal abstract class ExternalPageActivity : Activity() {
    private lateinit var webPlayerView: WebPlayerView
    internal lateinit var adScreenApi: AdScreenApi
    private lateinit var backPressedCallback: BackPressedCallback
    internal var initialized = false

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val adModel = AppComponentProvider.get(this).adStore.current ?: run {
            finish()
            return
        }

        // The page file must come in the intent as a serializable File under "extra_file".
        val file = getIntent().getSerializableExtra("extra_file") as File? ?: run {
            finish()
            return
        }

        initialized = true

        adScreenApi = adModel.tracker()
        backPressedCallback = BackPressedCallback(this, ExternalPageCloseAction(this))

        setContentView(R.layout.sp_store)
        webPlayerView = findViewById<WebPlayerView>(R.id.sp_web_player)!!
        webPlayerView.setListener(ExternalPageListener(adModel, this))
        webPlayerView.loadFile(file)

        adScreenApi.trackEvent("external_page_shown", null)
    }

    final override fun onResume() {
        super.onResume()
        if (initialized) webPlayerView.resume()
    }

    final override fun onPause() {
        if (initialized) webPlayerView.pause()
        super.onPause()
    }

    final override fun onDestroy() {
        if (initialized) {
            // The listener is detached first, so no page events reach this activity while the view
            // stops and is destroyed.
            webPlayerView.setListener(null)
            webPlayerView.stopLoading()
            webPlayerView.destroy()
        }
        super.onDestroy()
    }

    final override fun onBackPressed() {
        backPressedCallback.onBackPressed()
    }

    companion object {
        /**
         * Returns false rather than throwing when no app handles the VIEW intent or the start
         * fails for any other reason.
         */
        fun openExternalUrl(activity: ExternalPageActivity, url: String): Boolean {
            return runCatching {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }.map {
                true
            }.getOrElse {
                false
            }
        }
    }
}
