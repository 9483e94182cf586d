/*
 * Keeps the single in-memory RemoteConfig for the SDK, seeds it at startup from a cached file or a
 * bundled asset, and later replaces it with one fetched over the network. loadConfig reads the
 * cache file named by app key and version, falls back to the asset, and copies a parsed asset into
 * the cache. requestConfig then picks a plain JSON download or a block-based compressed download,
 * based on the runtime hash and disable flag of the current config. A fetch that parses replaces
 * the config and applies its debug flag, and loaded is set only once the cache file write also
 * succeeds. awaitInitialized, notifyLoaded, requestRefreshIfStale and reloadConfigManually trigger
 * a fetch and may then post RemoteConfigNotifyLambda to the event dispatcher.
 */
package pellevan.saykit.core

import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import okio.GzipSource
import okio.buffer
import okio.source
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.random.Random

object RemoteConfigManager {
    /**
     * Set by requestConfig after any fetch attempt, even one that failed, so it means only that a
     * request was made.
     */
    private var initialized: Boolean = false
    /**
     * Set only when a config was parsed and applied, either from storage or assets in loadConfig
     * or from the network with its cache write succeeding.
     */
    private var loaded: Boolean = false
    /**
     * Read only by awaitInitialized, to decide whether to post a notification after the first
     * fetch.
     */
    private var updateNotify: Boolean = false
    private var updateCallback: SayKitRemoteConfigUpdatedCallback? = null
    /**
     * Starts at 0, so the first requestRefreshIfStale call refreshes as soon as Timestamps.now()
     * exceeds 15.
     */
    private var lastRefreshTime: Int = 0
    /**
     * Starts as an empty RemoteConfig, whose runtime hash decides the first fetch path and whose
     * timeout setting is read before any config is loaded.
     */
    private var config: RemoteConfig = RemoteConfig()
    private val configUrl: String = "https://app.remote-config.example/config/"
    private val migrateUrl: String = "https://live.remote-config.example/live/migrate"
    /**
     * Fallback request timeout, used when the runtime timeout is not positive and always for the
     * migration post.
     */
    private val defaultTimeout: Int = 5

    private val analytics: Analytics
        get() = AdsAnalytics

    private val errorReporter: ErrorReporter
        get() = ServiceLocator.errorReporter

    private val logger: Logger
        get() = ServiceLocator.logger

    fun getConfig(): RemoteConfig {
        return this.config
    }

    fun isConfigLoaded(): Boolean = this.loaded

