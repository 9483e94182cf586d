package pellevan.saypromo.cache

import android.content.Context
import android.content.Intent
import java.io.File

/** The ad screen that the show item starts. */
class SayPromoAdActivity : AdActivity()

/** The HTML store page that [FileIntentFactory] starts. */
internal class SayPromoExternalPageActivity : ExternalPageActivity()

/**
 * The file travels in the "extra_file" extra, so the receiving screen must read that key.
 */
internal object FileIntentFactory {
    fun create(context: Context, file: File): Intent =
        Intent(context, SayPromoExternalPageActivity::class.java).putExtra("extra_file", file)
}

/** The show item of AdListener.show: starts the ad screen from [context]. */
class AdScreenItem(private val context: Context) : Item {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
     */
    override fun show() = context.startActivity(
        Intent(context, SayPromoAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
