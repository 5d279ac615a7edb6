/*
 * Compiles an empty main against the stdlib only and checks the single strong warning, which shows
 * whether the plugin registered its extension: disabled tagging reports the skip message, while
 * the default registers and then warns that belmetorTrackingInfo is absent.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity.STRONG_WARNING
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RegistrationTest {

    @Test
    fun `disabled auto tagging registers no extension`() {
        val result = compile("fun main() {}", stdlib, "composeAutoTaggingEnabled=false")

        assertEquals(ExitCode.OK, result.exitCode)
        assertEquals(
            listOf("[Belmetor] Compose auto tagging is disabled, skipping extension registration"),
            result.reported(STRONG_WARNING),
        )
    }

    @Test
    fun `extension is registered by default and leaves code without belmetor-compose alone`() {
        // No option is given, so auto tagging keeps its default, which is on.
        val result = compile("fun main() {}", stdlib)

        assertEquals(ExitCode.OK, result.exitCode)
        assertEquals(
            listOf("[Belmetor] " + WarningMessages.BelmetorRefNotFound.format("ai.belmetor.compose.belmetorTrackingInfo()")),
            result.reported(STRONG_WARNING),
        )
    }
}
