// Stand-in for the Axmol engine's library loader: loads the engine stand-in's JNI library
// (stubs/axmol_jni.c), whose path the system property axmol.native.lib gives.
package org.axmol.lib;

public class SharedLoader {
    public static void load() {
        System.load(System.getProperty("axmol.native.lib"));
    }
}
