// Stand-in for the Flutter engine's JNI bridge: records the native calls it is asked for.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
