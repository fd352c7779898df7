/*
 * Shows one menu category: if the category has child categories it lists them, otherwise it loads
 * the category's menu items page by page, with a search field and a cart shortcut. The category
 * arrives as JSON in the start intent and is read back in onCreate. Loading goes through
 * menuRepository. Each request replaces menusSubscription, which is cancelled first. The shared
 * fields page, total, search and menus carry the paging state between the first page, later pages
 * and searches. Picking a child category opens another instance of this activity for that child.
 */
package com.lormevo.android.discoderyapp.menu

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.lormevo.android.discoderyapp.MyApplication
import com.lormevo.android.discoderyapp.R
import com.lormevo.android.discoderyapp.Singletons
import com.lormevo.android.discoderyapp.cart.CartActivity
import com.lormevo.android.discoderyapp.databinding.ActivityMenuBinding
import com.lormevo.android.discoderyapp.menu.adapter.CategoriesAdapter
import com.lormevo.android.discoderyapp.menu.adapter.MenuAdapter
import com.lormevo.android.discoderyapp.menu.product.ProductItemActivity
import com.lormevo.android.discoderyapp.model.menu.Category
import com.lormevo.android.discoderyapp.model.menu.Menu
import com.lormevo.android.discoderyapp.retrofit.repository.MenuRepositoryImpl
import com.lormevo.android.discoderyapp.utils.AccountUtils
import com.lormevo.android.discoderyapp.utils.EndlessRecyclerViewScrollListener
import com.lormevo.android.discoderyapp.utils.SwipeLinearLayoutManager
import com.lormevo.android.discoderyapp.utils.ToastUtils
import com.lormevo.android.discoderyapp.utils.view.FontTextView
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import javax.inject.Inject
import rx.Subscription

class MenuActivity : AppCompatActivity() {

    /**
     * Set by the application component in onCreate, so it can be used only after the inject call
     * there.
     */
    @Inject
    lateinit var menuRepository: MenuRepositoryImpl
    /**
     * Every item loaded so far, across pages, for the current category or search. It is cleared
     * whenever a first page arrives.
     */
    var menus = ArrayList<Menu>()
    val viewModel = MenuActivityViewModel()
    private var buttonCancelSearch: ImageView? = null
    private var buttonSearch: ImageView? = null
    private var cartIcon: ImageView? = null
    private var categoriesRv: RecyclerView? = null
    private var errorLayout: LinearLayout? = null
    private var noResultLayout: LinearLayout? = null
    private var toolbar: Toolbar? = null
    private var plainSearch: EditText? = null
    private var refresh: SwipeRefreshLayout? = null
    private var itemsCount: FontTextView? = null
    internal var menuRv: RecyclerView? = null
    /**
     * A tapped menu item opens its product screen with request code 1. The result only triggers
     * the cart counter refresh in onActivityResult.
     */
    internal val menuAdapter = MenuAdapter { menu ->
        val intent = ProductItemActivity.getStartIntent(this, menu, STATE_PRODUCT)
        startActivityForResult(intent, 1)
    }
    /**
     * A tapped child category opens a new MenuActivity for that child, so the category tree is
     * walked one screen at a time.
     */
    private val categoriesAdapter = CategoriesAdapter{
        category ->
        val intent = getStartIntent(this, category)
        startActivityForResult(intent, 0)
    }
    /**
     * Enter with non-blank text starts a search and consumes the key. Any other key, or an empty
     * field, is left to the default handling.
     */
    private val onKeyListener = View.OnKeyListener { view, keyCode, event ->
        if (event.keyCode == KeyEvent.KEYCODE_ENTER && plainSearch != null && !plainSearch?.text.isNullOrBlank()) {
            getSearchResult(plainSearch?.text?.toString()!!)
            true
        } else {
            false
        }
    }

    /**
     * The next page to request. It is reset to 1 before a first-page request and incremented after
     * each successful response.
     */
    private var page = 1L
    /**
     * The item count reported by the last response. Paging stops once menus holds at least this
     * many.
     */
    private var total = 0
    /**
     * When null, later pages are fetched for the plain category listing. Otherwise they are
     * fetched for this search text.
     */
    private var search: String? = null

    private var category: Category = Category()

    private var menusSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that menuRepository is set before anything can
        // use it.
        MyApplication.appComponent.inject(this)

        super.onCreate(savedInstanceState)

        val binding: ActivityMenuBinding = DataBindingUtil.setContentView(this, R.layout.activity_menu)
        binding.viewModel = viewModel
        // The same flag pattern is set again when getCategoryContent starts loading, so the screen
        // opens in that state.
        viewModel.setState(false, false, true, false, false)

