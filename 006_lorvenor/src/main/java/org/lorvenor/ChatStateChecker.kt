package org.lorvenor

import net.runelite.api.widgets.Widget

class ChatStateChecker(private val client: ClientContext) {

    fun isChatOpen(): Boolean {
        ArgsSource.getArgs() ?: return false
        val message = client.currentMessage() ?: return false
        val text = message.text() ?: return false
        return matchesChatText(text)
    }

    fun hasChatText(): Boolean {
        ArgsSource.getArgs() ?: return false
        val sequence = client.currentMessage()?.text() ?: return false
        return sequence.isNotBlank()
    }

    fun matchesChatText(input: String?): Boolean {
        ArgsSource.getArgs() ?: return false
        var text = input ?: return false
        if (text.length < 4) {
            val pad = 4 - text.length
            val builder = StringBuilder(text)
            repeat(pad) { builder.insert(0, "") }
            text = builder.toString()
        }
        if (!client.widgets().isSlotSet(CHAT_GROUP)) return false
        var i = countFilledSlots()
        while (i < 4) {
            val c = text[i].toString()
            var found: Widget? = null
            var idx = LIST_GROUP
            while (idx <= LIST_CHILD) {
                val candidate = client.widgets().widget(CHAT_GROUP, idx)
                if (candidate == null) {
                    idx += LIST_ROW_COUNT
                    continue
                }
                val children = candidate.children
                if (children == null || children.size < 2) {
                    idx += LIST_ROW_COUNT
                    continue
                }
                val label = children[1].text
                if (label == null) {
                    idx += LIST_ROW_COUNT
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
                idx += LIST_ROW_COUNT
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
        val tr = client.widgets().widget(CHAT_GROUP, 0) ?: return false
        val parent = tr.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(tr, client.worldView())
    }

    fun isListOpen(): Boolean {
        ArgsSource.getArgs()
        val tr = client.widgets().widget(CHAT_GROUP, CHAT_CHILD) ?: return false
        val parent = tr.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(tr, client.worldView())
    }

    fun isPanelHidden(): Boolean {
        ArgsSource.getArgs()
        val tr = client.widgets().widget(CHAT_GROUP, CHAT_CHILD) ?: return true
        val parent = tr.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return true
        if (WidgetUtils.isVisible(tr, client.worldView())) return true
        if (!client.widgetManager().scroll(tr)) return false
        return client.timing().waitUntil(3000) { !isListOpen() }
    }

    fun isListSelected(): Boolean {
        ArgsSource.getArgs()
        val tr = client.widgets().widget(TAB_GROUP, TAB_CHILD) ?: return false
        val parent = tr.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        return !WidgetUtils.isVisible(tr, client.worldView())
    }

    fun isPanelVisible(): Boolean {
        ArgsSource.getArgs()
        val tr = client.widgets().widget(TAB_GROUP, TAB_CHILD) ?: return false
        val parent = tr.parent
        if (WidgetUtils.isVisible(parent, client.worldView())) return false
        if (WidgetUtils.isVisible(tr, client.worldView())) return false
        if (!client.widgetManager().scroll(tr)) return false
        return client.timing().waitUntil(3000) { !isListSelected() }
    }

    private fun countFilledSlots(): Int {
        ArgsSource.getArgs()
        for (i in 3..6) {
            val tr = client.widgets().widget(CHAT_GROUP, i) ?: return i - 3
            val text = tr.text ?: return i - 3
            if (text == "") return i - 3
        }
        return 4
    }

    companion object {
        @JvmField
        val MAX_RETRIES = 8
        const val TAB_GROUP = 14
        const val CHAT_GROUP = 213
        const val TAB_CHILD = 33
        const val CHAT_CHILD = 221
        const val LIST_GROUP = 16
        const val LIST_CHILD = 34
        const val LIST_ROW_COUNT = 2
    }
}
