/*
 * Runs the cart screen under Robolectric against a local cart sync server whose port comes from
 * the configured integration URL. Before each test, three cart lines for one email are pushed, one
 * of them with a variant the shop does not know, and the stored sync number must then be 1. The
 * helpers build cart items from the in-memory shop and poll the main looper until a condition
 * holds.
 */
package co.belvirex.app.cart.modules.cart

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import co.belvirex.app.R
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.utils.dataSources.consistentcart.ConsistentCartDataSource
import co.belvirex.app.utils.enums.IntegrationsValues
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.stubs.ConsistentCartServer
import co.belvirex.stubs.StorefrontServer
import com.shopify.buy3.Storefront.ProductVariant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.URI

fun cartItem(number: Int, count: Int) =
    StorefrontServer.findVariants(listOf("gid://shopify/ProductVariant/$number")).single().let { CartItem(it.product, it, count) }

/**
 * Checks up to tries + 1 times, 20 ms apart, running queued main-looper work before each check. It
 * returns false if the condition never holds, after about 5 seconds by default.
 */
fun waitFor(tries: Int = 250, condition: () -> Boolean) = (0..tries).any {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    /**
     * A new server for each test starts with empty remote carts, and tearDown must stop it to free
     * the port.
     */
    private val server = ConsistentCartServer(URI(IntegrationsValues.CONSISTENT_CART.url!!).port)
    private val email = "ada@example.com"
    /**
     * Same product and price as variant 1, but the id has an extra 9, so the shop does not know
     * it.
     */
    private val notInShop = cartItem(1, 5).run { CartItem(product, ProductVariant("${variant!!.id}9", product!!, variant.price, null, true), 5) }

    @Before
    fun push() {
        var pushed = false
        ConsistentCartDataSource.pushCart(email, listOf(notInShop, cartItem(1, 1), cartItem(2, 3)), { pushed = true }, null)
        assertTrue(waitFor { pushed })
        assertEquals(1, PreferencesHelper.syncNumber)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun startShowsTheNewerRemoteCartAndPrintsTheScreen() {
        // Sets the stored sync number below the 1 the push produced, and sets an email so
        // fetchCart runs.
        PreferencesHelper.syncNumber = 0
        PreferencesHelper.email = email
        val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        // 4 is 1 of variant 1 plus 3 of variant 2; the line the shop does not know is left out.
        assertTrue(waitFor { CartRepository.itemsCountLiveData.value == 4 })
        activity.requireViewById<TextView>(R.id.checkout).performClick()
        val screen = activity.requireViewById<TextView>(R.id.final_subtotal).parent as ViewGroup
        // Each child shows its text, or its hint when the text is empty. Every child of the
        // subtotal's parent must be a TextView, or the cast throws.
        val texts = (0 until screen.childCount).map { (screen.getChildAt(it) as TextView).run { text.ifEmpty { hint ?: "" } } }
        println(texts)
        // The first child shows a currency string, which starts with $ under a US default locale.
        assertTrue(texts[0].startsWith("$"))
        activity.finish()
        // 95.00 is 20.00 plus 3 × 25.00, logged by finish through cartClosed.
        assertEquals("cart_closed items=4 subtotal=95.00", ShadowLog.getLogsForTag("Analytics").last().msg)
    }

    @Test
    fun fetchNeedsAnOlderStoredSyncNumber() {
        var fetched: List<CartItem>? = null
        // Each fetch waits at most 51 polls, about a second, for its callback.
        val fetch = {
            ConsistentCartDataSource.fetchConsistentCart(email, { fetched = it }, null)
            waitFor(50) { fetched != null }
        }
        fetch()
        PreferencesHelper.syncNumber = null
        fetch()
        // Both fetches write the same variable, so null here means neither of them called success.
        assertNull(fetched)
    }
}
