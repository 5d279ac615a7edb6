/*
 * Runs as an IR generation step. It resolves four symbols from the plugin context: the tracking
 * info function, Modifier, Modifier.then and Modifier's companion. It then transforms the module
 * with IrComposeAutoTaggingTransformer, passing those symbols bundled in PreloadedRefs. Each
 * lookup sits in its own try block. The first lookup that throws or yields null logs a strong
 * warning naming the missing symbol and returns without touching the module. The lookups run in
 * order, and the companion lookup needs the Modifier symbol found just before it.
 */
package ai.belmetor.compilerextension.autotagging

import ai.belmetor.compilerextension.WarningMessages
import ai.belmetor.compilerextension.belmetorTrackingInfoFunctionReference
import ai.belmetor.compilerextension.modifierClassRef
import ai.belmetor.compilerextension.modifierThenFunctionRef
import ai.belmetor.compilerextension.warnIfDebugEnabled
import ai.belmetor.compilerextension.warnStrongly
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment
import org.jetbrains.kotlin.ir.util.companionObject

class IrComposeAutoTaggingExtension(private val messageCollector: MessageCollector) :
    IrGenerationExtension {

    override fun generate(moduleFragment: IrModuleFragment, pluginContext: IrPluginContext) {
        val belmetorTrackingInfoFunctionRef = try {
            pluginContext.belmetorTrackingInfoFunctionReference
        } catch (e: Throwable) {
            messageCollector.warnStrongly(
                WarningMessages.BelmetorRefNotFound.format("ai.belmetor.compose.belmetorTrackingInfo()"),
            )
            return
        }
        val modifierClassRef = try {
            // requireNotNull turns a null lookup into an exception, so the catch block handles
            // absent and failing lookups the same way.
            requireNotNull(pluginContext.modifierClassRef)
        } catch (e: Throwable) {
            messageCollector.warnStrongly(
                WarningMessages.ComposeDefinitionNotFound.format("androidx.compose.ui.Modifier"),
            )
            return
        }
        val modifierThenFunctionRef = try {
            pluginContext.modifierThenFunctionRef
        } catch (e: Throwable) {
            messageCollector.warnStrongly(
                WarningMessages.ComposeDefinitionNotFound.format("androidx.compose.ui.Modifier.then()"),
            )
            return
        }
        val modifierCompanionClassRef = try {
            // The companion is read from the resolved Modifier class owner; a Modifier without a
            // companion object yields null and takes the warning path.
            requireNotNull(modifierClassRef.owner.companionObject()?.symbol)
        } catch (e: Throwable) {
            messageCollector.warnStrongly(
                WarningMessages.ComposeDefinitionNotFound.format("androidx.compose.ui.Modifier.Companion"),
            )
            return
        }
        messageCollector
            .warnIfDebugEnabled("References loaded, registering Compose auto tagging transformer")
        IrComposeAutoTaggingTransformer(
            messageCollector,
            pluginContext,
            PreloadedRefs(
                belmetorTrackingInfoFunctionRef,
                modifierThenFunctionRef,
                modifierClassRef,
                modifierCompanionClassRef,
            ),
        ).also {
            // Passing null as the data argument runs the transformer over the whole module
            // fragment.
            moduleFragment.transform(it, null)
        }
    }
}
