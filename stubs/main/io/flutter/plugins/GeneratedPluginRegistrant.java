// Stand-in for the file that the Flutter tool writes: this app's Dart side lists no plugins, so there is none to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
