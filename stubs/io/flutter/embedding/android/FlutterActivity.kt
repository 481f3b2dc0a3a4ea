// Stand-in for Flutter's FlutterActivity (Flutter's engine can't be had here): it makes the
// activity's engine in onCreate and hands it to configureFlutterEngine, as Flutter does.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine()
        configureFlutterEngine(flutterEngine!!)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
