// Stand-in for a Flutter platform-view object; records the flag it was last handed.
package io.flutter.plugin.platform

open class h_2 {
    var flag: Boolean? = null

    fun d(flag: Boolean) {
        this.flag = flag
    }
}
