/*
 * The portal module type, adding no members to IBasePortalModule.
 */
package com.galtefen.vdoc.sdk.modules;

public interface IPortalModule extends IBasePortalModule {
}
