package com.allelio.app

import android.content.Context
import unnamed.ActionLambda
import unnamed.Arrangements
import unnamed.BaseModifier
import unnamed.Buttons
import unnamed.Callback
import unnamed.ChangedFlags
import unnamed.Clip
import unnamed.ColumnContent
import unnamed.ColumnPolicy
import unnamed.Columns
import unnamed.EmptyMarker
import unnamed.InnerPadding
import unnamed.LanguagePickLambda
import unnamed.Lambdas
import unnamed.ListOps
import unnamed.Lists
import unnamed.LocalMap
import unnamed.Locals
import unnamed.ModifierFactory
import unnamed.Modifiers
import unnamed.NodeSetter
import unnamed.NodeUpdates
import unnamed.O2PageResult
import unnamed.O2State
import unnamed.Padding
import unnamed.PairLambda
import unnamed.Radio
import unnamed.Res
import unnamed.RestartLambda
import unnamed.RestartScope
import unnamed.RowPolicy
import unnamed.Rows
import unnamed.ScrollHolder
import unnamed.Shapes
import unnamed.Sizing
import unnamed.SlotMarkers
import unnamed.StateBox
import unnamed.StateLambda
import unnamed.TextKit
import unnamed.UiComposer
import unnamed.UiComposerImpl
import unnamed.UiConst
import unnamed.UiModifier
import unnamed.UiUtil
import unnamed.UnitHolder
import unnamed.ValueCallback
import unnamed.ValuePair
import unnamed.VerticalAlign

public object MoreScreenKt {

