/*
 * Suspending predicate that is true only when the given LoadState is a LoadedState.
 */
package pellevan.saykit.core

internal val isLoadedState: suspend (LoadState) -> Boolean = { it is LoadedState }
