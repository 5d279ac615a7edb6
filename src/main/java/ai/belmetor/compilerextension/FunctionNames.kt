package ai.belmetor.compilerextension

/**
 * Names compared against IR symbol names and used to resolve callables.
 */
internal object FunctionNames {
    // Compose extension that attaches tracking info to a modifier
    const val BelmetorTrackingInfo = "belmetorTrackingInfo"
    // Modifier.then(other) member used to chain Modifiers
    const val ModifierThen = "then"
}
