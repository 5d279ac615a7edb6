/*
 * Exposes the plugin id and DefaultConfigurator's option list to the compiler's command-line
 * parsing, and hands each option value to DefaultConfigurator to record in the
 * CompilerConfiguration.
 */
package ai.belmetor.compilerextension

import com.google.auto.service.AutoService
import org.jetbrains.kotlin.compiler.plugin.AbstractCliOption
import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.compiler.plugin.CommandLineProcessor
import org.jetbrains.kotlin.config.CompilerConfiguration

/**
 * AutoService generates the service registration the compiler uses to find this processor.
 */
@AutoService(CommandLineProcessor::class)
class BelmetorKotlinCompilerPluginCMDProcessor : CommandLineProcessor {
    override val pluginId: String = Constants.PluginID
    override val pluginOptions: Collection<CliOption> =
        DefaultConfigurator.optionsList

    override fun processOption(
        option: AbstractCliOption,
        value: String,
        configuration: CompilerConfiguration,
    ) = DefaultConfigurator.process(option, value, configuration)
}
