package ai.belmetor.compilerextension.autotagging

import ai.belmetor.compilerextension.isModifierThen
import ai.belmetor.compilerextension.isNotAnonymous
import ai.belmetor.compilerextension.labelContentOrNull
import ai.belmetor.compilerextension.belmetorAdjustedThenCall
import ai.belmetor.compilerextension.belmetorTrackingInfoModifierIrCall
import ai.belmetor.compilerextension.asFqName
import ai.belmetor.compilerextension.warnIfDebugEnabled
import org.jetbrains.kotlin.backend.common.IrElementTransformerVoidWithContext
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.backend.common.lower.DeclarationIrBuilder
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.types.classFqName
import org.jetbrains.kotlin.ir.util.defaultType
import org.jetbrains.kotlin.ir.util.dump
import org.jetbrains.kotlin.ir.util.fqNameWhenAvailable
import org.jetbrains.kotlin.ir.util.hasAnnotation
import org.jetbrains.kotlin.name.FqName

internal class IrComposeAutoTaggingTransformer(
    private val messageCollector: MessageCollector,
    private val context: IrPluginContext,
    private val references: PreloadedRefs
) : IrElementTransformerVoidWithContext() {

    /**
     * A stack that keeps track of any seen @Composable.
     * The top most of the stack always represents the currently scoped composable when going down the recursive
     * iteration or transformation process.
     * Without this stack we are unable to tell the parent composable when
     * we find some call inside the current composable's body. And when that call is prepared to be transformed, this
     * call relies on the seen Composable function (parent) so it can create a suitable ID for the child Composable.
     */
    private val visitedFunctions = ArrayDeque<IrFunction>()

    override fun visitFunctionNew(declaration: IrFunction): IrStatement {
        // Non-composable functions are never pushed onto the stack, so calls inside them are
        // tagged with the nearest enclosing composable instead.
        if (!declaration.hasAnnotation(FqName("androidx.compose.runtime.Composable"))) {
            return super.visitFunctionNew(declaration)
        }

        messageCollector.warnIfDebugEnabled("Visiting Composable: (${declaration.fqNameWhenAvailable})")

        /*
            The body of the original composable
         */
        val original = declaration.body ?: run {
            messageCollector.warnIfDebugEnabled(
                "Composable (${declaration.fqNameWhenAvailable}) " +
                    "body is null, skipping ..."
            )
            return super.visitFunctionNew(declaration)
        }

        with(messageCollector) {
            warnIfDebugEnabled(
                "Composable (${declaration.fqNameWhenAvailable}) " +
                    "original body (Ir): ${original.dump()}"
            )
        }

        // Push before visiting the body so nested calls can see this function, and pop afterwards
        // so sibling calls outside this body do not.
        visitedFunctions.add(declaration)
        val transformed = super.visitFunctionNew(declaration)
        visitedFunctions.removeLast()

        val transformedBody = declaration.body

        with(messageCollector) {
            warnIfDebugEnabled(
                "Composable (${declaration.fqNameWhenAvailable}) " +
                    "transformed body (Ir): ${transformedBody?.dump()}"
            )
        }

        return transformed
    }

    override fun visitCall(expression: IrCall): IrExpression {
        val callName = expression.symbol.owner.name

        messageCollector.warnIfDebugEnabled("Visiting call ($callName)")

        /*
            Getting the seen parent composable by checking the visitedFunctions. The last visited composable that is not
            Anonymous (function literals call). The call could be inside a Function Literal passed to a parent composable
            So we are forced to loop on the stack to check if there is any caller that is not Anonymous
            Otherwise, return regular caller
         */
        val caller = visitedFunctions.lastOrNull { it.isNotAnonymous() } ?: visitedFunctions.lastOrNull()
        // Calls with no composable on the stack are left unchanged.
        val callerName = caller?.name?.toString() ?: run {
            messageCollector.warnIfDebugEnabled(
                "There's no relevant Composable for call ($callName) in stack, skipping ..."
            )
            return super.visitCall(expression)
        }

        with(messageCollector) {
            warnIfDebugEnabled(
                "Call ($callName) of caller ($callerName) original expression (Ir): ${expression.dump()}"
            )
        }

        /**
         * We can only get the expression value argument by knowing its index.
         * If there is no Modifier in any expression arguments, that expression shouldn't be transformed.
         */
        val callerArgumentIndex = expression.symbol.owner.valueParameters.indexOfFirst {
            // Parameters are matched by the exact Modifier class name, and only the first matching
            // parameter is rewritten.
            it.type.classFqName == "androidx.compose.ui.Modifier".asFqName()
        }

        if (callerArgumentIndex == -1) {
            messageCollector.warnIfDebugEnabled(
                "Call ($callName) of caller ($callerName) doesn't have a Modifier argument, skipping ..."
            )
            return super.visitCall(expression)
        }

        val originalCallerArgument = expression.getValueArgument(callerArgumentIndex)

        // The Modifier type is taken from the preloaded Modifier class symbol.
        val modifierClassType = references.modifierClass.owner.defaultType

        // The builder is scoped to the innermost function on the stack, which may be an anonymous
        // lambda. The tag name, by contrast, comes from the nearest named composable. The stack is
        // non-empty here because a caller was found.
        val builder = DeclarationIrBuilder(context, visitedFunctions.last().symbol)

        val belmetorModifierSyntheticCall = builder.belmetorTrackingInfoModifierIrCall(
            references,
            modifierClassType,
            callType = callName.toString(),
            callSource = callerName,
            expression.labelContentOrNull()
        )

        when (originalCallerArgument) {
            // A null argument means the call relies on the parameter's default. The tracking
            // modifier is passed in its place.
            null -> {
                messageCollector.warnIfDebugEnabled(
                    "Transforming call ($callName) of caller ($callerName) as default-modifier argument holder"
                )
                expression.putValueArgument(
                    callerArgumentIndex,
                    belmetorModifierSyntheticCall
                )
            }
            else -> {
                // A Modifier.then call is not wrapped again. This also covers the then call
                // inserted here once it is visited below.
                if (!expression.isModifierThen()) {
                    /*
                        Insert the Belmetor modifier between the original modifier argument and the called function,
                        unless the call itself is a Modifier.then call.
                     */
                    messageCollector.warnIfDebugEnabled(
                        "Transforming call ($callName) of caller ($callerName) " +
                            "as user-provided-modifier argument holder"
                    )

                    val thenCall = builder.belmetorAdjustedThenCall(
                        modifierThenFunctionRef = references.modifierThenFunction,
                        modifierClassType = modifierClassType,
                        belmetorModifierSyntheticCall = belmetorModifierSyntheticCall,
                        originalModifierExpression = originalCallerArgument
                    )

                    expression.putValueArgument(callerArgumentIndex, thenCall)
                }
            }
        }

        with(messageCollector) {
            warnIfDebugEnabled(
                "Call ($callName) of caller ($callerName) transformed expression (Ir): ${expression.dump()}"
            )
        }

        // Children are visited after rewriting, so the inserted tracking and then calls are
        // traversed as well.
        return super.visitCall(expression)
    }
}
