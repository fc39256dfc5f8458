// Stand-in for a phone running the app with its Flutter side: starts the backend stand-in, then the app under
// Robolectric, and plays the Dart side from standard input, one line each:
//   <method> <JSON arguments>   a call on channel "shopu"; its reply is printed as "<method> -> <JSON>"
//   tap <id name or text> | type <id name> <text> | back | screen   act on the screen in front
package host

import backend.Backend
import com.google.gson.Gson
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val phone = Phone(File(System.getProperty("shopuu.gallery")))
        println("started: ${phone.front.javaClass.simpleName}")
        for (line in generateSequence(::readLine).map { it.trim() }.filter { it.isNotEmpty() }) {
            val command = line.substringBefore(" ")
            val rest = line.substringAfter(" ", "")
            when (command) {
                "tap" -> phone.tap(rest)
                "type" -> phone.type(rest.substringBefore(" "), rest.substringAfter(" ", ""))
                "back" -> phone.back()
                "screen" -> println(phone.screen())
                else -> phone.call(command, if (rest.isEmpty()) null else Gson().fromJson(rest, Map::class.java)) {
                    println("$command -> ${Gson().toJson(it)}")
                }
            }
        }
    }
}

fun main(args: Array<String>) {
    Backend()
    System.setProperty("shopuu.gallery", args.firstOrNull() ?: "stubs/gallery")
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
