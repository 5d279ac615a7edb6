// Stand-in for the maker's belmetor-compose runtime library, which no registry serves. It holds only
// what the compiler extension calls: a Modifier element that carries the values it was given.
package ai.belmetor.compose

import androidx.compose.ui.Modifier

data class BelmetorTrackingInfo(
    val callType: String,
    val callSource: String,
    val labelContent: String?,
) : Modifier.Element

fun Modifier.Companion.belmetorTrackingInfo(
    callType: String,
    callSource: String,
    labelContent: String? = null,
): Modifier = then(BelmetorTrackingInfo(callType, callSource, labelContent))
