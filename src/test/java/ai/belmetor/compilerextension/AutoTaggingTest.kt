/*
 * Compiles small Compose sources with the plugin loaded and checks what the compiled main prints,
 * so each test sees the modifier a call actually received after compilation. The shared
 * composables prefix defines a Given element and a Box that prints its name and modifier, and each
 * test appends its own calls to it. Other tests read the reported compiler messages instead, for
 * the missing-Compose warning and for debug logging.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity.STRONG_WARNING
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity.WARNING
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AutoTaggingTest {

    /**
     * ${'$'} yields a literal dollar sign inside this raw string, so the compiled Box prints its
     * own name and modifier instead of the test interpolating them here.
     */
    private val composables = """
        import androidx.compose.runtime.Composable
        import androidx.compose.ui.Modifier

        data class Given(val name: String) : Modifier.Element

        @Composable
        fun Box(name: String, modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) {
            println("${'$'}name: ${'$'}modifier")
            content()
        }
    """.trimIndent()

    @Test
    fun `calls inside composables get the tracking modifier`() {
        val result = compile(
            composables + """

                @Composable
                fun Screen() {
                    Box("defaulted")
                    Box("given", Given("given"))
                    Box("then", Modifier.then(Given("chained")))
                    Box("outer") { Box("lambda") }
                }

                fun plain() = Box("plain")

                fun main() {
                    Screen()
                    plain()
                }
            """.trimIndent(),
            testClasspath + belmetorCompose,
        )

        assertEquals(ExitCode.OK, result.exitCode)
        // Expected element for every Box call inside Screen; a passed modifier keeps its element
        // after this one, as in given and then, while the call from plain, outside any composable,
        // keeps the bare Modifier.
        val tracking = "BelmetorTrackingInfo(callType=Box, callSource=Screen, labelContent=null)"
        assertEquals(
            """
                defaulted: $tracking
                given: [$tracking, Given(name=given)]
                then: [$tracking, Given(name=chained)]
                outer: $tracking
                lambda: $tracking
                plain: Modifier
            """.trimIndent(),
            result.run(belmetorCompose),
        )
    }

    @Test
    fun `Text calls pass their text as the label`() {
        val result = compile(
            composables + """

                @Composable
                fun Text(text: String, modifier: Modifier = Modifier) = println(modifier)

                @Composable
                fun Title(text: String, modifier: Modifier = Modifier) = println(modifier)

                @Composable
                fun Greeting(name: String) {
                    Text("Hello")
                    Text("Hi ${'$'}name")
                    Title("Other")
                }

                fun main() = Greeting("Ann")
            """.trimIndent(),
            testClasspath + belmetorCompose,
        )

        // Each printed modifier is cut to the text between labelContent= and the next closing
        // parenthesis; Title prints null, so only Text calls carry their text, and the
        // interpolated argument arrives as its runtime value Hi Ann.
        assertEquals(
            listOf("Hello", "Hi Ann", "null"),
            result.run(belmetorCompose).lines().map { it.substringAfter("labelContent=").substringBefore(")") },
        )
    }

    @Test
    fun `missing Compose leaves the code untagged`() {
        // Compose is absent from this classpath, yet compilation succeeds and the single strong
        // warning names the missing Modifier class.
        val result = compile("fun main() {}", stdlib + belmetorCompose)

        assertEquals(ExitCode.OK, result.exitCode)
        assertEquals(
            listOf("[Belmetor] " + WarningMessages.ComposeDefinitionNotFound.format("androidx.compose.ui.Modifier")),
            result.reported(STRONG_WARNING),
        )
    }

    @Test
    fun `debug logs are reported only when enabled`() {
        val source = composables + "\n\n@Composable fun Screen() = Box(\"box\")"

        val logged = compile(source, testClasspath + belmetorCompose, "debugLogsEnabled=true").reported(WARNING)
        val silent = compile(source, testClasspath + belmetorCompose).reported(WARNING)

        assertTrue(logged.any { it.startsWith("[Belmetor] Visiting Composable: (Screen)") }, logged.toString())
        assertEquals(emptyList<String>(), silent.filter { it.startsWith("[Belmetor]") })
    }
}
