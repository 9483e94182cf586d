package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// Default provider for Dispatchers.IO
internal val provideIoDispatcher: () -> CoroutineDispatcher = {
    Dispatchers.IO
}
