/*
 * Sets out how the plugin handles its options. process stores each parsed command-line option in
 * the compiler configuration. resolve later copies those stored values into the three flags that
 * the registrar and the logging helpers read.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.compiler.plugin.AbstractCliOption
import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.config.CompilerConfiguration

sealed interface Configurator {

    /**
     * Add your options here
     */
    val optionsList: List<CliOption>

    val isDebugLogsEnabled: Boolean
    val shouldSuppressCompatibilityCheck: Boolean
    val isComposeAutoTaggingEnabled: Boolean

    fun process(
        option: AbstractCliOption,
        value: String,
        configurations: CompilerConfiguration
    )

    fun resolve(configurations: CompilerConfiguration)
}
