package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

/** Runs a check's main class in a new JVM under xvfb-run (a real window needs a display) and gives what it printed. */
fun underDisplay(mainClass: String, vararg args: String): String {
    val java = ProcessHandle.current().info().command().get()
    val run = ProcessBuilder("xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"), mainClass, *args)
        .redirectErrorStream(true).start()
    return run.inputStream.bufferedReader().readText()
}

/** Renders a composable off screen and reaches its nodes through their semantics, as a UI test does. */
class Scene(width: Int, height: Int, content: @Composable () -> Unit) {
    val scene = ImageComposeScene(width, height, content = content)

    fun nodes(): List<SemanticsNode> {
        Snapshot.sendApplyNotifications()
        scene.render()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        scene.semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    fun texts(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    fun type(text: String, field: Int = 0) {
        nodes().filter { SemanticsActions.SetText in it.config }[field].config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    }

    /** Clicks the clickable node that holds [label] (or is the [index]th clickable). */
    fun click(label: String? = null, index: Int = 0) {
        val all = nodes()
        val hits = all.filter { SemanticsActions.OnClick in it.config }.filter { n ->
            label == null || n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
                all.any { c -> c.parent?.id == n.id && c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        }
        hits[index].config[SemanticsActions.OnClick].action!!()
    }

    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out; texts: ${texts()}" }
            Thread.sleep(20)
        }
    }
}
