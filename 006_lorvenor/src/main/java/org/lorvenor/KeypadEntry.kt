package org.lorvenor

import net.runelite.api.widgets.Widget

class KeypadEntry(private val client: ClientContext) {

    fun enterTypedCode(): Boolean {
        ArgsSource.getArgs() ?: return false
        val message = client.currentMessage() ?: return false
        val text = message.text() ?: return false
        return enterCode(text)
    }

    fun hasChatText(): Boolean {
        ArgsSource.getArgs() ?: return false
        val sequence = client.currentMessage()?.text() ?: return false
        return sequence.isNotBlank()
    }

    fun enterCode(input: String?): Boolean {
        ArgsSource.getArgs() ?: return false
        var text = input ?: return false
        if (text.length < 4) {
            val pad = 4 - text.length
            val builder = StringBuilder(text)
            repeat(pad) { builder.insert(0, "") }
            text = builder.toString()
        }
        if (!client.widgets().isSlotSet(KEYPAD_GROUP)) return false
        var i = countFilledSlots()
        while (i < 4) {
            val c = text[i].toString()
            var found: Widget? = null
            var idx = FIRST_BUTTON
            while (idx <= LAST_BUTTON) {
                val candidate = client.widgets().widget(KEYPAD_GROUP, idx)
                if (candidate == null) {
                    idx += BUTTON_STEP
                    continue
                }
                val children = candidate.children
                if (children == null || children.size < 2) {
                    idx += BUTTON_STEP
                    continue
                }
                val label = children[1].text
                if (label == null) {
                    idx += BUTTON_STEP
                    continue
                }
                if (label == c) {
                    found = children[0]
                    break
                }
                // A row with a blank label is remembered when its parent passes the visibility check,
                // but the scan goes on looking for an exact match
                if (label.trim { it <= ' ' }.isEmpty()) {
                    val parent = children[1].parent
                    if (WidgetUtils.isVisible(parent, client.worldView())) {
                        found = children[0]
                    }
                }
                idx += BUTTON_STEP
            }
            if (found != null) {
                val filled = countFilledSlots()
                client.widgetManager().scroll(found)
                if (i < 3) {
                    client.timing().waitUntil(4000) { countFilledSlots() != filled }
                    client.timing().sleep(RandomUtil.boundedGaussian(600, 1400, 1000, 200))
                } else if (client.timing().waitUntil(5000) { !isTabSelected() }) {
                    client.timing().sleep(RandomUtil.gaussian(350, 50))
                }
            }
            i++
        }
        if (isTabSelected()) {
            return false
        }
        return client.paused().isInvalid()
    }

    fun isTabSelected(): Boolean {
        ArgsSource.getArgs()
        val panelWidget = client.widgets().widget(KEYPAD_GROUP, 0) ?: return false
        val parent = panelWidget.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(panelWidget, client.worldView())
    }

    fun isListOpen(): Boolean {
        ArgsSource.getArgs()
        val panelWidget = client.widgets().widget(KEYPAD_GROUP, KEYPAD_CHILD) ?: return false
        val parent = panelWidget.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(panelWidget, client.worldView())
    }

    fun isPanelHidden(): Boolean {
        ArgsSource.getArgs()
        val panelWidget = client.widgets().widget(KEYPAD_GROUP, KEYPAD_CHILD) ?: return true
        val parent = panelWidget.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return true
        if (WidgetUtils.isVisible(panelWidget, client.worldView())) return true
        if (!client.widgetManager().scroll(panelWidget)) return false
        return client.timing().waitUntil(3000) { !isListOpen() }
    }

    fun isListSelected(): Boolean {
        ArgsSource.getArgs()
        val panelWidget = client.widgets().widget(TAB_GROUP, TAB_CHILD) ?: return false
        val parent = panelWidget.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(panelWidget, client.worldView())
    }

    fun isPanelVisible(): Boolean {
        ArgsSource.getArgs()
        val panelWidget = client.widgets().widget(TAB_GROUP, TAB_CHILD) ?: return false
        val parent = panelWidget.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        if (WidgetUtils.isVisible(panelWidget, client.worldView())) return false
        if (!client.widgetManager().scroll(panelWidget)) return false
        return client.timing().waitUntil(3000) { !isListSelected() }
    }

    private fun countFilledSlots(): Int {
        ArgsSource.getArgs()
        for (i in 3..6) {
            val slotWidget = client.widgets().widget(KEYPAD_GROUP, i) ?: return i - 3
            val text = slotWidget.text ?: return i - 3
            if (text == "") return i - 3
        }
        return 4
    }

    companion object {
        @JvmField
        val MAX_RETRIES = 8
        const val TAB_GROUP = 14
        const val KEYPAD_GROUP = 213
        const val TAB_CHILD = 33
        const val KEYPAD_CHILD = 221
        const val FIRST_BUTTON = 16
        const val LAST_BUTTON = 34
        const val BUTTON_STEP = 2
    }
}
