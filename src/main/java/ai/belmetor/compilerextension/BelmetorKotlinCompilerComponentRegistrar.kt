/*
 * Registers the plugin's IR transform with the Kotlin compiler. When the compiler asks for project
 * components, it reads the original message collector and resolves the option flags into
 * DefaultConfigurator. It then adds IrComposeAutoTaggingExtension to the IR generation extension
 * point, but only if VersionChecker accepts the compiler versions and auto tagging is enabled. The
 * flags must be resolved first, because both the version check and the enabled test come after it.
 */
package ai.belmetor.compilerextension

import ai.belmetor.compilerextension.autotagging.IrComposeAutoTaggingExtension
import com.google.auto.service.AutoService
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.com.intellij.mock.MockProject
import org.jetbrains.kotlin.com.intellij.openapi.extensions.LoadingOrder
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi
import org.jetbrains.kotlin.config.CompilerConfiguration

@AutoService(ComponentRegistrar::class)
class BelmetorKotlinCompilerComponentRegistrar : ComponentRegistrar {

    override val supportsK2 = true

    @OptIn(ExperimentalCompilerApi::class)
    override fun registerProjectComponents(project: MockProject, configuration: CompilerConfiguration) {
        // Falls back to MessageCollector.NONE when no collector is configured, and then every
        // warning from the plugin is dropped.
        val messageCollector = configuration.get(
            /* key = */ CLIConfigurationKeys.ORIGINAL_MESSAGE_COLLECTOR_KEY,
            /* defaultValue = */ MessageCollector.NONE,
        )
        DefaultConfigurator.resolve(configuration)
        if (VersionChecker.isOnCompatibleVersions(messageCollector)) {
            registerComposeAutoTaggingTransformerIfEnabled(project, messageCollector)
        }
    }

    private fun registerComposeAutoTaggingTransformerIfEnabled(
        project: MockProject,
        messageCollector: MessageCollector,
    ) {
        if (!DefaultConfigurator.isComposeAutoTaggingEnabled) {
            messageCollector.warnStrongly("Compose auto tagging is disabled, skipping extension registration")
            return
        }
        // LoadingOrder.FIRST puts this extension ahead of the other IR generation extensions on
        // the same point.
        project.extensionArea.getExtensionPoint(IrGenerationExtension.extensionPointName)
            .registerExtension(
                IrComposeAutoTaggingExtension(
                    messageCollector = messageCollector,
                ),
                LoadingOrder.FIRST,
                project,
            )
    }
}
