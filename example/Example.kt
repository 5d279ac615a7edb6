/*
 * Prints the modifier each Box and Text call receives, covering defaulted, passed, chained and
 * nested calls from Screen plus one call from a plain function, so the printed lines show how
 * every modifier arrives.
 */
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// A modifier element that shows where a given modifier ends up.
data class Given(val name: String) : Modifier.Element

@Composable
fun Box(name: String, modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) {
    println("$name got $modifier")
    content()
}

@Composable
fun Text(text: String, modifier: Modifier = Modifier) {
    println("Text \"$text\" got $modifier")
}

@Composable
fun Screen() {
    Box("defaulted")
    Box("given", modifier = Given("given"))
    Box("then", modifier = Modifier.then(Given("chained")))
    Box("outer") {
        Box("inside a lambda")
    }
    Text(text = "Hello")
}

fun plainFunction() {
    Box("from a plain function")
}

fun main() {
    Screen()
    plainFunction()
}
