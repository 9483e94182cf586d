/*
 * Tracks bytes reserved by concurrent work and refuses reservations that would leave too little
 * room. withReservedSpace reserves under a mutex, runs the block in a QuotaScope that holds the
 * reservation, and releases it in finally, while grow enlarges a running reservation.
 */
package pellevan.saypromo.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import pellevan.saypromo.AppComponent
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.checkIsActive

internal class CacheQuota(
    storage: AppComponent
) : QuotaStorage by storage {

    private var usedBytes = 0L
    private val mutex = Mutex()

    suspend fun withReservedSpace(
        bytes: Long,
        block: suspend QuotaScope.() -> Unit
    ) {
        checkIsActive()
        val reserved = Ref.LongRef()
        try {
            mutex.withLock {
                usedBytes += bytes
                // This is recorded before the check, so if checkSpace throws, finally still
                // subtracts exactly what was added.
                reserved.element = bytes
                checkSpace(usedBytes)
            }
            QuotaScope(this, reserved).block()
        } finally {
            mutex.withLock {
                usedBytes -= reserved.element
                reserved.element = 0
            }
        }
    }

    /** Adds [bytes] to a running reservation, under the same rule. */
    suspend fun grow(reserved: Ref.LongRef, bytes: Long) {
        mutex.withLock {
            usedBytes += bytes
            reserved.element += bytes
            checkSpace(usedBytes)
        }
    }

    private suspend fun checkSpace(
        used: Long
    ) {
        // at least this much must stay free beyond the reserved bytes
        val reserve = 1_048_576 // 1MB
        val free = fileStore.sizeOf(storage.rootDir.path)
        // For example, with used at 500_000 and the 1_048_576 reserve, a sizeOf result of
        // 2_000_000 passes and 1_548_576 throws NoSpace.
        if (used + reserve >= free) {
            throw SayPromoThrowable.NoSpace()
        }
    }
}
