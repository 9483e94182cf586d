package pellevan.saykit.core

/**
 * True only for LoadedState; every other load state counts as not loaded.
 */
internal val isLoadedStateCoroutine: suspend (LoadState) -> Boolean = { it is LoadedState }
