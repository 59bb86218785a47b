/*
 * Carries the FlutterLoader that a startup job acts on.
 */
package startup

import io.flutter.embedding.engine.loader.FlutterLoader

class LoaderInitTask(val loader: FlutterLoader)
