// Stand-in for the Flutter embedding's FlutterApplication (Flutter is this code's host and is not served here).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
