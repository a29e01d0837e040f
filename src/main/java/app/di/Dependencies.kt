/*
 * Builds one instance of each shared service per Dependencies object, and only on the first getter
 * call. The controller is built from the repository, settings and media helper, and the repository
 * is built from the session and settings. Reading the controller first therefore builds that whole
 * chain. Settings and session come from the provider returned by qv5.a() when there is one.
 */
package app.di

import controller.Controller
import sd.L_2
import sd.M_2
import us.zoom.proguard.q52
import us.zoom.proguard.qv5
import us.zoom.proguard.r52
import us.zoom.proguard.tv5
import us.zoom.proguard.ul0
import us.zoom.proguard.uv5
import us.zoom.proguard.wl0

class Dependencies {
  /**
   * Only sdk uses the synchronized lazy mode. The other properties use NONE, so their first read
   * must come from one thread, or they may be built twice.
   */
  private val sdk: L_2 by lazy(DefaultSdkFactory)
  private val session: ul0 by lazy(LazyThreadSafetyMode.NONE, DefaultSessionFactory)
  private val controller: Controller by
    lazy(LazyThreadSafetyMode.NONE) { Controller(repository, settings, mediaHelper) }
  private val settings by lazy(LazyThreadSafetyMode.NONE, DefaultSettingsFactory)
  private val repository: tv5 by lazy(LazyThreadSafetyMode.NONE) { tv5(session, settings) }
  private val mediaHelper: uv5 by lazy(LazyThreadSafetyMode.NONE) { uv5(qv5.b()) }

  fun getSdk(): L_2 = this.sdk

  fun getSession(): ul0 = this.session

  fun getController(): Controller = this.controller

  fun getSettings(): wl0 = this.settings

  fun getRepository(): tv5 = this.repository

  fun getMediaHelper(): uv5 = this.mediaHelper

  companion object

  private object DefaultSdkFactory : Function0<L_2> {
    override fun invoke(): L_2 {
      return M_2.b()
    }
  }

  // Falls back to the default settings when no provider is registered
  private object DefaultSettingsFactory : Function0<wl0> {
    override fun invoke(): wl0 {
      return qv5.a()?.a() ?: r52()
    }
  }

  // Falls back to the default session when no provider is registered
  private object DefaultSessionFactory : Function0<ul0> {
    override fun invoke(): ul0 {
      return qv5.a()?.b() ?: q52()
    }
  }
}
