// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (not on Maven Central): the
// interface the base screens implement; nothing reads it (no screen-size adaptation here).
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
