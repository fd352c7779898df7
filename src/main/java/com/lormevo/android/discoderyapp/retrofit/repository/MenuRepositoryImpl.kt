/*
 * Fetches one page of menus, optionally filtered by category and search text. The X-Total-Count
 * header value and the page's items go to a callback on the main thread. The network call runs on
 * the io scheduler.
 */
package com.lormevo.android.discoderyapp.retrofit.repository

import com.lormevo.android.discoderyapp.model.menu.Menu
import javax.inject.Inject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

interface MenuApi {
    @GET("menus")
    fun getMenus(@Query("categoryId") categoryId: Long, @Query("_page") page: Long,
            @Query("q") search: String?): Observable<Response<List<Menu>>>
}

class MenuRepositoryImpl @Inject constructor(private val api: MenuApi) {

    fun getCategoryContent(categoryId: Long, page: Long, onSuccessResponse: (Int, List<Menu>) -> Unit,
            onErrorResponse: (Throwable) -> Unit) =
            getSearchResult(categoryId, page, null, onSuccessResponse, onErrorResponse)

    fun getSearchResult(categoryId: Long, page: Long, search: String?,
            onSuccessResponse: (Int, List<Menu>) -> Unit, onErrorResponse: (Throwable) -> Unit) =
            api.getMenus(categoryId, page, search)
                    .map { it.headers()["X-Total-Count"]!!.toInt() to it.body()!! }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onSuccessResponse(it.first, it.second) }, onErrorResponse)
}
