/*
 * Gives the control library's shared icons, each as a SharedImage built from a relative image path
 * that serves as the key into the plugin's image registry. Nothing is cached here.
 */
package com.vector.ctrl.internal;

import com.vector.ctrl.ICtrlImages;
import com.vector.ctrl.ISharedImage;

public class CtrlImages implements ICtrlImages {

    @Override
    public ISharedImage deleteGray() {
        // Each call creates a new wrapper. SharedImage does not override equals, so two calls
        // return objects that are not equal, yet both resolve to the same registry entry.
        return new SharedImage("images/DeleteGray.png");
    }

    @Override
    public ISharedImage deselectAll() {
        return new SharedImage("images/DeSelectAll.png");
    }

    @Override
    public ISharedImage errorDecoration() {
        return new SharedImage("images/Error8.png");
    }

    @Override
    public ISharedImage file() {
        return new SharedImage("images/File.png");
    }

    @Override
    public ISharedImage folder() {
        return new SharedImage("images/Explore.png");
    }

    @Override
    public ISharedImage infoDecoration() {
        return new SharedImage("images/Information_8.png");
    }

    @Override
    public ISharedImage selectAll() {
        return new SharedImage("images/SelectAll.png");
    }

    @Override
    public ISharedImage showInExplorer() {
        return new SharedImage("images/ShowInExplorer.png");
    }

    @Override
    public ISharedImage warningDecoration() {
        return new SharedImage("images/Warning8.png");
    }
}
