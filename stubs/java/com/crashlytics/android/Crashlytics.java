// Stand-in for the Crashlytics kit (crash reporting service, not reachable here): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