    // Dismiss button of the delete-car dialog.
    @JvmStatic
    private fun carsDeleteDismissButton(state: StateBox, composer: UiComposer, changed: Int): UnitHolder {
        // Bits 0-1 of changed equal to 2 means the caller reports nothing changed, so the body may
        // be skipped unless bit 0 forces it.
        val shouldCompose: Boolean = (changed and 3) != 2
        val force: Int = changed and 1
        val composerImpl: UiComposerImpl = composer as UiComposerImpl
        if (composerImpl.shouldRun(force, shouldCompose)) {
            // The dismiss lambda is kept in the slot table and built only while the slot is empty,
            // so later recompositions reuse the first instance and the state it captured.
            var dismissClick: Any? = composerImpl.nextSlot()
            if (dismissClick === SlotMarkers.EMPTY) {
                dismissClick = StateLambda(state, 21.toByte())
                composerImpl.storeSlot(dismissClick)
            }
            Buttons.textButton(dismissClick as Callback, null, false, null, null, null,
                `ComposableSingletons$MoreScreenKt`.INSTANCE.`getLambda$1382496237$app`(), composerImpl, 805306374, 510)
        } else {
            composerImpl.skipGroup()
        }
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    private fun carsDeleteDismissed(state: StateBox): UnitHolder {
        // Clearing the pending car is the only effect; the car itself is left untouched.
        setCarToDelete(state, null)
        return UnitHolder.INSTANCE
    }

    // Title of the delete-car dialog.
    @JvmStatic
    private fun carsDeleteTitle(car: Car, composer: UiComposer, changed: Int): UnitHolder {
        val shouldCompose: Boolean = (changed and 3) != 2
        val force: Int = changed and 1
        val composerImpl: UiComposerImpl = composer as UiComposerImpl
        if (composerImpl.shouldRun(force, shouldCompose)) {
            TextKit.text(Res.stringFormat(R.string.delete_car_title, arrayOf<Any?>(car.name), composerImpl), null, 0L, 0L, null, null, 0L, null,
                0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142)
        } else {
            composerImpl.skipGroup()
        }
        return UnitHolder.INSTANCE
    }

    // Re-runs CarsPage when its scope recomposes.
    @JvmStatic
    private fun carsPageRestart(padding: InnerPadding, model: ObdViewModel, flags: Int, composer: UiComposer, force: Int): UnitHolder {
        // Bit 0 is the force bit that shouldRun reads, so a restarted call always runs the body
        // instead of skipping.
        CarsPage(padding, model, composer, ChangedFlags.update(flags or 1))
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    private fun setEditingCar(state: StateBox, car: Car?) {
        state.value = car
    }

    @JvmStatic
    private fun getCarToDelete(state: StateBox): Car? {
        // A null value is allowed, but anything other than a Car makes the cast throw.
        return state.value as Car?
    }

    @JvmStatic
    private fun setCarToDelete(state: StateBox, car: Car?) {
        state.value = car
    }

    @JvmStatic
    private fun isCarDialogShown(state: StateBox): Boolean {
        // The state must hold a Boolean; null or any other type makes the cast throw.
        return state.value as Boolean
    }

    @JvmStatic
    private fun setCarDialogShown(state: StateBox, shown: Boolean) {
        state.value = shown
    }

    @JvmStatic
    private fun onCarPicked(model: ObdViewModel, car: Car): UnitHolder {
        // Selection goes by id, so two Car objects with the same id select the same car.
        model.selectCar(car.id)
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    public fun onUnitsToggle(model: ObdViewModel, metric: Boolean): UnitHolder {
        return unitsToggleInner(model, metric)
    }

    @JvmStatic
    @JvmName(name = "onCarsDialogClosed")
    public fun onCarsDialogClosed(state: StateBox): UnitHolder {
        return carsDialogClosed(state)
    }

    @JvmStatic
    @JvmName(name = "onCarsSelectionChanged")
    public fun onCarsSelectionChanged(state: StateBox): UnitHolder {
        return carsSelectionChanged(state)
    }

    @JvmStatic
    public fun onMoreScreenAction(model: ObdViewModel): UnitHolder {
        return moreScreenActionInner(model)
    }

    @JvmStatic
    @JvmName(name = "subScreen")
    public fun subScreen(
        title: String,
        model: ObdViewModel,
        onBack: Callback,
        onOpen: ValueCallback,
        changed: Int,
        defaults: Int,
        composer: UiComposer,
        force: Int,
    ): UnitHolder {
        return subScreenBody(title, model, onBack, onOpen, changed, defaults, composer, force)
    }

    @JvmStatic
    public fun onMoreScreenItem(context: Context, state: StateBox, key: String): UnitHolder {
        return moreScreenItemClick(context, state, key)
    }

    @JvmStatic
    @JvmName(name = "o2Page")
    public fun o2Page(model: ObdViewModel, pids: O2State): O2PageResult {
        return o2PageInner(model, pids)
    }

    @JvmStatic
    @JvmName(name = "updateAdapterSettings")
    public fun updateAdapterSettings(address: String, settings: Settings): Settings {
        return adapterSettingsUpdate(address, settings)
    }

    @JvmStatic
    public fun onAdapterSelected(model: ObdViewModel, address: String): UnitHolder {
        return adapterPageSelect(model, address)
    }

    @JvmStatic
    public fun onMoreScreenItemLanguage(onDismiss: Callback, composer: UiComposer, changed: Int): UnitHolder {
        return languageDialogButton(onDismiss, composer, changed)
    }

    @JvmStatic
    @JvmName(name = "reportsPage")
    public fun reportsPage(
        list: List<*>,
        context: Context,
        model: ObdViewModel,
        padding: InnerPadding,
        composer: UiComposer,
        changed: Int,
    ): UnitHolder {
        return reportsPageBody(list, context, model, padding, composer, changed)
    }

    @JvmStatic
    public fun openSavedReport(context: Context, file: SavedFile): UnitHolder {
        return openSavedReportInner(context, file)
    }

    @JvmStatic
    public fun invokeLanguageChanged(onSelect: ValueCallback, code: String): UnitHolder {
        return languageRowClick(onSelect, code)
    }

    @JvmStatic
    @JvmName(name = "updateSettingsFlag")
    public fun updateSettingsFlag(enabled: Boolean, settings: Settings): Settings {
        return updateSettingsFlagInner(enabled, settings)
    }

    @JvmStatic
    @JvmName(name = "readinessPage")
    public fun readinessPage(
        count: Int,
        list: ArrayList<*>,
        padding: InnerPadding,
        composer: UiComposer,
        changed: Int,
    ): UnitHolder {
        return readinessPageBody(count, list, padding, composer, changed)
    }

    @JvmStatic
    @JvmName(name = "readinessList")
    public fun readinessList(
        list: ArrayList<*>,
        context: Context,
        padding: InnerPadding,
        composer: UiComposer,
        changed: Int,
    ): UnitHolder {
        return readinessListBody(list, context, padding, composer, changed)
    }

    @JvmStatic
    @JvmName(name = "updateSettingsIndex")
    public fun updateSettingsIndex(index: Int, settings: Settings): Settings {
        return updateSettingsIndexInner(index, settings)
    }

    @JvmStatic
    public fun invokeLanguageSelected(onSelect: ValueCallback, code: String): UnitHolder {
        return languageRadioClick(onSelect, code)
    }

    @JvmStatic
    private fun LanguageDialog(onDismiss: Callback, onSelect: ValueCallback, composer: UiComposer, changed: Int) {
        val composerImpl: UiComposerImpl = composer as UiComposerImpl
        // The group key must match on every composition so the slot table lines up with the
        // previous pass.
        composerImpl.beginRestartGroup(90186570)
        var dirty: Int
        // When the caller left the onDismiss bits (1-2) unset, they are filled by comparing the
        // reference: 4 if it changed, 2 if it is the same.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composerImpl.changedRef(onDismiss)) 4 else 2)
        } else {
            dirty = changed
        }
        // The onSelect bits (4-5) are filled the same way: 32 if changed, 16 if the same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composerImpl.changedRef(onSelect)) 32 else 16)
        }
        // The dialog is skipped only when (dirty and 0x13) is 18: both parameters the same (2 +
        // 16) and bit 0 clear. For example, an unchanged onDismiss (2) with a changed onSelect
        // (32) gives 0x22, and 0x22 and 0x13 is 2, so it recomposes.
        if (composerImpl.shouldRun(dirty and 1, (dirty and 0x13) != 18)) {
            val context: Context = composerImpl.readLocal(Locals.CONTEXT) as Context
            // The current language is read from the context on each run, and the matching row is
            // shown as selected.
            val current: String = AppLocale.current(context)
            UiUtil.alertDialog(onDismiss, Lambdas.composable(309992338, ActionLambda(onDismiss, 4.toByte()), composerImpl), null, null,
                `ComposableSingletons$MoreScreenKt`.INSTANCE.`getLambda$538171542$app`(),
                Lambdas.composable(1668958167, PairLambda(onSelect, current, 13.toByte()), composerImpl), null, 0L, 0L, 0L, 0L, null, composerImpl,
                (dirty and 0xe) or 0x1b0030,
                16284)
        } else {
            composerImpl.skipGroup()
        }
        // The scope is null when nothing in the body needs restarting, and then no restart block
        // is installed.
        val scope: RestartScope? = composerImpl.finishRestartGroup()
        if (scope != null) {
            // The original changed value is stored, not dirty, so a restart recomputes the
            // parameter comparisons.
            scope.block = RestartLambda(7.toByte(), changed, onDismiss, onSelect)
        }
    }

    // Confirm button of the language dialog.
    @JvmStatic
    private fun languageDialogButton(onDismiss: Callback, composer: UiComposer, changed: Int): UnitHolder {
        // Same skip rule as the other slot lambdas: low bits equal to 2 with bit 0 clear means
        // skip.
        val shouldCompose: Boolean = (changed and 3) != 2
        val force: Int = changed and 1
        val composerImpl: UiComposerImpl = composer as UiComposerImpl
        if (composerImpl.shouldRun(force, shouldCompose)) {
            Buttons.textButton(onDismiss, null, false, null, null, null,
                `ComposableSingletons$MoreScreenKt`.INSTANCE.`getLambda$_1576484529$app`(), composerImpl, 805306368, 510)
        } else {
            composerImpl.skipGroup()
        }
        return UnitHolder.INSTANCE
    }

    // Scrollable column with one radio row per language, led by the "as phone" entry.
    @JvmStatic
    private fun languageDialogContent(onSelect: ValueCallback, current: String, composer: UiComposer, changed: Int): UnitHolder {
        val setModifier: NodeSetter = UiConst.setModifier
        val setKeyHash: NodeSetter = UiConst.setKeyHash
        val setLocals: NodeSetter = UiConst.setLocals
        val setPolicy: NodeSetter = UiConst.setMeasurePolicy
        val shouldCompose: Boolean = (changed and 3) != 2
        val force: Int = changed and 1
        val composerImpl: UiComposerImpl = composer as UiComposerImpl
        if (composerImpl.shouldRun(force, shouldCompose)) {
            val scrollState: ScrollHolder = Modifiers.rememberScroll(composerImpl)
            val base: BaseModifier = BaseModifier.INSTANCE
            val scrolled: UiModifier = Modifiers.scroll(base, scrollState, true)
            val columnPolicy: ColumnPolicy = Columns.measurePolicy(Arrangements.top, UiConst.start, composerImpl, 0)
            val columnKeyHash: Int = java.lang.Long.hashCode(composerImpl.keyHash)
            val columnLocals: LocalMap = composerImpl.localMap()
            val columnModifier: UiModifier = ModifierFactory.materialize(composerImpl, scrolled)
            // Each node is created on first insertion and reused afterwards; the property setters
            // below run in both cases, in this fixed order.
            composerImpl.beginNode()
            if (composerImpl.inserting) {
                composerImpl.createNode()
            } else {
                composerImpl.reuseNode()
            }
            NodeUpdates.set(composerImpl, setPolicy, columnPolicy)
            NodeUpdates.set(composerImpl, setLocals, columnLocals)
            NodeUpdates.set(composerImpl, setKeyHash, columnKeyHash)
            NodeUpdates.attach(composerImpl)
            NodeUpdates.set(composerImpl, setModifier, columnModifier)
            // The rows sit in a replace group so that a change in the number of languages does not
            // misalign the slots after the loop.
            composerImpl.beginReplaceGroup(1831014677)
            val asPhone: String = Res.string(composerImpl, R.string.as_phone)
            // The "as phone" entry is placed first so it leads the list, ahead of every entry in
            // AppLocale.languages.
            val options: ArrayList<*> = ListOps.plus(Lists.listOf(ValuePair("", asPhone)), AppLocale.languages)
            val size: Int = options.size
            var index = 0
            while (index < size) {
                val item: Any? = options[index]
                // The index is advanced before the item is used; the loop stops once it reaches
                // the size read above.
                index++
                val pair: ValuePair = item as ValuePair
                val code: String = pair.first as String
                val label: String = pair.second as String
                val rowBase: UiModifier = Clip.clip(Sizing.fillWidth(base, 1.0f), Shapes.rounded(10.0f))
                // A new click lambda is built only when onSelect or the row's code changed, or
                // when the slot is still empty. Each row reads exactly two slots in this order
                // (row click, then radio click), so adding or reordering slot reads here would
                // shift every later row.
                val rowChanged: Boolean = composerImpl.changed(onSelect) or composerImpl.changed(code)
                var rowClick: Any? = composerImpl.nextSlot()
                val empty: EmptyMarker = SlotMarkers.EMPTY
                // The empty marker is read once and reused for both slot checks in the row.
                if (rowChanged || rowClick === empty) {
                    rowClick = LanguagePickLambda(onSelect, code, 0.toByte())
                    composerImpl.storeSlot(rowClick)
                }
                val rowModifier: UiModifier = Padding.symmetric(Modifiers.clickable(rowBase, false, null, rowClick as Callback, 15), 0.0f, 2.0f, 1)
                val centerAlign: VerticalAlign = UiConst.centerVertically
                // Children of the row are placed from the start and centred vertically.
                val rowPolicy: RowPolicy = Rows.measurePolicy(Arrangements.start, centerAlign, composerImpl, 48)
                val rowKeyHash: Int = java.lang.Long.hashCode(composerImpl.keyHash)
                val rowLocals: LocalMap = composerImpl.localMap()
                val rowMaterialized: UiModifier = ModifierFactory.materialize(composerImpl, rowModifier)
                composerImpl.beginNode()
                if (composerImpl.inserting) {
                    composerImpl.createNode()
                } else {
                    composerImpl.reuseNode()
                }
                NodeUpdates.set(composerImpl, setPolicy, rowPolicy)
                NodeUpdates.set(composerImpl, setLocals, rowLocals)
                NodeUpdates.set(composerImpl, setKeyHash, rowKeyHash)
                NodeUpdates.attach(composerImpl)
                NodeUpdates.set(composerImpl, setModifier, rowMaterialized)
                // Exactly one row is selected when current equals one of the codes; if it matches
                // none, no radio is on.
                val selected: Boolean = UiUtil.sameValue(code, current)
                val radioChanged: Boolean = composerImpl.changed(onSelect) or composerImpl.changed(code)
                var radioClick: Any? = composerImpl.nextSlot()
                if (radioChanged || radioClick === empty) {
                    // The radio gets its own lambda, separate from the row's, so tapping either
                    // one reports the same code.
                    radioClick = LanguagePickLambda(onSelect, code, 1.toByte())
                    composerImpl.storeSlot(radioClick)
                }
                Radio.radioButton(selected, radioClick as Callback, null, false, null, composerImpl, 0)
                TextKit.text(label, null, 0L, Res.sp(16), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262126)
                // This closes the row node opened above; it must pair with that beginNode on every
                // iteration.
                composerImpl.endGroup(true)
            }
            // This closes the replace group, and the next call closes the column node, mirroring
            // the order in which they were opened.
            composerImpl.endGroup(false)
            composerImpl.endGroup(true)
        } else {
            composerImpl.skipGroup()
        }
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    private fun languageRowClick(onSelect: ValueCallback, code: String): UnitHolder {
        onSelect.invoke(code)
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    private fun languageRadioClick(onSelect: ValueCallback, code: String): UnitHolder {
        onSelect.invoke(code)
        return UnitHolder.INSTANCE
    }

    // Re-runs LanguageDialog when its scope recomposes.
    @JvmStatic
    private fun languageDialogRestart(onDismiss: Callback, onSelect: ValueCallback, flags: Int, composer: UiComposer, force: Int): UnitHolder {
        // Same forced restart as carsPageRestart, with bit 0 set so the dialog body runs again.
        LanguageDialog(onDismiss, onSelect, composer, ChangedFlags.update(flags or 1))
        return UnitHolder.INSTANCE
    }

    @JvmStatic
    @JvmName(name = "onMoreScreenClick")
    public fun onMoreScreenClick(onOpen: ValueCallback): UnitHolder {
        return moreScreenClickInner(onOpen)
    }

    @JvmStatic
    @JvmName(name = "unitsPage")
    public fun unitsPage(
        settings: Settings,
        model: ObdViewModel,
        column: ColumnContent,
        composer: UiComposer,
        changed: Int,
    ): UnitHolder {
        return unitsPageBody(settings, model, column, composer, changed)
    }
}
