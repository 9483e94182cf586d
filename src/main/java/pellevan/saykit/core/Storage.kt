/*
 * Holds the ad-group maps and several flags in memory and mirrors them to storage.json. The init
 * block loads the file once. A missing file, a failed read or a failed parse each give a default
 * StorageData. Each failure is logged, tracked as sk_exception and reported. Accessors share the
 * object's lock. Every setter updates a field and calls persist, which serializes a snapshot and
 * rewrites the whole file on a one-thread IO dispatcher.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch
import okio.buffer
import okio.source
import pellevan.saykit.SayKitLanguage
import java.io.File

internal object Storage {

    /**
     * Parallelism of one means two persist coroutines never write the file at the same time.
     */
    private val dispatcher = ServiceLocator.dispatchers.io().limitedParallelism(1)
    private val storageFile = File(ServiceLocator.storageLocations.storageDir, "storage.json")
    private var adsGroupPeriodEnds: Map<String, Any>? = null
    private var adsGroupPeriodImpressions: Map<String, Any>? = null
    /**
     * These fields have no initializer. Kotlin accepts this because the init block below assigns
     * each one.
     */
    private var consentWasGranted: Boolean
    private var idfv: String? = null
    private var premium: Boolean
    private var overriddenSystemLanguage: SayKitLanguage?
    private var rateAppPopupWasShowed: Boolean

    /**
     * Getters take the same lock as the setters, so they see values written on other threads.
     */
    @Synchronized
    fun getAdsGroupPeriodEnds(): Map<String, Any>? = adsGroupPeriodEnds
    @Synchronized
    fun getAdsGroupPeriodImpressions(): Map<String, Any>? = adsGroupPeriodImpressions
    @Synchronized
    fun getConsentWasGranted(): Boolean = consentWasGranted
    @Synchronized
    fun getIdfv(): String? = idfv
    @Synchronized
    fun isPremium(): Boolean = premium
    /**
     * Copies all seven fields into a new StorageData under the lock, so the saved set is
     * consistent. The two maps are shared by reference.
     */
    @Synchronized
    fun snapshot(): StorageData {
        return StorageData().let { data ->
            data.adsGroupPeriodEnds = adsGroupPeriodEnds
            data.adsGroupPeriodImpressions = adsGroupPeriodImpressions
            data.consetWasGranted = consentWasGranted
            data.idfv = idfv
            data.isPremium = premium
            data.overriddenSystemLanguage = overriddenSystemLanguage
            data.rateAppPopupWasShowed = rateAppPopupWasShowed
            data
        }
    }
    /**
     * The snapshot is taken when the coroutine runs, not at call time, so it may already include
     * later setter calls. If serialization fails, the file keeps its previous content.
     */
    private fun persist() {
        ServiceLocator.coroutineScope.launch(dispatcher) {
            serializeData(snapshot())?.let { json -> writeFile(json) }
        }
    }

    /**
     * Runs after the property initializers above, so storageFile already exists. It writes nothing
     * back to the file.
     */
    init {
        val data = if (!storageFile.exists()) {
            StorageData()
        } else {
            val serializedData = try {
                // resolves the file storage before the file is read
                ServiceLocator.fileStorage
                // Checked again because the file may vanish after the outer check. Null then means
                // defaults.
                if (storageFile.exists()) {
                    storageFile.source().buffer().use { bufferedSource ->
                        bufferedSource.readString(Charsets.UTF_8)
                    }
                } else {
                    null
                }
            } catch (throwable: Throwable) {
                // A read failure is logged, tracked and reported, then becomes null, so loading
                // continues with defaults.
                ServiceLocator.logger.log(
                    tag = "[Storage][readFile]",
                    t = throwable
                )
                AdsAnalytics.trackEvent(
                    "sk_exception",
                    extra = "[Storage][readFile]",
                    extra2 = throwable.message
                )
                ServiceLocator.errorReporter.report(t = throwable)
                null
            }
            if (serializedData == null) {
                StorageData()
            } else {
                // A parse failure also becomes null, and the elvis operator after this expression
                // turns that null into a default StorageData.
                try {
                    ServiceLocator.jsonSerializer.deserialize(serializedData)
                } catch (throwable: Throwable) {
                    ServiceLocator.logger.log(
                        tag = "[Storage][deserializeData]",
                        t = throwable
                    )
                    AdsAnalytics.trackEvent(
                        "sk_exception",
                        extra = "[Storage][deserializeData]",
                        extra2 = throwable.message
                    )
                    ServiceLocator.errorReporter.report(t = throwable)
                    null
                }
            } ?: StorageData()
        }
        // Nothing is persisted here; the file is first rewritten by a setter.
        this.adsGroupPeriodEnds = data.adsGroupPeriodEnds
        this.adsGroupPeriodImpressions = data.adsGroupPeriodImpressions
        this.consentWasGranted = data.consetWasGranted
        this.idfv = data.idfv
        this.premium = data.isPremium
        this.rateAppPopupWasShowed = data.rateAppPopupWasShowed
        this.overriddenSystemLanguage = data.overriddenSystemLanguage
    }
    /**
     * Each setter changes one field, then schedules a full write. persist returns at once, so the
     * lock is held only briefly.
     */
    @Synchronized
    fun setAdsGroupPeriodEnds(adsGroupPeriodEnds: Map<String, Any>) {
        this.adsGroupPeriodEnds = adsGroupPeriodEnds
        persist()
    }
    @Synchronized
    fun setAdsGroupPeriodImpressions(adsGroupPeriodImpressions: Map<String, Any>) {
        this.adsGroupPeriodImpressions = adsGroupPeriodImpressions
        persist()
    }
    @Synchronized
    fun setConsentWasGranted(consentWasGranted: Boolean) {
        this.consentWasGranted = consentWasGranted
        persist()
    }
    @Synchronized
    fun setIdfv(idfv: String) {
        this.idfv = idfv
        persist()
    }
    @Synchronized
    fun setPremium(premium: Boolean) {
        this.premium = premium
        persist()
    }
    @Synchronized
    fun getOverriddenSystemLanguage(): SayKitLanguage? = this.overriddenSystemLanguage
    @Synchronized
    fun setOverriddenSystemLanguage(overriddenSystemLanguage: SayKitLanguage) {
        this.overriddenSystemLanguage = overriddenSystemLanguage
        persist()
    }
    @Synchronized
    fun getRateAppPopupWasShowed(): Boolean = this.rateAppPopupWasShowed
    /**
     * One-way flag: no method here sets it back to false.
     */
    @Synchronized
    fun markRateAppPopupShowed() {
        this.rateAppPopupWasShowed = true
        persist()
    }
    /**
     * persist calls this on the one-thread dispatcher. Errors are logged and reported but not
     * rethrown, so the in-memory value stays set while the file may be stale.
     */
    fun writeFile(json: String) {
        try {
            ServiceLocator.fileStorage.write(file = this.storageFile, content = json)
        } catch (throwable: Throwable) {
            ServiceLocator.logger.log(
                tag = "[Storage][writeFile]",
                t = throwable
            )
            AdsAnalytics.trackEvent(
                "sk_exception",
                extra = "[Storage][writeFile]",
                extra2 = throwable.message
            )
            ServiceLocator.errorReporter.report(t = throwable)
        }
    }
    /**
     * Returns null instead of throwing, and persist then skips the write.
     */
    fun serializeData(data: StorageData): String? {
        return try {
            ServiceLocator.jsonSerializer.serialize(obj = data)
        } catch (throwable: Throwable) {
            ServiceLocator.logger.log(
                tag = "[Storage][serializeData]",
                t = throwable
            )
            AdsAnalytics.trackEvent(
                "sk_exception",
                extra = "[Storage][serializeData]",
                extra2 = throwable.message
            )
            ServiceLocator.errorReporter.report(t = throwable)
            null
        }
    }
}
