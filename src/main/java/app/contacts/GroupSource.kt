/*
 * Contact source exposing groups keyed by name, favourite groups, a status and a count.
 */
package app.contacts

import androidx.lifecycle.cvbnmmmmmmmnbvc_2
import com.tapcrowd.app.utils.Record

interface GroupSource : ContactSource {
    val groupsByName: cvbnmmmmmmmnbvc_2<Map<String, List<Record>>>
    val status: cvbnmmmmmmmnbvc_2<Any>
    val favoriteGroups: cvbnmmmmmmmnbvc_2<Map<String, List<Record>>>
    val count: cvbnmmmmmmmnbvc_2<Int>
}
