// Stand-in for AndroidAutoSize's CustomAdapt: a page's own design size (by width or height, in dp).
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
