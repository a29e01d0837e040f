package com.galridex.reader.activity

import state.Disposable

class NoOpDisposable : Disposable {
    override fun dispose() {}
}
