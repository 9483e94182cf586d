package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/** The game's purchase token as sent for verification. */
internal class InAppRequestData {
    var currency: String = ""
    var price: Double = 0.0
    /**
     * With Gson's default naming, these snake-case field names are the JSON keys.
     */
    var transaction_id: String = ""
}

/** The verification server's answer. */
internal class InAppResponseData {
    var success: Boolean = false
    var adjust_iap_token: String = ""
}

/** A verified purchase, as tracked. */
class InAppPurchase {
    var adjustToken: String = ""
    var currency: String = ""
    var price: Double = 0.0
    var transactionId: String = ""
}

/**
 * A named TypeToken subclass gives Gson the type through its superclass.
 */
internal class InAppRequestTypeToken : TypeToken<InAppRequestData>()

internal class InAppResponseTypeToken : TypeToken<InAppResponseData>()

/** The purchase pieces built from the container's context; they hold no state. */
internal interface PurchaseProvider

internal object PurchaseProviderImpl : PurchaseProvider {
    /**
     * The context is ignored; every call returns this same object.
     */
    fun create(context: android.content.Context): PurchaseProvider = this
}

internal object PurchaseServiceFactory {
    fun create(dependencies: Any): Any = InAppManager
}
