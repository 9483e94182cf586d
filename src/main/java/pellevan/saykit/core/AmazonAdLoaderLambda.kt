package pellevan.saykit.core

/**
 * A stateless singleton; each caller gets its own loader.
 */
internal object AmazonAdLoaderLambda : Function0<AmazonAdLoader> {
    override operator fun invoke(): AmazonAdLoader {
        // Builds a new instance on every call.
        return AmazonAdLoader()
    }
}
