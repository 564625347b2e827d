package com.galtefen.vdoc.sdk.flow.commands.interfaces;

public interface ICommandHandler {
}
