/*
 * Turns the plugin's command-line options into process-wide flags in two steps. process runs once
 * per option and stores the parsed boolean under a typed configuration key. resolve then reads
 * those keys back into mutable properties and uses a default for any option that was not given.
 * The flags live on a singleton, so each one holds whatever the latest resolve set, and code that
 * reads them before resolve sees the initial values.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.compiler.plugin.AbstractCliOption
import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.config.CompilerConfigurationKey

/**
 * Declares the plugin's command-line options and holds the flags resolved from them.
 */
object DefaultConfigurator : Configurator {

    private const val OPTION_ENABLE_EXTENSIONS_DEBUG_LOGS =
        "debugLogsEnabled"
    private const val OPTION_SUPPRESS_COMPATIBILITY_CHECK =
        "compatibilityCheckSuppressionEnabled"
    private const val OPTION_ENABLED_COMPOSE_AUTO_TAGGING =
        "composeAutoTaggingEnabled"

    /**
     * Each key reuses its option's name, so one string names an option both on the command line
     * and in the configuration.
     */
    private val KEY_ENABLE_EXTENSIONS_DEBUG_LOGS =
        CompilerConfigurationKey<Boolean>(OPTION_ENABLE_EXTENSIONS_DEBUG_LOGS)
    private val KEY_SUPPRESS_COMPATIBILITY_CHECK =
        CompilerConfigurationKey<Boolean>(OPTION_SUPPRESS_COMPATIBILITY_CHECK)
    private val KEY_ENABLE_COMPOSE_AUTO_TAGGING =
        CompilerConfigurationKey<Boolean>(OPTION_ENABLED_COMPOSE_AUTO_TAGGING)

    override var isDebugLogsEnabled: Boolean = false

    override var shouldSuppressCompatibilityCheck: Boolean = false

    /**
     * Auto tagging starts enabled, which matches the default that resolve applies when the option
     * is absent.
     */
    override var isComposeAutoTaggingEnabled: Boolean = true

    override val optionsList = buildList {
        add(
            CliOption(
                optionName = OPTION_ENABLE_EXTENSIONS_DEBUG_LOGS,
                valueDescription = "boolean",
                description = "Whether to enable debug logs or not",
                required = false,
                allowMultipleOccurrences = false
            )
        )
        add(
            CliOption(
                optionName = OPTION_SUPPRESS_COMPATIBILITY_CHECK,
                valueDescription = "boolean",
                description = "Whether to suppress Belmetor/Kotlin Compiler compatibility checks",
                required = false,
                allowMultipleOccurrences = false
            )
        )
        add(
            CliOption(
                optionName = OPTION_ENABLED_COMPOSE_AUTO_TAGGING,
                valueDescription = "boolean",
                description = "Whether to enable Belmetor Compose auto tagging",
                required = false,
                allowMultipleOccurrences = false
            )
        )
    }

    /**
     * Stores a known option's boolean value in the compiler configuration;
     * unknown options fail.
     */
    override fun process(
        option: AbstractCliOption,
        value: String,
        configurations: CompilerConfiguration
    ) {
        // value.toBoolean() is true only for "true" in any letter case, so a value such as "yes"
        // or "1" turns the flag off rather than failing.
        when (option.optionName) {
            OPTION_ENABLE_EXTENSIONS_DEBUG_LOGS -> configurations.put(
                KEY_ENABLE_EXTENSIONS_DEBUG_LOGS,
                value.toBoolean()
            )
            OPTION_ENABLED_COMPOSE_AUTO_TAGGING -> configurations.put(
                KEY_ENABLE_COMPOSE_AUTO_TAGGING,
                value.toBoolean()
            )
            OPTION_SUPPRESS_COMPATIBILITY_CHECK -> configurations.put(
                KEY_SUPPRESS_COMPATIBILITY_CHECK,
                value.toBoolean()
            )
            else -> error("Unexpected config option ${option.optionName}")
        }
    }

    override fun resolve(configurations: CompilerConfiguration) {
        // An option that was never passed leaves its key unset, so get returns null and the elvis
        // picks the default: tagging on, debug logs off and check suppression off.
        isComposeAutoTaggingEnabled = configurations.get(KEY_ENABLE_COMPOSE_AUTO_TAGGING) ?: true
        isDebugLogsEnabled = configurations.get(KEY_ENABLE_EXTENSIONS_DEBUG_LOGS) ?: false
        shouldSuppressCompatibilityCheck =
            configurations.get(KEY_SUPPRESS_COMPATIBILITY_CHECK) ?: false
    }
}
