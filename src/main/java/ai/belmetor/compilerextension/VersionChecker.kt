/*
 * Checks whether the running Kotlin compiler version matches the one version this extension
 * expects, and reports a formatted error through the MessageCollector when it does not. A
 * suppression flag on DefaultConfigurator lets a mismatch pass. Any failure during the check,
 * including an unknown version, is rethrown as an Error that carries a general failure message.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.config.KotlinCompilerVersion

object VersionChecker {
    private const val KOTLIN_VERSION_EXPECTATION = "2.0.21"
    private const val CURRENT_COMPILER_EXTENSION_VERSION = "$KOTLIN_VERSION_EXPECTATION.0"
    /**
     * The %s is filled with the detected compiler version by format().
     */
    private const val COMPATIBILITY_ERROR_MESSAGE = "This version ($CURRENT_COMPILER_EXTENSION_VERSION) of the " +
        "Belmetor Compiler requires Kotlin version $KOTLIN_VERSION_EXPECTATION but you appear to be using Kotlin " +
        "version %s which is not known to be compatible.  Please consult the Compiler-Kotlin compatibility map " +
        "located at https://docs.example/docs/android-kotlin-compilers-compatibility to choose a compatible version " +
        "pair (or `suppressCompilerExtensionCompatibilityCheck` but don't say I didn't warn you!)."
    private const val COMPATIBILITY_CHECK_FAILURE_MESSAGE =
        "Something went wrong while checking for version compatibility " +
            "between the Belmetor Compiler and the Kotlin Compiler.  It is possible that the " +
            "versions are incompatible.  Please verify your kotlin version " +
            " and consult the Compiler-Kotlin compatibility map located at " +
            "https://docs.example/docs/android-kotlin-compilers-compatibility"

    fun isOnCompatibleVersions(messageCollector: MessageCollector): Boolean {
        try {
            val version = KotlinCompilerVersion.getVersion()
                ?: error("Kotlin Compiler version unknown")
            // This is an exact string match, so "2.0.20" fails unless suppression is set.
            val isCompatibleOrBypassed = version == KOTLIN_VERSION_EXPECTATION || DefaultConfigurator
                .shouldSuppressCompatibilityCheck
            if (!isCompatibleOrBypassed) {
                messageCollector.error(COMPATIBILITY_ERROR_MESSAGE.format(version))
            }
            return isCompatibleOrBypassed
        } catch (t: Throwable) {
            throw Error(COMPATIBILITY_CHECK_FAILURE_MESSAGE, t)
        }
    }
}
