/*
 * Runs the Kotlin JVM compiler in-process on one source file and wraps its exit code, collected
 * messages and class output directory in a Compilation, which can then load and run the compiled
 * main. compile writes each source into a fresh temp directory, so no call sees another's output.
 * belmetorCompose is compiled on first use and then reused by later tests, and plugin options
 * travel as -P arguments under the plugin id.
 */
package ai.belmetor.compilerextension

import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.common.arguments.K2JVMCompilerArguments
import org.jetbrains.kotlin.cli.common.arguments.parseCommandLineArguments
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSourceLocation
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.jetbrains.kotlin.config.Services
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import kotlin.io.path.createTempDirectory

/**
 * Runs the real Kotlin compiler on a source, with the plugin loaded from the build output through
 * its service files, as a user's build loads it.
 */
internal class Compilation(val exitCode: ExitCode, val messages: List<Pair<CompilerMessageSeverity, String>>, val output: File) {

    fun reported(severity: CompilerMessageSeverity) = messages.filter { it.first == severity }.map { it.second }

    /**
     * Runs the compiled top-level main and returns what it printed.
     */
    fun run(vararg classpath: File): String {
        // The parent is the test class loader, which URLClassLoader asks first, so classes on the
        // test classpath resolve from there; the compilation output follows the given entries.
        val loader = URLClassLoader((classpath.toList() + output).map { it.toURI().toURL() }.toTypedArray(), javaClass.classLoader)
        val printed = ByteArrayOutputStream()
        val console = System.out
        // System.out is swapped only while main runs, and the finally restores it even if main
        // throws.
        System.setOut(PrintStream(printed, true))
        try {
            // Source.kt compiles its top-level functions into the class SourceKt; main must take
            // no parameters, and a null target fits a static method.
            loader.loadClass("SourceKt").getMethod("main").invoke(null)
        } finally {
            System.setOut(console)
        }
        return printed.toString().trim()
    }
}

internal val testClasspath: List<File> = System.getProperty("java.class.path").split(File.pathSeparator).map(::File)
internal val stdlib: List<File> = testClasspath.filter { it.name.startsWith("kotlin-stdlib-") }

/**
 * The belmetor-compose stand-in from stubs/, compiled once against Compose.
 */
internal val belmetorCompose: File by lazy {
    compile(File("stubs/ai/belmetor/compose/BelmetorTrackingInfo.kt").readText(), testClasspath).output
}

internal fun compile(source: String, classpath: List<File>, vararg options: String): Compilation {
    val dir = createTempDirectory("compilation").toFile()
    val file = File(dir, "Source.kt").apply { writeText(source) }
    val output = File(dir, "classes")
    val messages = mutableListOf<Pair<CompilerMessageSeverity, String>>()
    val collector = object : MessageCollector {
        override fun clear() = messages.clear()
        override fun hasErrors() = messages.any { it.first.isError }
        override fun report(severity: CompilerMessageSeverity, message: String, location: CompilerMessageSourceLocation?) {
            messages += severity to message
        }
    }
    // -no-stdlib and -no-reflect leave the given classpath as the only library source, and
    // -Xplugin loads the plugin from the build output in target/classes.
    val args = listOf(
        "-no-stdlib", "-no-reflect", "-classpath", classpath.joinToString(File.pathSeparator),
        "-Xplugin=target/classes", "-d", output.path, file.path,
    ) + options.flatMap { listOf("-P", "plugin:${Constants.PluginID}:$it") }
    val arguments = K2JVMCompilerArguments().also { parseCommandLineArguments(args, it) }
    return Compilation(K2JVMCompiler().exec(collector, Services.EMPTY, arguments), messages, output)
}
