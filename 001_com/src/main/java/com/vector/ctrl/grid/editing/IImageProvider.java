package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.schema.IProvider;

import org.eclipse.swt.graphics.Image;

/**
 * Provider to handle images.
 *
 * @param <D>
 */
public interface IImageProvider<D> extends IProvider<D>
{
	Image getImage(D rowElement, Object cellData);

	String getDescription();
}
