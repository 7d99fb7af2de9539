/*
 * Contact source exposing only a status value.
 */
package app.contacts

import androidx.lifecycle.cvbnmmmmmmmnbvc_2

interface StatusSource : ContactSource {
    val status: cvbnmmmmmmmnbvc_2<Any>
}
