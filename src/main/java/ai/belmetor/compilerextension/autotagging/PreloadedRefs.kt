/*
 * Groups IR symbols resolved up front, which the auto-tagging transformer uses for the Modifier
 * type and for chaining with Modifier.then.
 */
package ai.belmetor.compilerextension.autotagging

import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.symbols.IrSimpleFunctionSymbol

internal data class PreloadedRefs(
    val belmetorTrackingInfoFunction: IrSimpleFunctionSymbol,
    val modifierThenFunction: IrSimpleFunctionSymbol,
    val modifierClass: IrClassSymbol,
    val modifierCompanionClass: IrClassSymbol
)
