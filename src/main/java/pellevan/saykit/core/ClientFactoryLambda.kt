/*
 * Function object that makes a new HttpClient on each call.
 */
package pellevan.saykit.core

internal object ClientFactoryLambda : Function0<HttpClient> {
    override fun invoke(): HttpClient {
        return HttpClient()
    }
}
