/*
 * Plain stand-in for the native part of the vendor's Wi-Fi configuration library (simple config).
 * The stand-in SCLibrary does its work in Java, so this library holds nothing; it exists so that
 * System.loadLibrary("simpleconfiglib") finds a library. Built at test time:
 * gcc -shared -fPIC -o libsimpleconfiglib.so simpleconfiglib.c
 */
