/*
 * Builds a fresh Token from the ServiceLocator through TokenMapper on each call.
 */
package pellevan.saykit.core

object TokenProvider : Function0<Token> {
    override fun invoke(): Token = TokenMapper.map(ServiceLocator)
}
