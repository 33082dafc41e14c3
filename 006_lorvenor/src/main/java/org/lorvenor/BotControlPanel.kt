package org.lorvenor

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JToggleButton
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.border.TitledBorder
import net.runelite.client.ui.PluginPanel

/**
 * Side panel for controlling the bot: start/pause/stop buttons, debug toggle,
 * status line, log view and stats table.
 */
class BotControlPanel(
    private val controller : ScriptRunner,
    private val runner     : BotSession
) : PluginPanel(), BotListener {

    // ── UI Components ──────────────────────────────────────────────────────
    private val startButton   = JButton(decodeString(-1066, 5836))
    private val pauseButton   = JButton(decodeString(-1034, -30066))
    private val stopButton    = JButton(decodeString(-1075, 7327))
    private val debugToggle   = JToggleButton(decodeString(-1036, -25809))
    private val statusLabel   = JLabel(decodeString(-1076, 17836))
    private val detailsButton = JButton(decodeString(-1088, 29550))
    private val logArea       = JTextArea()
    private val logScroll     = JScrollPane(logArea)
    private val viewLogButton = JButton(decodeString(-1070, 24815))
    private val statsPanel    = JPanel(GridLayout(0, 2))
    private val statsScroll   = JScrollPane(statsPanel)

    init {
        // Root layout
        layout = BorderLayout()
        border = EmptyBorder(10, 10, 10, 10)

        // ── Header ─────────────────────────────────────────────────────────
        val headerPanel = JPanel(BorderLayout()).apply {
            border = EmptyBorder(0, 0, 10, 0)
            val header = JLabel(decodeString(-1077, 4485)).apply {
                horizontalAlignment = SwingConstants.CENTER
                font = Font(decodeString(-1057, 3984), Font.BOLD, 16)
                foreground = Color(220, 220, 220)
                border = EmptyBorder(5, 0, 5, 0)
            }
            add(header, decodeString(-1058, -17942))
        }
        add(headerPanel, decodeString(-1069, -12408))

        val mainPanel = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(5, 5, 5, 5)

            // ── Control Panel Group ───────────────────────────────────────
            val controlGroup = JPanel(BorderLayout()).apply {
                border = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    decodeString(-1081, -486),
                    TitledBorder.LEFT,
                    TitledBorder.TOP
                )

                // Debug toggle
                val debugPanel = JPanel(FlowLayout(FlowLayout.CENTER)).apply {
                    border = EmptyBorder(5, 0, 5, 0)
                    debugToggle.isSelected = runner.isDebugEnabled()
                    debugToggle.addActionListener(::onDebugToggled)
                    debugToggle.font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                    debugToggle.background = Color(60, 63, 65)
                    debugToggle.foreground = Color(220, 220, 220)
                    debugToggle.border = BorderFactory.createEmptyBorder(4, 8, 4, 8)
                    debugToggle.isFocusPainted = false
                    add(debugToggle)
                }
                add(debugPanel, decodeString(-1068, -19486))

                // Control buttons
                val buttonPanel = JPanel(GridLayout(1, 3, 8, 0)).apply {
                    border = EmptyBorder(5, 10, 10, 10)
                    startButton.addActionListener(::onStartClicked)
                    startButton.font = Font(decodeString(-1065, 22632), Font.BOLD, 12)
                    startButton.margin = Insets(6, 8, 6, 8)
                    startButton.isFocusPainted = false
                    startButton.foreground = Color.WHITE

                    pauseButton.addActionListener(::onPauseClicked)
                    pauseButton.font = Font(decodeString(-1065, 22632), Font.BOLD, 12)
                    pauseButton.margin = Insets(6, 8, 6, 8)
                    pauseButton.isFocusPainted = false
                    pauseButton.foreground = Color.WHITE

                    stopButton.addActionListener(::onStopClicked)
                    stopButton.font = Font(decodeString(-1065, 22632), Font.BOLD, 12)
                    stopButton.margin = Insets(6, 8, 6, 8)
                    stopButton.isFocusPainted = false
                    stopButton.foreground = Color.WHITE

                    add(startButton)
                    add(pauseButton)
                    add(stopButton)
                }
                add(buttonPanel, decodeString(-1063, 28101))

                // Status panel
                val statusPanelInner = JPanel().apply {
                    layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    border = EmptyBorder(5, 10, 5, 10)

                    val statusRow = JPanel(BorderLayout()).apply {
                        border = EmptyBorder(0, 0, 5, 0)
                        statusLabel.font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                        add(statusLabel, decodeString(-1082, -17691))
                    }

                    val detailsRow = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
                        detailsButton.addActionListener(::onDetailsClicked)
                        detailsButton.font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                        detailsButton.margin = Insets(4, 8, 4, 8)
                        detailsButton.isFocusPainted = false
                        add(detailsButton)
                    }
                    add(statusRow)
                    add(detailsRow)
                }
                add(statusPanelInner, decodeString(-1033, -13429))
            }
            add(controlGroup)

            add(Box.createRigidArea(Dimension(0, 10)))

            // ── Log Panel Group ───────────────────────────────────────────
            val logGroup = JPanel(BorderLayout()).apply {
                border = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    decodeString(-1037, 15447),
                    TitledBorder.LEFT,
                    TitledBorder.TOP
                )

                logArea.apply {
                    isEditable = false
                    lineWrap = true
                    wrapStyleWord = true
                    font = Font(decodeString(-1083, -7342), Font.PLAIN, 12)
                    background = Color(43, 43, 43)
                    foreground = Color(187, 187, 187)
                    border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
                }

                logScroll.preferredSize = Dimension(205, 150)
                logScroll.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                logScroll.border = BorderFactory.createEmptyBorder()

                val logScrollHandler = ScrollHandler(logScroll)

                val logControlPanel = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
                    viewLogButton.addActionListener(::onViewLogClicked)
                    viewLogButton.font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                    viewLogButton.margin = Insets(4, 8, 4, 8)
                    viewLogButton.isFocusPainted = false
                    add(viewLogButton)
                }

                add(logScroll, decodeString(-1063, 28101))
                add(logControlPanel, decodeString(-1084, -23918))
            }
            add(logGroup)

            add(Box.createRigidArea(Dimension(0, 10)))

            // ── Stats Panel Group ─────────────────────────────────────────
            val statsGroup = JPanel(BorderLayout()).apply {
                border = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    decodeString(-1072, 1596),
                    TitledBorder.LEFT,
                    TitledBorder.TOP
                )

                statsPanel.background = Color(43, 43, 43)
                statsScroll.preferredSize = Dimension(205, 100)
                statsScroll.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                statsScroll.border = BorderFactory.createEmptyBorder()

                add(statsScroll, decodeString(-1063, 28101))
            }
            add(statsGroup)
        }

        add(mainPanel, decodeString(-1063, 28101))

        // Wire runner
        runner.addListener(this)
        scheduleButtonUpdate()
    }

    fun removeLogListener(listener: BotListener) = runner.removeListener(listener)

    fun reset() {
        runner.reset()
        runner.removeListener(this)
    }

    // ── BotListener callbacks ─────────────────────────────────────────
    override fun onStatusChanged(item: FlaggedItem?, state: BotState) = SwingUtilities.invokeLater {
        when (state) {
            BotState.RUNNING -> {
                val scriptName = item?.scriptName()
                statusLabel.text = if (scriptName != null) {
                    decodeString(-1039, -704) + scriptName
                } else {
                    decodeString(-1079, -7563)
                }
            }
            BotState.PAUSED -> {
                val scriptName = item?.scriptName()
                statusLabel.text = if (scriptName != null) {
                    decodeString(-1073, -1425) + scriptName
                } else {
                    decodeString(-1074, 1089)
                }
            }
            BotState.STOPPED -> statusLabel.text = decodeString(-1071, -2301)
        }
        scheduleButtonUpdate()
    }

    override fun onToggleChanged(enabled: Boolean) = SwingUtilities.invokeLater {
        debugToggle.isSelected = enabled
        debugToggle.text = if (enabled) decodeString(-1062, 4894) else decodeString(-1059, 5991)
    }

    override fun onLogUpdated(list: List<String>) = SwingUtilities.invokeLater {
        logArea.text = list.joinToString("\n")
    }

    override fun onStatsUpdated(map: Map<String, String>) = SwingUtilities.invokeLater {
        statsPanel.removeAll()
        
        map.forEach { (stat, value) ->
            val statLabel = JLabel(stat).apply {
                font = Font(decodeString(-1065, 22632), Font.BOLD, 12)
                foreground = Color(200, 200, 200)
                border = EmptyBorder(3, 5, 3, 5)
            }
            val valueLabel = JLabel(value).apply {
                font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                foreground = Color(180, 180, 180)
                border = EmptyBorder(3, 5, 3, 5)
            }
            statsPanel.add(statLabel)
            statsPanel.add(valueLabel)
        }
        
        statsPanel.revalidate()
        statsPanel.repaint()
    }

    // ── Actions ────────────────────────────────────────────────────────────
    private fun onDebugToggled(e: ActionEvent) =
        runner.setDebugEnabled(debugToggle.isSelected)

    private fun onStartClicked(e: ActionEvent) {
        when {
            runner.currentState() == BotState.STOPPED -> StartDialog(this, controller, runner).showDialog()
            runner.currentState() == BotState.PAUSED  -> controller.resume()
            else                                      -> Unit
        }
    }

    private fun onPauseClicked(e: ActionEvent) = controller.pause()
    private fun onStopClicked(e : ActionEvent)  = controller.stop()

    private fun onDetailsClicked(e: ActionEvent) {
        DetailsDialog(this, runner).showDialog()
    }

    private fun onViewLogClicked(e: ActionEvent) {
        showLogWindow()
    }

    private fun showLogWindow() {
        val logWindow = JFrame(decodeString(-1085, 30622))
        logWindow.layout = BorderLayout()

        val logTextArea = JTextArea().apply {
            isEditable = false
            lineWrap = true
            wrapStyleWord = true
            font = Font(decodeString(-1067, 27382), Font.PLAIN, 12)
            background = Color(43, 43, 43)
            foreground = Color(187, 187, 187)
            border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
            text = runner.logLines().joinToString("\n")
        }
        
        val mainPanel = JPanel(BorderLayout()).apply {
            border = EmptyBorder(10, 10, 10, 10)
            
            // Header
            val headerPanel = JPanel(BorderLayout()).apply {
                border = EmptyBorder(0, 0, 10, 0)
                val header = JLabel(decodeString(-1035, -12763)).apply {
                    horizontalAlignment = SwingConstants.CENTER
                    font = Font(decodeString(-1065, 22632), Font.BOLD, 16)
                    foreground = Color(220, 220, 220)
                    border = EmptyBorder(5, 0, 5, 0)
                }
                add(header, decodeString(-1063, 28101))
            }
            
            // Log display
            val logDisplayPanel = JPanel(BorderLayout()).apply {
                border = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    decodeString(-1040, 25034),
                    TitledBorder.LEFT,
                    TitledBorder.TOP
                )
                
                val logScrollPane = JScrollPane(logTextArea).apply {
                    preferredSize = Dimension(600, 400)
                    verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                    border = BorderFactory.createEmptyBorder()
                }
                
                val logScrollHandler = ScrollHandler(logScrollPane)
                
                // Control buttons
                val logControlPanel = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
                    val reloadButton = JButton(decodeString(-1064, 4732)).apply {
                        font = Font(decodeString(-1065, 22632), Font.PLAIN, 12)
                        margin = Insets(4, 8, 4, 8)
                        isFocusPainted = false
                        addActionListener { runner.refreshLogs() }
                    }
                    add(reloadButton)
                }
                
                add(logScrollPane, decodeString(-1063, 28101))
                add(logControlPanel, decodeString(-1084, -23918))
            }
            
            add(headerPanel, decodeString(-1068, -19486))
            add(logDisplayPanel, decodeString(-1063, 28101))
        }
        
        logWindow.add(mainPanel)
        
        // Update log display when log changes
        val logListener = LogAreaListener(logTextArea)
        runner.addListener(logListener)
        
        // Clean up when window closes
        logWindow.addWindowListener(LogWindowListener(this, logListener))
        
        logWindow.setSize(Dimension(700, 500))
        logWindow.setLocationRelativeTo(null)
        logWindow.isVisible = true
    }

    // ── Helpers ────────────────────────────────────────────────────────────
    private fun scheduleButtonUpdate() = SwingUtilities.invokeLater { updateButtons() }

    private fun updateButtons() {
        val state = runner.currentState()
        val running = state != BotState.STOPPED
        val paused = state == BotState.PAUSED

        startButton.isEnabled = !running || paused
        startButton.text = if (paused) decodeString(-1080, -21907) else decodeString(-1060, -3426)
        pauseButton.isEnabled = running && !paused
        stopButton.isEnabled = running

        // Update button colors based on state
        startButton.background = if (startButton.isEnabled) Color(76, 175, 80) else Color(60, 63, 65)
        startButton.foreground = if (startButton.isEnabled) Color.WHITE else Color(120, 120, 120)
        
        pauseButton.background = if (pauseButton.isEnabled) Color(255, 193, 7) else Color(60, 63, 65)
        pauseButton.foreground = if (pauseButton.isEnabled) Color.WHITE else Color(120, 120, 120)
        
        stopButton.background = if (stopButton.isEnabled) Color(244, 67, 54) else Color(60, 63, 65)
        stopButton.foreground = if (stopButton.isEnabled) Color.WHITE else Color(120, 120, 120)
    }

    companion object {
        const val BUTTON_GAP = 8

        // Per-position XOR masks used when unpacking the packed string table
        private val UNPACK_MASKS = intArrayOf(20, 73, 9, 112, 16, 31, 88)

        // Seed table, indexed by the first character of an encrypted string
        private val SEED_TABLE = intArrayOf(
            185, 126, 104, 103, 62, 31, 23, 246, 25, 3,
            248, 81, 0, 59, 242, 158, 16, 238, 29, 127,
            129, 236, 10, 209, 233, 35, 122, 105, 93, 231,
            195, 69, 254, 234, 46, 55, 114, 89, 244, 6,
            190, 137, 110, 82, 188, 5, 239, 97, 160, 70,
            118, 222, 240, 187, 30, 155, 138, 12, 119, 128,
            28, 71, 136, 106, 200, 211, 140, 109, 41, 94,
            192, 132, 179, 213, 142, 51, 34, 163, 117, 203,
            212, 14, 169, 113, 174, 44, 207, 232, 21, 38,
            15, 146, 227, 144, 91, 92, 36, 102, 79, 143,
            124, 204, 68, 228, 54, 181, 241, 135, 116, 210,
            193, 57, 78, 74, 45, 42, 170, 177, 40, 161,
            191, 224, 58, 149, 153, 205, 72, 206, 186, 217,
            166, 52, 172, 101, 123, 98, 243, 32, 67, 19,
            173, 11, 60, 167, 49, 250, 165, 178, 73, 229,
            189, 218, 76, 18, 235, 88, 199, 168, 24, 245,
            27, 107, 156, 249, 130, 220, 154, 145, 2, 223,
            80, 7, 53, 180, 8, 111, 176, 230, 50, 216,
            100, 255, 121, 115, 99, 198, 47, 215, 95, 164,
            201, 214, 87, 75, 9, 196, 150, 141, 221, 134,
            253, 147, 13, 182, 162, 63, 83, 131, 152, 65,
            237, 202, 39, 43, 148, 226, 171, 251, 139, 157,
            64, 133, 125, 159, 85, 247, 77, 33, 26, 4,
            197, 22, 252, 66, 208, 183, 108, 20, 56, 48,
            61, 84, 96, 37, 120, 1, 112, 151, 17, 219,
            90, 194, 225, 184, 175, 86
        )

        private val encryptedStrings: Array<String?> = unpackStrings()
        private val decodedStrings = arrayOfNulls<String>(40)

        // Splits the two packed, length-prefixed blobs into the encrypted string table
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(40)
            var count = 0
            var data = ""
            var key = 59
            var length = 5
            var pos = -1
            var secondPart = false
            if (data.length > 0)
            while (true) {
                pos++
                val chars = data.substring(pos, pos + length).toCharArray()
                var i = 0
                do {
                    chars[i] = (chars[i].code xor (key xor UNPACK_MASKS[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                strings[count++] = String(chars).intern()
                pos += length
                if (pos < data.length) {
                    length = data[pos].code
                    continue
                }
                if (secondPart) break
                data = ""
                key = 42
                length = 10
                pos = -1
                secondPart = true
            }
            return strings
        }

        private fun decodeString(id: Int, key: Int): String {
            val index = (id xor 0xfffffbd3.toInt()) and 0xffff
            if (encryptedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val seed = SEED_TABLE[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
