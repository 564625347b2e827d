package com.galtefen.vdoc.sdk.flow.commands.interfaces;

/**
 * The input bean of a flow command.
 */
public interface ICommandInput {
}
