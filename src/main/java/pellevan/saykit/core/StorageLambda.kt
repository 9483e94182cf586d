package pellevan.saykit.core

internal object StorageLambda : Function0<DataStoreContract> {
    override operator fun invoke(): DataStoreContract {
        // Creates a fresh store from the locator dependencies on each call.
        return DataStoreFactory.create(ServiceLocator2.dependencies())
    }
}
