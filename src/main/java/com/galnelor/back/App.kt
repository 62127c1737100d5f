/*
 * Sets up the shared services once when the process starts: Realm storage, one Cicerone instance
 * whose router and navigator holder Koin hands out as singletons, a ProgramRepository built from
 * string resources, and Glide support for loading Firebase Storage references. Every activity,
 * fragment and presenter that injects these gets the same instances.
 */
package com.galnelor.back

import android.app.Application
import com.bumptech.glide.Glide
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.galnelor.back.model.network.program.ProgramRepository
import com.google.firebase.storage.StorageReference
import io.realm.Realm
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone
import java.io.InputStream

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        // Created once, outside the module, so the Router and NavigatorHolder singletons belong to
        // the same Cicerone and commands sent to the router reach whatever navigator the holder
        // holds.
        val cicerone = Cicerone.create()
        startKoin {
            androidContext(this@App)
            modules(module {
                single { cicerone.router }
                single { cicerone.navigatorHolder }
                single {
                    // The sheets address comes from the system property when it is set and from
                    // the repository's default otherwise, and it is read only when Koin first
                    // builds this singleton.
                    ProgramRepository(
                        getString(R.string.spreadsheet_id),
                        getString(R.string.google_api_key),
                        System.getProperty(SHEETS_URL_PROPERTY) ?: ProgramRepository.SHEETS_URL
                    )
                }
            })
        }
        // Lets Glide take a StorageReference as its model and read it as an InputStream, which
        // ProgramItem relies on when it loads a program photo.
        Glide.get(this).registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }

    companion object {
        /**
         * Points ProgramRepository at another Google Sheets API address, such as a local stand-in.
         */
        const val SHEETS_URL_PROPERTY = "sheets.url"
    }
}