    // requestConfigMigration arrives here: the migration request runs in the background.
    fun requestConfigMigration(source: String) {
        ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.background()) { reloadConfigManually(source) }
    }

    fun getEvents(): EventDispatcher {
        return ServiceLocator.eventDispatcher
    }

    fun getUpdateCallback(): SayKitRemoteConfigUpdatedCallback? {
        return this.updateCallback
    }

    fun isInitialized(): Boolean {
        return this.initialized
    }

    /**
     * Throws when loaded is still false after the request; if loadConfig already set loaded, a
     * failed fetch does not throw here.
     */
    suspend fun awaitInitialized() {
        this.requestConfig()
        if (!this.loaded) {
            throw IllegalStateException("Remote config not initialized")
        }
        if (this.updateNotify) {
            this.getEvents().post(RemoteConfigNotifyLambda)
        }
    }

    /**
     * Unlike awaitInitialized, posts the notification whether or not the fetch succeeded.
     */
    suspend fun notifyLoaded() {
        this.requestConfig()
        this.getEvents().post(RemoteConfigNotifyLambda)
    }

    fun getConfigFilePath(): String {
        // Same name scheme as loadConfig uses, built from the current app key and app version
        // name.
        val file = this.getConfigFile(SayKitCore.getConfig().appKey, ServiceLocator.appInfo.version.name)
        return file.getAbsolutePath()
    }

    private suspend fun requestConfig() {
        // The plain JSON path is used when disable_rc_v2 is 1 or no hash is known yet (for example
        // the empty default config); otherwise the compressed block path is used.
        if (config.getRuntime().getDisable_rc_v2() == 1 || config.getRuntime().getHash().length == 0) {
            this.fetchConfig()
        } else {
            this.fetchCompressedConfig()
        }
        this.initialized = true
    }

    fun requestRefreshIfStale(): Boolean {
        // Throttles refreshes: with lastRefreshTime 100, a call at 115 returns false and one at
        // 116 starts a refresh and stores 116.
        if (Timestamps.now() - this.lastRefreshTime <= 15) {
            return false
        }
        this.lastRefreshTime = Timestamps.now()
        val coroutineScope = ServiceLocator.coroutineScope
        val coroutineDispatchers = ServiceLocator.dispatchers
        // The refresh runs in the background, so true only means one was started, not that it
        // succeeded.
        coroutineScope.launch(coroutineDispatchers.background()) { notifyLoaded() }
        return true
    }

    private fun getConfigFile(appKey: String, version: String): File {
        return File(ServiceLocator.storageLocations.storageDir, "config_" + appKey + "_" + version + ".json")
    }

    /**
     * Storage is tried first, then the bundled asset; on every failure path the previous config
     * stays in place and loaded is not changed.
     */
    fun loadConfig(appKey: String, appVersion: String) {
        val file = getConfigFile(appKey, appVersion)

        // Попытка чтения и парсинга из файла
        var localConfig: RemoteConfig? = if (file.exists()) {
            // A read error is logged, tracked and reported, and yields null so the asset fallback
            // is tried; unparseable file content also yields null.
            runCatching { if (file.exists()) file.source().buffer().use { bufferedSource -> bufferedSource.readUtf8() } else null }
                .getOrElse {
                    logger.error("[RemoteConfigManager][readFileFromStorage]", it)
                    analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][readFileFromStorage]", extra2 = it.message)
                    errorReporter.report(it); null
                }
                ?.let { parseConfig(it) }
        } else null

        // Фолбэк на assets
        if (localConfig == null) {
            val assetName = "saykit_${appKey}_$appVersion.json"
            localConfig = runCatching { ServiceLocator.assets.read(assetName) }
                .getOrElse {
                    logger.error("[RemoteConfigManager][readFileFromAssets]", it)
                    analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][readFileFromAssets]", extra2 = it.message)
                    errorReporter.report(it); null
                }?.let { json ->
                    parseConfig(json)?.also { writeConfigFile(file, json) }
                }

            if (localConfig == null) {
                logger.warning("[RemoteConfigManager] RemoteConfig cannot be loaded from assets/storage")
                analytics.trackEvent("sk_warning", extra = "[RemoteConfigManager] RemoteConfig cannot be loaded from assets/storage"); return
            }
            this.config = localConfig!!
            applyDebugSettings(this.config)
            loaded = true
            logger.info("[RemoteConfigManager] Init from assets")
            analytics.trackEvent("config_loaded", extra = "embedded"); return
        }

        this.config = localConfig!!
        applyDebugSettings(this.config)
        loaded = true
        logger.info("[RemoteConfigManager] Init from storage")
        analytics.trackEvent("config_loaded", extra = "cached")
    }

    // Layout: block count, then for every block its compression tag, its size and its data
    @Throws(IOException::class)
    private fun parseConfigBlocks(bytes: ByteArray, remoteConfig: RemoteConfig): Int {
        var count = 0
        val headerKey = byteArrayOf(0, 0, 0, 0)
        var offset = 0

        for (i in 0..3) headerKey[i] = bytes[offset + i]
        val numberOfBlocks = ByteBuffer.wrap(headerKey).int
        // A zero or negative count returns 0 blocks without touching remoteConfig.
        if (numberOfBlocks <= 0) {
            return 0
        }
        offset += 4

        repeat(numberOfBlocks) {
            // 1. Tag
            val tagKey = byteArrayOf(0, 0, 0, 0)
            for (i in 0..3) tagKey[i] = bytes[offset + i]
            val tag = ByteBuffer.wrap(tagKey).int
            offset += 4

            // 2. Block size
            val sizeKey = byteArrayOf(0, 0, 0, 0)
            for (i in 0..3) sizeKey[i] = bytes[offset + i]
            val blockSize = ByteBuffer.wrap(sizeKey).int
            offset += 4

            // 3. Data
            val data = ByteArray(blockSize)
            for (j in 0 until blockSize) {
                data[j] = bytes[offset + j]
            }

            // 4. Decompress depending on the tag
            val uncompressedData: ByteArray = when (CompressionTypeFactory.create(tag)) {
                CompressionType.GZIP -> {
                    GzipSource(ByteArrayInputStream(data).source()).buffer().use { it.readByteArray() }
                }
                CompressionType.Brotli -> {
                    throw IllegalArgumentException("Brotli compression is not supported.")
                }
                else -> {
                    throw IllegalArgumentException("Compression is not detected.")
                }
            }
            ConfigJsonParser.parseInto(remoteConfig, String(uncompressedData))
            // Advances past the data only after parsing, so the next block header is read right
            // after this block's bytes.
            offset += blockSize
            count++
        }

        return count
    }

    suspend fun reloadConfigManually(source: String) {
        // Missing advertising or device ids are sent as empty parameters.
        val idfa = ServiceLocator.advertisingIdManager.value.orEmpty()
        val deviceId = ServiceLocator.deviceIdManager.value.orEmpty()
        val appKey = SayKitCore.getConfig().appKey
        val version = ServiceLocator.appInfo.version.name
        val url = migrateUrl + "?idfa=" + idfa + "&idfv=" + deviceId + "&appKey=" + appKey + "&version=" + version +
            "&ts=" + Timestamps.now() + "&installTs=" + ImpressionLogManager.impressionData.firstStartTimestamp +
            "&saykit=2023110200&config_version=" + ConfigVersionStorage.getVersion()
        val jsonRequest = JsonObject().apply { addProperty("source", source) }.toString()

        AdsAnalytics.trackEvent("config_migration", extra = source)

        // Uses the fixed default timeout instead of the runtime value used by the config fetches.
        val (data, error) = HttpFetcher.post(url, defaultTimeout, jsonRequest)

        // Network errors, empty bodies and unparseable responses are only logged; nothing is
        // retried and no notification is posted.
        if (error.isNotEmpty()) {
            AdsLogger.log("SayKit: ReloadConfigManually: $error")
        } else if (data.isEmpty()) {
            AdsLogger.log("SayKit: ReloadConfigManually: empty data")
        } else {
            var response: ReloadConfigResponse? = null
            try {
                AdsLogger.log("SayKit: ReloadConfigManually: $data")
                response = JsonSerializer.fromJson(data, object : TypeToken<ReloadConfigResponse>() {}.type)
            } catch (t: Throwable) {
                AdsLogger.log("SayKit: ReloadConfigManually error: ${t.message}")
            }

            // Only a reload_config value of exactly 1 triggers a new config request followed by a
            // notification.
            if (response != null && response.getReloadConfig() == 1) {
                AdsLogger.log("SayKit: ReloadConfigManually: Reload Config")
                requestConfig()
                getEvents().post(RemoteConfigNotifyLambda)
            }
        }
    }

    private suspend fun fetchConfig() {
        val url = buildConfigUrl(isLightRequest = true)
        val startTime = Timestamps.millis()
        val timeout = if (config.getRuntime().getRequest_config_timeout() > 0) {
            config.getRuntime().getRequest_config_timeout()
        } else {
            defaultTimeout
        }

        // The timeout comes from the current config's runtime when positive, otherwise the 5
        // default.
        val (data, error) = HttpFetcher.getString(url, timeout)

        if (error.isNotEmpty()) {
            AdsAnalytics.trackEvent("rcm_remote_exc", extra = "NetworkError: $error")
        }

        if (data.isNotEmpty()) {
            HttpFetcher.updateStatus()
        }

        // A body that does not start with '{' is treated as not JSON; it is tracked as wrong data
        // only when no network error was already tracked.
        if (data.isEmpty() || data[0] != '{') {
            if (error.isEmpty()) {
                AdsAnalytics.trackEvent("rcm_remote_exc", extra = "Wrong data: $data")
            }
            return
        }
        val remoteConfig = parseConfig(data) ?: return

        // The config is replaced before the cache write, so if the write fails the new config is
        // in use but loaded keeps its previous value.
        config = remoteConfig
        applyDebugSettings(config)
        // param1 carries the disable flag and param2 the elapsed milliseconds since the request
        // started.
        AdsAnalytics.trackEvent(
            "config_loaded",
            param1 = config.getRuntime().getDisable_rc_v2(),
            param2 = (Timestamps.millis() - startTime).toInt(),
            extra = "network",
            extra2 = "v1"
        )
        val configFile = getConfigFile(SayKitCore.getConfig().appKey, ServiceLocator.appInfo.version.name)
        if (writeConfigFile(configFile, data) == null) {
            return
        }
        loaded = true
    }

    private suspend fun fetchCompressedConfig() {
        val url = buildConfigUrl(isLightRequest = false)
        val startTime = Timestamps.millis()

        val timeout: Int = if (config.getRuntime().getRequest_config_timeout() > 0) {
            config.getRuntime().getRequest_config_timeout()
        } else {
            defaultTimeout
        }
        val (byteArray, error) = HttpFetcher.getBytes(url, timeout)

        if (error.isNotEmpty()) {
            AdsAnalytics.trackEvent("sk_exception", extra = "[RCM.RequestRemoteConfigUpdate] NetworkError: $error")
        }

        if (byteArray.isNotEmpty()) {
            HttpFetcher.updateStatus()
        }


        if (byteArray.isEmpty()) {
            if (error.isEmpty()) {
                AdsAnalytics.trackEvent("sk_exception", extra = "[RCM.RequestRemoteConfigUpdate] Server returned empty byte[].")
            }
        } else {
            val parseStartTime = Timestamps.millis()
            // Blocks are parsed into a deep copy, so a failure part way through leaves the current
            // config untouched; the copy starts from the current config, so blocks update it
            // rather than replace it.
            val copy = config.DeepCopy()

            val blockCount: Int = try {
                parseConfigBlocks(byteArray, copy)
            } catch (exception: Throwable) {
                logger.error("[RemoteConfigManager][deserializeConfigBlocks]", exception)
                analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][deserializeConfigBlocks]", extra2 = exception.message)
                errorReporter.report(exception)
                return
            }
            // The copy becomes live only after every block parsed.
            config = copy
            applyDebugSettings(config)
            AdsAnalytics.trackEvent(
                "config_loaded",
                param1 = (Timestamps.millis() - startTime).toInt(),
                param2 = blockCount,
                param3 = (Timestamps.millis() - parseStartTime).toInt(),
                extra = "network",
                extra2 = config.getRuntime().getHash()
            )
            val configFile = getConfigFile(SayKitCore.getConfig().appKey, ServiceLocator.appInfo.version.name)

            // The merged config is rebuilt as one JSON object with the same top-level keys, so
            // loadConfig can read the cache file with the plain parser on the next start.
            val serializedData: String = try {
                val obj = JsonObject().apply {
                    add("ads_places", config.getAds_places().serialize())
                    add("ads_groups", config.getAds_groups().serialize())
                    add("ads_settings", config.getAds_settings().serialize())
                    add("game_messages", config.getGame_messages().serialize())
                    add("runtime", config.getRuntime().serialize())
                    add("settings", config.getSettings().serialize())

                    // The game settings string is parsed so it is embedded as a JSON value rather
                    // than as a quoted string; invalid JSON here aborts the save and leaves loaded
                    // unchanged.
                    val gameSettingsElement: JsonElement = JsonParser.parseString(config.getGameSettingsJson())
                    add("game_settings", gameSettingsElement)
                }
                obj.toString()

            }catch (exception: Throwable) {
                logger.error("[RemoteConfigManager][serializeConfig]", exception)
                analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][serializeConfig]", extra2 = exception.message)
                errorReporter.report(exception)
                return
            }

            // Without a successful write, loaded is not set, though the new config is already in
            // use.
            if (writeConfigFile(configFile, serializedData) == null) {
                return
            }
            loaded = true
        }
    }

    // Serializes the value with the Gson type of its declared type
    private inline fun <reified T> T.serialize(): JsonElement =
        JsonSerializer.toJsonTree(this, object : TypeToken<T>() {}.type)

    /**
     * The light request is the plain JSON path; the non-light one adds v=2 for the block format.
     * The current hash is sent with both.
     */
    private fun buildConfigUrl(isLightRequest: Boolean): String {
        val appKey = SayKitCore.getConfig().appKey
        val version = ServiceLocator.appInfo.version.name
        val deviceId = ServiceLocator.deviceIdManager.value.orEmpty()
        val idfa = ServiceLocator.advertisingIdManager.value.orEmpty()
        val locale = Locale.getDefault().language
        // A random number from 100000000 up to but not including 900000000 makes each request URL
        // different.
        val randomValue = Random.nextInt(100000000, 900000000)
        val deviceName = ServiceLocator.deviceInfo.deviceName()
        val deviceOs = ServiceLocator.deviceInfo.deviceOs()
        // Only device name and OS are percent-encoded; the other values are appended as they are.
        val encodedDeviceName = Uri.encode(deviceName)
        val encodedDeviceOs = Uri.encode(deviceOs)

        val sb = StringBuilder()
        sb.append(configUrl)
        sb.append(appKey)
        sb.append("?version=")
        sb.append(version)
        sb.append("&device_id=")
        sb.append(deviceId)
        sb.append("&idfa=")
        sb.append(idfa)
        sb.append("&saykit=").append("2023110200")
        sb.append("&lng=")
        sb.append(locale)
        sb.append("&_=")
        sb.append(randomValue)
        if (!isLightRequest) {
            sb.append("&v=2")
        }
        sb.append("&hash=")
        sb.append(config.getRuntime().getHash())
        sb.append("&memory=")
        sb.append(ServiceLocator.deviceMemory.memory())
        sb.append("&graphics_memory=0")
        sb.append("&device_name=")
        sb.append(encodedDeviceName)
        sb.append("&device_os=")
        sb.append(encodedDeviceOs)
        return sb.toString()
    }

    /**
     * Parses into a fresh RemoteConfig, so nothing from the current config carries over; any
     * failure is logged, tracked and reported, and yields null.
     */
    private fun parseConfig(s: String): RemoteConfig? = try {
        val cfg = RemoteConfig()
        ConfigJsonParser.parseInto(cfg, s)
        cfg
    } catch (t: Throwable) {
        logger.error("[RemoteConfigManager][deserializeConfig]", t)
        analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][deserializeConfig]", extra2 = t.message)
        errorReporter.report(t)
        null
    }

    private fun applyDebugSettings(cfg: RemoteConfig) {
        val flag = cfg.getRuntime().getDebug()
        AdsLogger.setDebug(flag)
        // Debug 1 turns on Facebook SDK app event logging and debug mode; any other value turns
        // both off, and the value is also passed to AdsLogger.
        if (flag == 1) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(true)
        } else {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(false)
        }
    }

    fun setUpdateCallback(notify: Boolean, callback: SayKitRemoteConfigUpdatedCallback?) {
        RemoteConfigManager.updateNotify = notify
        RemoteConfigManager.updateCallback = callback
    }

    /**
     * Returns Unit on success and null after reporting a failure, so callers test the result
     * against null.
     */
    private fun writeConfigFile(f: File, content: String): Unit? = try {
        ServiceLocator.fileStorage.write(f, content)
        Unit
    } catch (t: Throwable) {
        logger.error("[RemoteConfigManager][writeFileToStorage]", t)
        analytics.trackEvent("sk_exception", extra = "[RemoteConfigManager][writeFileToStorage]", extra2 = t.message)
        errorReporter.report(t)
        null
    }
}
