/*
 * Shows the programs cached in Realm as soon as its view attaches, then loads fresh ones from the
 * repository on the IO scheduler and handles them on the main thread. A successful load replaces
 * the cache and redraws the list. Refresh repeats the load, and clicking a program opens its
 * detail screen in a new activity.
 */
package com.galnelor.back.presentation.presenter.program

import com.galnelor.back.Screens
import com.galnelor.back.model.data.Program
import com.galnelor.back.model.network.program.ProgramRepository
import com.galnelor.back.presentation.presenter.BasePresenter
import com.galnelor.back.presentation.view.program.ProgramsView
import com.galnelor.back.ui.adapter.items.program.ProgramItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.Realm
import moxy.InjectViewState
import org.koin.core.inject
import ru.terrakok.cicerone.Router

@InjectViewState
class ProgramsPresenter : BasePresenter<ProgramsView>(), ProgramItem.ProgramEventListener {
    private val programsRepository: ProgramRepository by inject()
    private val router: Router by inject()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Cached data fills the list first, so it is not empty while the request runs.
        viewState.showPrograms(programsRepository.getAllLocalPrograms())

        loadPrograms()
    }

    fun onRefresh() {
        loadPrograms()
    }

    override fun onProgramClick(program: Program) {
        router.navigateTo(Screens.Programs.ProgramDetailedFragmentScreen(program.id).apply {
            inNewActivity = true
        })
    }

    private fun loadPrograms() {
        viewState.showLoadingDialog()

        programsRepository.requestPrograms()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { programs ->
                viewState.closeLoadingDialog()
                // Replace the locally cached programs with the fresh ones
                val realm = Realm.getDefaultInstance()
                // Delete and insert share one transaction, so a failure leaves the old cache
                // intact rather than empty.
                realm.executeTransaction {
                    it.where(Program::class.java).findAll().deleteAllFromRealm()
                    it.insert(programs)
                }
                realm.close()
                viewState.showPrograms(programs)
            }, Consumer {
                // On failure the dialog still closes, and the list keeps showing the cached
                // programs.
                viewState.closeLoadingDialog()
                it.printStackTrace()
            })
    }
}
