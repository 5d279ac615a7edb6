/*
 * Checks DefaultConfigurator's option handling directly, without running the compiler: process
 * throws IllegalStateException for an option it does not list, and resolve copies flags from a
 * CompilerConfiguration into its properties.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class DefaultConfiguratorTest {

    /**
     * single throws unless exactly one listed option has this name, so a renamed or duplicated
     * option fails here.
     */
    private fun option(name: String) = DefaultConfigurator.optionsList.single { it.optionName == name }

    @Test
    fun `unknown option fails`() {
        assertThrows(IllegalStateException::class.java) {
            DefaultConfigurator.process(CliOption("unknown", "boolean", "", required = false), "true", CompilerConfiguration())
        }
    }

    @Test
    fun `process stores true only for true in any case, and resolve of an empty configuration restores the defaults`() {
        val configuration = CompilerConfiguration()
        DefaultConfigurator.process(option("debugLogsEnabled"), "TRUE", configuration)
        DefaultConfigurator.process(option("compatibilityCheckSuppressionEnabled"), "TRUE", configuration)
        // yes is not true in any case, so auto tagging ends false, while the two options given
        // TRUE end true.
        DefaultConfigurator.process(option("composeAutoTaggingEnabled"), "yes", configuration)
        DefaultConfigurator.resolve(configuration)

        assertEquals(true, DefaultConfigurator.isDebugLogsEnabled)
        assertEquals(true, DefaultConfigurator.shouldSuppressCompatibilityCheck)
        assertEquals(false, DefaultConfigurator.isComposeAutoTaggingEnabled)

        DefaultConfigurator.resolve(CompilerConfiguration())

        assertEquals(false, DefaultConfigurator.isDebugLogsEnabled)
        assertEquals(false, DefaultConfigurator.shouldSuppressCompatibilityCheck)
        assertEquals(true, DefaultConfigurator.isComposeAutoTaggingEnabled)
    }
}
