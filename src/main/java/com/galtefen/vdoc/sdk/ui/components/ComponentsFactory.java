/*
 * Concrete implementation of IComponentsFactory that adds no members of its own.
 */
package com.galtefen.vdoc.sdk.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.components.IComponentsFactory;

public class ComponentsFactory implements IComponentsFactory {
}
