package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/*
 * A row of the script-control panel as the toolbar icons read it (the panel itself is in no part): whether
 * its script runs, is paused, is picked. Each part reaches the same flags through its own chain: 004
 * `ItemState.options.state.runningState`, 003 `ListItem.session.status.running`, 001
 * `Choice.state.icons.active`.
 */

/** Running and paused flags of a row's script (004). */
class RunStates(
    val runningState: MutableState<Boolean> = mutableStateOf(false),
    val pausedState: MutableState<Boolean> = mutableStateOf(false),
)

/** A row's options: its run flags and whether it is picked (004 `SelectionIndicator`). */
class ItemOptions(val state: RunStates = RunStates(), val enabledState: MutableState<Boolean> = mutableStateOf(false))

/** A row's controller, which shares the row's run flags (004 `PauseIconRenderer`). */
class ItemController(val state: RunStates)

/** 004's row. */
class ItemState(val options: ItemOptions = ItemOptions()) {
    val controller = ItemController(options.state)
}

/** 003's row, nested so that it does not take the name of 002's dialog option `ListItem`. */
object ScriptRows {
    class Status(val running: MutableState<Boolean> = mutableStateOf(false), val paused: MutableState<Boolean> = mutableStateOf(false))
    class Session(val status: Status = Status())
    class Selection(val selected: MutableState<Boolean> = mutableStateOf(false))
    class ListItem(val session: Session = Session(), val selection: Selection = Selection())
}

/** 001's row: `icons.active` is whether it runs, `icons.visible` whether it is paused. */
class StateIcons(val active: MutableState<Boolean> = mutableStateOf(false), val visible: MutableState<Boolean> = mutableStateOf(false))

class ButtonState(val icons: StateIcons = StateIcons())

class Choice(val state: ButtonState = ButtonState())

/** Whether an expandable section is open (003 `CollapsibleSection`, 004 `ExpandableSection`). */
object ExpandableSection {
    @JvmStatic fun isExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value
}

/** 003's name for [ExpandableSection]. */
object CollapsibleSection {
    @JvmStatic fun isExpanded(expanded: MutableState<Boolean>): Boolean = ExpandableSection.isExpanded(expanded)
}
