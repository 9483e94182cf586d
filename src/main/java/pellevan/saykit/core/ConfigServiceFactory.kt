package pellevan.saykit.core

/**
 * Gives the remote config service.
 */
internal val ConfigServiceFactory: () -> RemoteConfigManager = { RemoteConfigManager }
