/*
 * Stand-in for libPowerAndroid.so, the app's native library, which can't be had.
 * It is empty: MainActivity's System.loadLibrary("PowerAndroid") finds it and succeeds.
 * The native licence code it held stands in Java as lorsatra.cert.Natives (stubs/java).
 */
