package pellevan.saykit.core

internal class SendRequestLambda(
    private val owner: AppUpdateManager,
    private val placement: String,
    private val mediationSdkKey: String,
    private val updateIdent: String
) {
    suspend operator fun invoke() {
        (owner.getAds() as UpdateDialogHost).showUpdateLoop(placement, mediationSdkKey, updateIdent)
    }
}
