package pellevan.saykit.core

/**
 * Another name for RemoteConfig, not a separate type.
 */
typealias SdkConfig = RemoteConfig

// The current config, under the names its holders (settings, remoteConfigManager) read it by.
val RemoteConfigManager.config: RemoteConfig get() = getConfig()
val RemoteConfigManager.instance: RemoteConfig get() = getConfig()
