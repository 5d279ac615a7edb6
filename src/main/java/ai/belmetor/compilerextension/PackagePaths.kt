/*
 * Holds two package name strings as shared compile-time constants.
 */
package ai.belmetor.compilerextension

object PackagePaths {
    const val BelmetorCompose = "ai.belmetor.compose"
    const val AndroidxComposeUI = "androidx.compose.ui"
}
