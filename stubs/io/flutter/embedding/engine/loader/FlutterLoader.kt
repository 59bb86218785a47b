// Stand-in for the Flutter engine's loader, which holds the engine's JNI bridge.
package io.flutter.embedding.engine.loader

import io.flutter.embedding.engine.FlutterJNI

class FlutterLoader(val flutterJni: FlutterJNI)
