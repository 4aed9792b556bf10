/*
 * Declares accessors for a fixed set of shared icons, each returned as an ISharedImage and reached
 * through the single INSTANCE constant.
 */
package com.vector.ctrl;

import com.vector.ctrl.internal.CtrlImages;

public interface ICtrlImages {
    ICtrlImages INSTANCE = new CtrlImages();

    ISharedImage file();
    ISharedImage folder();

    ISharedImage deleteGray();

    ISharedImage errorDecoration();
    ISharedImage infoDecoration();
    ISharedImage warningDecoration();

    ISharedImage showInExplorer();

    ISharedImage selectAll();
    ISharedImage deselectAll();
}
