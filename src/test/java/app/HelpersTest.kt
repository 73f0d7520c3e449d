/*
 * Checks that CloseOnCancel closes its Closeable when called with a cause and accepts a null
 * Closeable with a null cause, and that a Function3 is a Kotlin function that invokes its lambda.
 */
package app

import app.functions.Function3
import com.tools.free.fast.privatemaster.ex.CloseOnCancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.Closeable

class HelpersTest {
    @Test
    fun closeOnCancelClosesAndFunctionTypesInvoke() {
        var closed = 0
        CloseOnCancel(Closeable { closed++ })(IllegalStateException())
        CloseOnCancel(null)(null)
        // Two calls give one close: the call with the null Closeable must do nothing and not
        // throw.
        assertEquals(1, closed)
        val join: Function3<String, String, String, String> = Function3 { a, b, c -> a + b + c }
        assertTrue(join is kotlin.Function<*>)
        assertEquals("abc", join.invoke("a", "b", "c"))
    }
}
