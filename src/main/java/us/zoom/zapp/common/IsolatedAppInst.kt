/*
 * Names the two environments an isolated app can run in, each with its own lazily made AppManager,
 * and picks the matching common service from ServiceLocator.
 */
package us.zoom.zapp.common

import us.zoom.proguard.AppManager
import us.zoom.proguard.ServiceLocator
import us.zoom.zapp.common.test.IConfZappCommonService
import us.zoom.zapp.common.test.IPTZappCommonService
import us.zoom.zapp.common.test.IZappCommonService

enum class IsolatedAppInst {

    /* 注意：枚举符不能改名，会按名称查找 */
    PT_INST,
    CONF_INST;

    companion object {

        val emptyCallback: g2.a_2.c_2 = object : g2.a_2.c_2() {
        }
    }

    val appManager: AppManager by lazy { AppManager(this) }

    fun commonService(): IZappCommonService {
        return if (isInConf()) {
            ServiceLocator.get(IConfZappCommonService::class.java)
        } else {
            ServiceLocator.get(IPTZappCommonService::class.java)
        }
    }

    fun runningEnv(): Int {
        // PT_INST gives 0; any other constant gives 1.
        return if (this == PT_INST) 0 else 1
    }

    fun isInPT() = (this == PT_INST)

    fun isInConf() = (this == CONF_INST)
}
