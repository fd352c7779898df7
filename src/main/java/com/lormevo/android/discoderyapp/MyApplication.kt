/*
 * Sets up process-wide state: onCreate stores the Application in instance and builds the Dagger
 * component that injects MenuActivity with a Retrofit MenuApi. ApiModule reads its base URL
 * through instance, so menuApi can only run after onCreate. The cart and Singletons.establishment
 * are shared by every screen for the life of the process.
 */
package com.lormevo.android.discoderyapp

import android.app.Application
import com.lormevo.android.discoderyapp.menu.MenuActivity
import com.lormevo.android.discoderyapp.model.menu.Menu
import com.lormevo.android.discoderyapp.retrofit.repository.MenuApi
import dagger.Component
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = DaggerAppComponent.create()
    }

    companion object {
        lateinit var instance: MyApplication
        lateinit var appComponent: AppComponent
        val cart = Cart()
    }
}

object Singletons {
    /**
     * A var so the whole settings object can be swapped; the tests replace it to change currency
     * and order acceptance.
     */
    var establishment = Establishment()
}

class Establishment(val mainColor: Int = 0, val acceptsOrders: Boolean = false, val country: Country = Country())

class Country(val currency: Currency = Currency())

class Currency(val name: String = "")

class Cart {
    val bundles = ArrayList<Menu>()
}

@Component(modules = [ApiModule::class])
interface AppComponent {
    fun inject(activity: MenuActivity)
}

@Module
object ApiModule {
    /**
     * Unscoped, so each injection builds a new Retrofit client.
     */
    @Provides
    fun menuApi(): MenuApi = Retrofit.Builder()
            .baseUrl(MyApplication.instance.getString(R.string.api_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(MenuApi::class.java)
}
