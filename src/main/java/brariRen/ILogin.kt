/*
 * Declares suspending phone and wx login calls, each returning a Boolean result.
 */
package brariRen

interface ILogin {
    suspend fun phoneLogin():Boolean
    suspend fun wxLogin():Boolean
}
