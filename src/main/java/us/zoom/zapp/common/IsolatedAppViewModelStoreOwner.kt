/*
 * Gives one IsolatedAppInst its own ViewModelStore and a factory that builds ViewModels for it by
 * reflection. The factory prefers a public one-argument constructor that accepts the app instance
 * and otherwise falls back to a public no-argument one. The owner also publishes creation extras
 * that hold the app instance. The factory's extras overload ignores those extras and runs the same
 * constructor search.
 */
package us.zoom.zapp.common

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

class IsolatedAppViewModelStoreOwner(
    private val appInst: IsolatedAppInst
) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {

    private val viewModelStore = ViewModelStore()

    private val viewModelProviderFactory: ViewModelProvider.Factory = object: ViewModelProvider.Factory {
        // 优先使用只接收IsolatedAppInst的构造函数，否则使用无参构造函数
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only public constructors with exactly one parameter whose type accepts an
            // IsolatedAppInst match, so constructor(app: IsolatedAppInst) qualifies while
            // constructor(app: IsolatedAppInst, flag: Boolean) does not.
            val clazzConstructorWithParams = modelClass.constructors.find { constructor ->
                if (constructor.parameterTypes.size != 1) {
                    return@find false
                }
                if (!IsolatedAppInst::class.java.isAssignableFrom(constructor.parameterTypes[0])) {
                    return@find false
                }
                return@find true
            }

            // With no match, the first public no-argument constructor is used; if that is missing
            // too, first throws NoSuchElementException.
            return clazzConstructorWithParams?.newInstance(appInst) as? T ?:
            modelClass.constructors.first { constructor ->
                    if (constructor.parameterTypes.isNotEmpty()) {
                        return@first false
                    }
                    return@first true
                }.newInstance() as T
        }

        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras) = create(modelClass)
    }
    override fun getViewModelStore(): ViewModelStore {
        return viewModelStore
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return viewModelProviderFactory
    }

    /**
     * Declared after appInst, so the app instance is already set when this initializer stores it
     * under the extras key.
     */
    private val defaultExtras = MutableCreationExtras()
        .also {
            it.set(IsolatedAppInst.getExtrasKey(), this.appInst)
        }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return defaultExtras
    }

    fun getAppInst(): IsolatedAppInst = appInst
}
