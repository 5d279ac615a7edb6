/*
 * Message templates for missing references. Each has one %s for the missing name and states that
 * auto tagging won't run.
 */
package ai.belmetor.compilerextension

object WarningMessages {
    const val BelmetorRefNotFound = "No definition found for %s, Belmetor auto tagging Compiler " +
        "extension won't run. Please make sure that you're using either [ai.belmetor.library:belmetor-compose] " +
        "or [ai.belmetor.library:belmetor-compose-apm] as a dependency"
    /**
     * Used when a Compose UI symbol cannot be resolved.
     */
    const val ComposeDefinitionNotFound = "No definition found for %s, Belmetor auto tagging " +
        "Compiler extension won't run. Please make sure that you're applying Belmetor plugin on " +
        "compose-enabled project."
}
