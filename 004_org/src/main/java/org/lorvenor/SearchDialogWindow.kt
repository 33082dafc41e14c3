package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogWindowScope

/**
 * Shows [SearchDialogContent] under the names 002 [AppDialog] calls it with: the profile row shows
 * when [isActive], preselecting [query].
 */
@Composable
fun DialogWindowScope.SearchDialogContent(
    viewModel: DialogViewModel,
    query: String?,
    modifier: Modifier,
    isActive: Boolean,
    onSelect: (DialogItem, ItemOption?, String?) -> Unit,
) {
    with(pickerContent(viewModel, isActive, query ?: "", modifier, onSelect)) { Content() }
}
