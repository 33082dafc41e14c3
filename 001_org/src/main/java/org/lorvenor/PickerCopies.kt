package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogWindowScope

/*
 * The other parts' script-picker windows (001 showDialog, 004 LorvenorDialog.ShowDialog) show
 * the canonical content, 004 SearchDialogContent, under their names. Their callbacks take a profile that
 * is never null: no picked profile is handed on as a profile without a name.
 */

/** 001's names for the catalogue, a listed script and a profile. */
typealias PathResolver = ScriptCatalogue
typealias SelectedEntry = FlaggedItem
typealias ContentScope = SettingsProfile

/** 001's picker content: the profile row shows when [enableOpenDirectoryButton], preselecting [defaultDirectory]. */
@Composable
fun DialogWindowScope.DialogContent(
    pathResolver: PathResolver,
    enableOpenDirectoryButton: Boolean,
    defaultDirectory: String?,
    parent: Modifier,
    onSelected: (SelectedEntry, ContentScope, String) -> Unit,
) {
    with(pickerContent(pathResolver, enableOpenDirectoryButton, defaultDirectory.orEmpty(), parent) { item, profile, args ->
        onSelected(item, profile ?: SettingsProfile(null), args)
    }) { Content() }
}

/** 004 `LorvenorDialog`'s call: the profile row shows when [visible], preselecting [title]. */
@Composable
fun DialogWindowScope.SearchDialogContent(
    keys: ScriptCatalogue,
    visible: Boolean,
    title: String?,
    modifier: Modifier,
    content: (FlaggedItem, SettingsProfile, String) -> Unit,
) = DialogContent(keys, visible, title, modifier, content)

/** Builds the picker content outside a dialog's scope, where [SearchDialogContent] names the class alone. */
fun pickerContent(
    model: ScriptCatalogue,
    expanded: Boolean,
    initialSelection: String,
    modifier: Modifier,
    onConfirm: (ScriptListing, SettingsProfile?, String) -> Unit,
) = SearchDialogContent(model, expanded, initialSelection, modifier, onConfirm)
