/*
 * Supplies helpers for the auto-tagging IR: compiler messages with a prefix, symbol lookups for
 * Modifier, its Companion, Modifier.then and belmetorTrackingInfo, and builders that wrap an
 * existing modifier. Together the builders produce
 * Modifier.Companion.belmetorTrackingInfo(...).then(original), so the tracking modifier comes
 * first in the chain and the original one follows it. labelContentOrNull supplies the optional
 * label argument from Text and BasicText calls.
 */
package ai.belmetor.compilerextension

import ai.belmetor.compilerextension.autotagging.PreloadedRefs
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.backend.common.lower.DeclarationIrBuilder
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.builders.irCall
import org.jetbrains.kotlin.ir.builders.irGetObject
import org.jetbrains.kotlin.ir.builders.irString
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.symbols.IrSimpleFunctionSymbol
import org.jetbrains.kotlin.ir.types.IrSimpleType
import org.jetbrains.kotlin.ir.types.classFqName
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.name.SpecialNames

/**
 * The flag is read on every call, so the check follows the most recent
 * DefaultConfigurator.resolve.
 */
internal fun MessageCollector.warnIfDebugEnabled(message: String) {
    if (!DefaultConfigurator.isDebugLogsEnabled) return
    report(CompilerMessageSeverity.WARNING, "[Belmetor] $message")
}

/**
 * Reported whatever the debug flag says, at STRONG_WARNING severity.
 */
internal fun MessageCollector.warnStrongly(message: String) {
    report(CompilerMessageSeverity.STRONG_WARNING, "[Belmetor] $message")
}

fun MessageCollector.error(message: String) = report(
    severity = CompilerMessageSeverity.ERROR,
    message = "[Belmetor] $message",
)

/**
 * Anonymous functions and lambdas carry the special anonymous name, so this is true for any other
 * function.
 */
internal fun IrFunction.isNotAnonymous() = name != SpecialNames.ANONYMOUS

/**
 * Matches on the callee's name alone, not on its owning class.
 */
internal fun IrCall.isModifierThen(): Boolean =
    symbol.owner.name.toString() == FunctionNames.ModifierThen

/**
 * single() throws if no belmetorTrackingInfo is visible in ai.belmetor.compose, or if more than one is,
 * so exactly one must be on the classpath.
 */
val IrPluginContext.belmetorTrackingInfoFunctionReference: IrSimpleFunctionSymbol
    get() {
        val func = PackagePaths.BelmetorCompose.asFqName()
            .callableIdFor(FunctionNames.BelmetorTrackingInfo)
        return referenceFunctions(func)
            .single()
    }

/**
 * Returns null, instead of throwing, when Modifier under PackagePaths.AndroidxComposeUI cannot be
 * resolved.
 */
val IrPluginContext.modifierClassRef: IrClassSymbol?
    get() {
        val clsId = PackagePaths.AndroidxComposeUI.asFqName()
            .classIdFor(ClassNames.AndroidxModifier)
        return referenceClass(clsId)
    }

val IrPluginContext.modifierThenFunctionRef: IrSimpleFunctionSymbol
    get() {
        // Looks up then as a member of the Modifier class. single() throws if no such member
        // exists or if several overloads do.
        val func = PackagePaths.AndroidxComposeUI.asFqName()
            .classIdFor(ClassNames.AndroidxModifier)
            .callableIdFor(FunctionNames.ModifierThen)
        return referenceFunctions(func)
            .single()
    }

val IrPluginContext.modifierCompanionClassRef: IrClassSymbol?
    get() {
        // Companion is built as a nested class id inside Modifier, and it serves as the receiver
        // object for belmetorTrackingInfo. Null if it cannot be resolved.
        val clsId = PackagePaths.AndroidxComposeUI.asFqName()
            .classIdFor(ClassNames.AndroidxModifier)
            .createNestedClassId(Name.identifier(ClassNames.Companion))
        return referenceClass(clsId)
    }

internal fun String.asFqName() = FqName(this)

internal fun FqName.classIdFor(name: String): ClassId {
    val classIdName = Name.identifier(name)
    return ClassId(this, classIdName)
}

internal fun FqName.callableIdFor(callableName: String): CallableId {
    val name = Name.identifier(callableName)
    return CallableId(
        packageName = this,
        callableName = name
    )
}

internal fun ClassId.callableIdFor(name: String): CallableId {
    val callableName = Name.identifier(name)
    return CallableId(
        classId = this,
        callableName = callableName
    )
}

/**
 * Builds Modifier.Companion.belmetorTrackingInfo(callType, callSource, labelContent); argument
 * indexes 0 to 2 must follow the target's parameter order. A null labelContent leaves that
 * argument absent.
 */
internal fun DeclarationIrBuilder.belmetorTrackingInfoModifierIrCall(
    references: PreloadedRefs,
    modifierClassType: IrSimpleType,
    callType: String,
    callSource: String,
    labelContent: IrExpression?
) = irCall(references.belmetorTrackingInfoFunction, modifierClassType).apply {
    // The extension receiver is the Modifier.Companion object, so the call stands for
    // Modifier.belmetorTrackingInfo(...) in source.
    extensionReceiver =
        irGetObject(references.modifierCompanionClass)
    putValueArgument(0, irString(callType))
    putValueArgument(1, irString(callSource))
    putValueArgument(2, labelContent)
}

internal fun DeclarationIrBuilder.belmetorAdjustedThenCall(
    modifierThenFunctionRef: IrSimpleFunctionSymbol,
    modifierClassType: IrSimpleType,
    belmetorModifierSyntheticCall: IrCall,
    originalModifierExpression: IrExpression?
) = irCall(modifierThenFunctionRef, modifierClassType).apply {
    // The tracking call is the receiver and the original expression is the argument, which gives
    // tracking.then(original). A null original leaves that argument unset.
    dispatchReceiver = belmetorModifierSyntheticCall
    putValueArgument(0, originalModifierExpression)
}

// Extract text-label parameter if present for commonly used Compose Text/BasicText
internal fun IrCall.labelContentOrNull(): IrExpression? {
    // Only the callee's simple name is checked, so a function named Text or BasicText from any
    // package qualifies.
    val calleeFunction = symbol.owner
    val name = calleeFunction.name.toString()
    if (name != "Text" && name != "BasicText") return null
    val stringIdx = calleeFunction.valueParameters.indexOfFirst { vp ->
        // Match the String parameter named "text"
        vp.type.classFqName == FqName("kotlin.String") && vp.name.toString() == "text"
    }
    // getValueArgument yields null when the caller left out text. So null comes back either when
    // no parameter matches or when the argument was omitted.
    return if (stringIdx >= 0) this.getValueArgument(stringIdx) else null
}