        toolbar = binding.toolbar
        refresh = binding.swipeRefresh
        itemsCount = binding.itemsCount
        buttonSearch = binding.buttonSearch
        plainSearch = binding.plainSearch
        buttonCancelSearch = binding.buttonCancelSearch
        menuRv = binding.menuRv
        categoriesRv = binding.categoriesRv
        errorLayout = binding.errorLayout
        noResultLayout = binding.noResultLayout
        cartIcon = binding.cartIcon

        val itemsBackground = ContextCompat.getDrawable(this, R.drawable.background_circle_primary_white_border)
        // The circle drawable is tinted with the establishment's main colour before it is used as
        // the cart counter background.
        itemsBackground?.setColorFilter(Singletons.establishment.mainColor, PorterDuff.Mode.SRC_ATOP)
        itemsCount?.background = itemsBackground

        if (Singletons.establishment.acceptsOrders) {
            viewModel.ordersVisibility.set(View.VISIBLE)
        } else {
            viewModel.ordersVisibility.set(View.GONE)
        }

        // toolbar
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }


        // Refresh, tapping the error view and tapping the no-result view all restart the category
        // from page 1 and drop any search.
        refresh?.setOnRefreshListener { getCategoryContent(category.id) }
        errorLayout?.setOnClickListener { getCategoryContent(category.id) }
        noResultLayout?.setOnClickListener { getCategoryContent(category.id) }
        cartIcon?.setOnClickListener { openCart() }

        plainSearch?.setOnKeyListener(onKeyListener)

        // recyclerViews
        menuRv?.adapter = menuAdapter
        menuRv?.layoutManager = SwipeLinearLayoutManager(this)
        // When the list nears its end it asks for the next page, but only once a first page has
        // filled menus.
        menuRv?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(menuRv?.layoutManager as SwipeLinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d("${TAG}_2", "onLoadMore ; page = $page ; totalItemsCount = $totalItemsCount")
                if (menus.isNotEmpty()) {
                    getMoreMenus(category.id)
                }
            }
        })
        categoriesRv?.adapter = categoriesAdapter
        categoriesRv?.layoutManager = LinearLayoutManager(this)

        // category
        val categoryGson = intent.extras?.getString(TAG_CATEGORY)
        // Without a category extra the default Category is kept. If its id is 0, nothing is loaded
        // below.
        if (!categoryGson.isNullOrBlank()) category = Gson().fromJson(categoryGson, Category::class.java)
        viewModel.title.set(category.title)
        if (category.id != 0L) getMenuOrSubCategory()
    }

    fun setupSearchButton() {
        // The search button and its click handlers are enabled only after a category's content has
        // loaded. Subcategory lists never reach this.
        viewModel.setSearch(true)
        buttonSearch?.setOnClickListener { viewModel.setSearchEditText(true) }
        buttonCancelSearch?.setOnClickListener { viewModel.setSearchEditText(false) }
    }

    private fun getMenuOrSubCategory() {
        // A category with children shows the child list instead of requesting items for itself.
        Log.d(TAG, "getMenuOrSubCategory ; is children full ? ${category.children.isNotEmpty()}")
        if (category.children.isNotEmpty()) setSubCategoriesList()
        else getCategoryContent(category.id)
    }

    /**
     * set children categories when have some
     */
    private fun setSubCategoriesList() {
        // The adapter update is posted to the RecyclerView's queue, so it runs on the view's
        // thread after layout work already pending.
        categoriesRv?.post {
            categoriesAdapter.setCategories(category.children)
        }
        viewModel.setState(false, true, false, false, false)
    }

    private fun getCategoryContent(categoryId: Long) {
        Log.d(TAG, "getCategoryContent ; id = $categoryId")
        page = 1L
        search = null
        refresh?.isRefreshing = false
        // Cancelling the previous request keeps a late response from an older load or search from
        // overwriting the fresh list.
        menusSubscription?.unsubscribe()
        viewModel.setState(false, false, true, false, false)
        viewModel.setSearch(false)
        viewModel.setSearchEditText(false)
        if (menusSubscription != null && !menusSubscription!!.isUnsubscribed) menusSubscription?.unsubscribe()

        menusSubscription = menuRepository.getCategoryContent(categoryId, page,
                onSuccessResponse = { total, list ->
                    Log.d(TAG, "menuSubscription ; total = $total ; list size = ${list.size}")
                    this.total = total
                    menus.clear()
                    menus.addAll(list)

                    page++

                    if (menus.isNotEmpty()) {
                        setMenu(categoryId)
                    } else {
                        viewModel.setState(false, false, false, false, false)
                    }
                    if (menus.size < total) {
                        menuRv?.post { menuAdapter.setState(true, false, false) }
                        getMoreMenus(categoryId)
                    } else menuRv?.post { menuAdapter.setState(false, false, true) }

                    setupSearchButton()
                },
                onErrorResponse = { throwable ->
                    Log.e(TAG, "Can't get category content : ${throwable.message}")
                    ToastUtils.showErrorToast()
                    viewModel.setState(false, false, false, true, false)
                })
    }

    fun setMenu(categoryId: Long) {
        // The adapter gets a snapshot, because menus may be cleared or extended before the posted
        // block runs.
        val copy = ArrayList(menus)
        menuRv?.post {
            menuAdapter.setMenus(copy, Singletons.establishment.country.currency.name)
        }
        // Another load-more listener is registered on each call, bound to the categoryId given
        // here.
        menuRv?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(menuRv?.layoutManager as SwipeLinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d("${TAG}_1", "onLoadMore ; page = $page ; totalItemsCount = $totalItemsCount")
                if (menus.isNotEmpty()) {
                    getMoreMenus(categoryId)
                }
            }
        })

        viewModel.setState(true, false, false, false, false)
    }

    private fun getSearchResult(search: String) {
        println("getSearchResult 1")
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard using the token of whichever view currently has focus.
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        println("getSearchResult 2")
        page = 1L
        this.search = search
        menusSubscription?.unsubscribe()

        // A search restarts paging at page 1 within the current category. The search text stays in
        // this.search so that later pages fetch the same query.
        menusSubscription = menuRepository.getSearchResult(category.id, page, search,
            onSuccessResponse = { total, list ->
                this.total = total
                menus.clear()
                menus.addAll(list)
                page++
                if (menus.isNotEmpty()) {
                    setMenu(category.id)
                } else {
                    // An empty search result raises the last state flag rather than the
                    // empty-category state used in getCategoryContent.
                    viewModel.setState(false, false, false, false, true)
                }
            },
            onErrorResponse = {error ->
                Log.e(TAG, "Can't get search result : ${error.message}")
                viewModel.setState(false, false, false, true, false)
            })
    }

    fun getMoreMenus(categoryId: Long) {
        // If a request is still running it is cancelled and this page is fetched instead, without
        // checking the total. Otherwise nothing happens once every item is loaded.
        if (menusSubscription!=null && !menusSubscription!!.isUnsubscribed) menusSubscription?.unsubscribe()
        else if (menus.size >= total) return

        menuRv?.post{
            menuAdapter.setState(true, false, false)
        }
        // Later pages always go through getSearchResult. For a plain category listing, search is
        // null here.
        menusSubscription = menuRepository.getSearchResult(categoryId, page, search,
                onSuccessResponse = { total, moreMenus ->
                    this.menus.addAll(moreMenus)
                    this.total = total
                    menuRv?.post{
                        menuAdapter.addMenus(ArrayList(moreMenus))
                    }
                    page++

                    if (menus.size < total && moreMenus.isNotEmpty()) { // can load more
                        menuRv?.post {
                            menuAdapter.setState(true, false, false)
                        }
                        getMoreMenus(categoryId)
                    } else {
                        menuRv?.post {
                            menuAdapter.setState(false, false, true)
                        }
                    }
                },
                onErrorResponse = { throwable ->
                    Log.e(TAG, "Can't get more menus : ${throwable.message}")
                    menuRv?.post {
                        // On failure the footer is switched to its error state, and the items
                        // already shown stay in place.
                        menuAdapter.setState(false, true, false)
                    }
                })
    }

    private fun openCart() {
        // The cart is reachable only when logged in. Otherwise a toast asks the user to log in.
        if (AccountUtils.isLoggedIn()) {
            startActivity(CartActivity.getStartIntent(this))
        } else ToastUtils.showToast(getString(R.string.log_in_needed))
    }

    override fun onResume() {
        super.onResume()
        // Registration here and unregistration in onPause limit bus events to the time the
        // activity is in the foreground.
        RxBus.get().register(this)
        viewModel.setCartTotal()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever screen returns, the badge is refreshed from the number of bundles in the shared
        // cart.
        itemsCount?.text = MyApplication.cart.bundles.size.toString()
    }

    override fun onPause() {
        super.onPause()
        RxBus.get().unregister(this)
    }

    companion object {
        private const val STATE_PRODUCT = 0
        private const val TAG = "activity-menu"
        private const val TAG_CATEGORY = "category"

        fun getStartIntent(context: Context, category: Category): Intent {
            val intent = Intent(context, MenuActivity::class.java)
            // The category, children included, travels as JSON under TAG_CATEGORY, the key
            // onCreate reads back.
            intent.putExtra(MenuActivity.TAG_CATEGORY, Gson().toJson(category))
            return intent
        }
    }
}
