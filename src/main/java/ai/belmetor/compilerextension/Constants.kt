package ai.belmetor.compilerextension

/**
 * Compile-time constant, so the identifier can also be used inside annotations.
 */
internal object Constants {
    // Main plugin identifier
    const val PluginID = "ai.belmetor.compiler-extension"
}
