/*
 * Builds the ShareInfoLabelViewModel dependency chain for ViewModelProvider: the activity feeds
 * ShareInfoLabelDataSource, which feeds ShareInfoLabelRepository, which feeds
 * ShareInfoLabelUseCase. Each link is created on first access through its getter, so nothing is
 * built until create runs.
 */
package com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.datasource.ShareInfoLabelDataSource
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.usecase.ShareInfoLabelUseCase
import us.zoom.proguard.ShareInfoLabelRepository

/**
 * ShareInfoLabelViewModel 的工厂
 */
class ShareInfoLabelViewModelFactory(activity: FragmentActivity): ViewModelProvider.Factory {
    /**
     * These getters are declared before the lazy fields they read. That works because they run
     * only after construction, from create.
     */
    private val useCase: ShareInfoLabelUseCase
        get() = useCaseLazy.value

    private val repository: ShareInfoLabelRepository
        get() = repositoryLazy.value

    private val dataSource: ShareInfoLabelDataSource
        get() = dataSourceLazy.value

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so first access must come from one thread at a
     * time.
     */
    private val dataSourceLazy =
        lazy(LazyThreadSafetyMode.NONE) { ShareInfoLabelDataSource(activity) }

    private val repositoryLazy = lazy(LazyThreadSafetyMode.NONE) { ShareInfoLabelRepository(dataSource) }

    private val useCaseLazy = lazy(LazyThreadSafetyMode.NONE) { ShareInfoLabelUseCase(repository) }

    /**
     * Ignores modelClass and always returns a ShareInfoLabelViewModel, and repeated create calls
     * share the one cached use case.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ShareInfoLabelViewModel(useCase) as T
    }
}
