package com.galtefen.vdoc.sdk.flow.commands.interfaces;

/**
 * The output bean of a flow command.
 */
public interface ICommandOutput {
}
