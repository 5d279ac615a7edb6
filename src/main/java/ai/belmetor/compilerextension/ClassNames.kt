/*
 * Simple names that are joined to a package path to form the ids of the Modifier class and its
 * nested Companion.
 */
package ai.belmetor.compilerextension

internal object ClassNames {
    const val Companion = "Companion"
    const val AndroidxModifier = "Modifier"
}
