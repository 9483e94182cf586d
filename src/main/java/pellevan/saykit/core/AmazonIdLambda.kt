package pellevan.saykit.core

internal object AmazonIdLambda : Function0<AmazonAdLoader> {
    override operator fun invoke(): AmazonAdLoader {
        // Builds a new instance on every call.
        return AmazonAdLoader()
    }
}
