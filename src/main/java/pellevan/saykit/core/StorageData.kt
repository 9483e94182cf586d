package pellevan.saykit.core

import pellevan.saykit.SayKitLanguage

/** The content of storage.json (the field names are the stored keys). */
class StorageData {
    var adsGroupPeriodEnds: Map<String, Any>? = null
    var adsGroupPeriodImpressions: Map<String, Any>? = null
    /**
     * The field name is the stored key; renaming it would lose the saved consent flag.
     */
    var consetWasGranted = false
    var idfv: String? = null
    var isPremium = false
    var overriddenSystemLanguage: SayKitLanguage? = null
    var rateAppPopupWasShowed = false
}
