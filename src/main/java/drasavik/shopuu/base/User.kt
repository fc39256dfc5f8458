/*
 * Keeps the login token and memberUuid in Preference-backed properties that default to empty.
 */
package drasavik.shopuu.base

import drasavik.shopuu.util.Preference

object User {
    var token: String by Preference("userToken", "")
    var memberUuid: String by Preference("memberUuid", "")
}
