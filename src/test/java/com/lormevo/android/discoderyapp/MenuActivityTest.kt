/*
 * Robolectric tests of the menu screen against a MockWebServer on port 3000 that imitates the
 * menus endpoint. The server filters 13 items by the q parameter, pages them three at a time and
 * reports the full match count in X-Total-Count. MenuStart renders one screen for a category given
 * as JSON, prints its visible texts and saves a PNG. The helpers open an activity, drain the main
 * looper with real delays so background responses arrive, and collect shown texts depth first.
 */
package com.lormevo.android.discoderyapp

import android.app.Activity
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.*
import com.google.gson.Gson
import com.lormevo.android.discoderyapp.cart.CartActivity
import com.lormevo.android.discoderyapp.menu.MenuActivity
import com.lormevo.android.discoderyapp.menu.product.ProductItemActivity
import com.lormevo.android.discoderyapp.model.menu.Category
import com.lormevo.android.discoderyapp.model.menu.Menu
import com.lormevo.android.discoderyapp.utils.AccountUtils
import java.io.FileOutputStream
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

// The start, run by the README's command.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuStart {
    @Test
    fun start() {
        // The category JSON comes from the system property category. The PNG is written to
        // target/menu.png, which fails if that folder does not exist.
        val screen = open(Gson().fromJson(System.getProperty("category"), Category::class.java)).window.decorView
        println(texts(screen))
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream("target/menu.png"))
    }
}

fun open(category: Category = Category(1, "Pizzas")): MenuActivity = buildActivity(MenuActivity::class.java,
        MenuActivity.getStartIntent(getApplication(), category)).setup().get().also { idle() }

/**
 * Twenty rounds of a 100 ms sleep plus idling the main looper give about two seconds for io-thread
 * responses to post back. Anything slower is missed.
 */
fun idle() = repeat(20) {
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Hidden views and their subtrees give nothing. Only TextViews, which include EditText and Button,
 * add their text, in child order.
 */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOfNotNull((view as? TextView)?.text?.toString())
}

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    private val server = MockWebServer()
    /**
     * A var so a test can change the served items; JUnit builds a new instance per test, which
     * restores all 13.
     */
    private var items = List(13) { "Item $it" }
    private var failedPage = 0

    @Before
    fun start() {
        // The cart lives for the whole process, so each test empties it first.
        MyApplication.cart.bundles.clear()
        // EUR with acceptsOrders true, which the price text and cart icon assertions rely on.
        Singletons.establishment = Establishment(0, true, Country(Currency("EUR")))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Pages start at 1: page p serves items 3p-3 to 3p-1, so page 5 of 13 gives only
                // Item 12.
                val page = url.queryParameter("_page")!!.toInt()
                val found = items.filter { it.contains(url.queryParameter("q") ?: "") }
                val body = found.drop(page * 3 - 3).take(3).map { Menu(title = it, price = 1.5) }
                // Only failedPage answers 500, though its header and body are still set.
                return MockResponse().setResponseCode(if (page == failedPage) 500 else 200)
                        .setHeader("X-Total-Count", found.size).setBody(Gson().toJson(body))
            }
        }
        server.start(3000)
    }

    @After
    fun stop() = server.shutdown()

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun Activity.texts() = texts(window.decorView)

    @Test
    fun categoryShowsAllPagesOrNothing() {
        val activity = open()
        // The first texts are the cart count, the title and the first row. A count of 13 means
        // every item is in and no footer row remains.
        assertEquals(listOf("0", "Pizzas", "Item 0", "1.5 EUR"), activity.texts().take(4))
        assertEquals(13, activity.menuAdapter.itemCount)
        items = emptyList()
        assertEquals(listOf("0", "Pizzas"), open().texts())
    }

    @Test
    fun failedPagesShowErrors() {
        failedPage = 1
        val activity = open()
        assertEquals("Error. Tap to retry", getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.errorLayout)!!.isShown)
        // Tapping the error layout retries page 1, which now succeeds. Scrolling then asks for
        // page 2, which fails and leaves the error footer as the last text.
        failedPage = 2
        activity.click(R.id.errorLayout)
        idle()
        activity.menuRv!!.scrollToPosition(10)
        idle()
        assertEquals("Error. Tap to retry", activity.texts().last())
    }

    @Test
    fun subCategoryOpensAndBackCloses() {
        val activity = open(Category(1, "Drinks", listOf(Category(2, "Hot"), Category(3, "Cold"))))
        assertEquals(listOf("0", "Drinks", "Hot", "Cold"), activity.texts())
        // Child 1 is the Cold row. Its click starts another MenuActivity, built here from the
        // recorded intent.
        activity.findViewById<ViewGroup>(R.id.categoriesRv)!!.getChildAt(1).performClick()
        val child = buildActivity(MenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Cold", child.title)
        child.findViewById<ViewGroup>(R.id.toolbar)!!.getChildAt(0).performClick()
        assertTrue(child.isFinishing)
    }

    @Test
    fun searchShowsMatchesOrNoResult() {
        val activity = open()
        val search = activity.findViewById<EditText>(R.id.plainSearch)!!
        activity.click(R.id.buttonSearch)
        assertTrue(search.isShown)
        shadowOf(activity).setCurrentFocus(search)
        fun enter(text: String) {
            search.setText(text)
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            idle()
        }
        enter("Item 1")
        // "Item 1" matches Item 1 and Items 10 to 12: four rows and no footer.
        assertEquals(4, activity.menuAdapter.itemCount)
        // Soup matches no item, so the server answers with an empty page and a count of 0.
        enter("Soup")
        enter(" ")
        assertTrue(activity.findViewById<View>(R.id.noResultLayout)!!.isShown)
    }

    @Test
    fun productGoesToTheCart() {
        val activity = open()
        // Row 0 is Item 0. Its click starts ProductItemActivity, rebuilt here from the recorded
        // intent.
        activity.menuRv!!.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val product = buildActivity(ProductItemActivity::class.java, intent).setup().get()
        assertEquals(listOf("Item 0\n1.5 EUR\n\nAdd to cart"), product.texts())
        product.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        assertTrue(product.isFinishing)
        // Feeds the product's result back to the menu screen before its cart count is read.
        shadowOf(activity).receiveResult(intent, 0, null)
        assertEquals("1", activity.texts()[0])
        activity.click(R.id.cartIcon)
        assertEquals("Log in first", getTextOfLatestToast())
        AccountUtils.token = "token"
        activity.click(R.id.cartIcon)
        val cart = buildActivity(CartActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(listOf("Item 0"), cart.texts())
        // The default establishment does not accept orders, so a newly opened screen hides the
        // cart icon.
        Singletons.establishment = Establishment()
        assertFalse(open().findViewById<View>(R.id.cartIcon)!!.isShown)
    }
}
